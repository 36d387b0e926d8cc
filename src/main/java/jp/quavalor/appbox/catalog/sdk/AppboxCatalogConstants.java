package jp.quavalor.appbox.catalog.sdk;

/**
 * Holds only static constants that catalog queries read directly.
 */
public class AppboxCatalogConstants {
    /**
     * Default minimum number of characters allowed when querying list for keyword. The user cannot search below this value.
     * 商品リストをキーワードで検索する際の最小文字数（これ未満では検索を実行しない）
     */
    static final public int LIST_KEYWORD_MINIMUM_CHARACTER_COUNT = 2;
}
