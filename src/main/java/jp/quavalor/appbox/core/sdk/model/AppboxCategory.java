package jp.quavalor.appbox.core.sdk.model;

/**
 * カテゴリ情報を保持するモデルクラスです。
 */
public class AppboxCategory {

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
     * モジュール名<br />
     * カテゴリ対象のモジュール名称
     */
    public String moduleName;

    /**
     * 親カテゴリID<br />
     * 親カテゴリの識別子IDを表します。<br /><br />
     * 自身が親となる場合は0となります。
     */
    public int parent;

    /**
     * カテゴリ並び順
     */
    public int order;

}
