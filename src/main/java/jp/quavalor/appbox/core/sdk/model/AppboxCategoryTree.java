/*
 * Holds one node of a category tree: its own id, name, parent and order, plus a list of child
 * nodes of the same type, so trees can nest to any depth.
 */
package jp.quavalor.appbox.core.sdk.model;

import java.util.ArrayList;

/**
 * ツリー構造のカテゴリ情報を保持するモデルクラスです。
 */
public class AppboxCategoryTree {

    /**
     * カテゴリID<br />
     * ユニークにカテゴリに紐づく値
     */
    public int id;

    /**
     * カテゴリ名
     */
    public String name;

    /**
     * 親カテゴリID<br />
     * 親カテゴリの識別子IDを表します。<br /><br />
     * 自身が親となる場合は0となります。
     */
    public int parent;

    public int order;

    public ArrayList<AppboxCategoryTree> children;
}
