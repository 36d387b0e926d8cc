package jp.quavalor.appbox.core.sdk.model;

import java.util.ArrayList;

/**
 * ツリー取得APIのレスポンス形式
 * ツリー構造のカテゴリからカテゴリを取得する
 */
public class AppboxCategoryTreeResponse {

    /**
     * ツリー構造カテゴリ
     */
    public ArrayList<AppboxCategoryTree> categoryTree;
}
