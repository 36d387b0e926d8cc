/*
 * Holds the category list parsed from the list API and derives the tab list from it by keeping
 * only child categories, in their original order.
 */
package jp.quavalor.appbox.core.sdk.model;

import java.util.ArrayList;

/**
 * リスト取得APIのレスポンス形式
 */
public class AppboxCategoryListResponse {

    /**
     * カテゴリリスト
     */
    public ArrayList<AppboxCategory> categoryList;

    /**
     * タブ用カテゴリリストを抽出します。
     * `categoryList` が `null` の場合は空の配列を返却します。
     * @return List<AppboxCategory> カテゴリリスト
     */
    public ArrayList<AppboxCategory> displayTabCategoryList() {
        // The result is always a new list, so adding to or removing from it leaves categoryList
        // unchanged.
        ArrayList<AppboxCategory> ret = new ArrayList<>();
        if (categoryList == null) {
            return ret;
        }
        for (AppboxCategory category : categoryList) {
            // 親カテゴリ(parent==0)はスキップ
            if (category.parent != 0) ret.add(category);
        }
        return ret;
    }

}
