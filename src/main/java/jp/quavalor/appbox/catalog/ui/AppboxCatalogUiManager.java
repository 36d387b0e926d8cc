package jp.quavalor.appbox.catalog.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * カタログUI管理クラス
 */
public class AppboxCatalogUiManager {

    /**
     * インスタンス
     */
    private static AppboxCatalogUiManager instance;

    /**
     * カタログUIナビゲータ
     */
    private AppboxCatalogUiNavigator uiNavigator;

    /**
     * コンストラクタ
     */
    private AppboxCatalogUiManager() {
        // Default navigator, so the static getters work even if setUiNavigator is never called.
        uiNavigator = new AppboxCatalogUiNavigator();
    }

    /**
     * インスタンス取得
     *
     * @return インスタンス
     */
    public synchronized static AppboxCatalogUiManager getInstance() {
        // Lazy creation; synchronized so concurrent first calls still share one instance.
        if (instance == null) {
            instance = new AppboxCatalogUiManager();
        }
        return instance;
    }

    /**
     * カタログUIナビゲータ設定
     *
     * @param uiNavigator カタログUIナビゲータ
     */
    public void setUiNavigator(AppboxCatalogUiNavigator uiNavigator) {
        // Affects every later static call. A null here makes getDetailViewIntent and
        // getSectionFragment throw NullPointerException.
        this.uiNavigator = uiNavigator;
    }

    /**
     * 詳細ページのインテント取得
     *
     * @param context     コンテキスト
     * @param catalogItemId カタログアイテムID
     * @return Intent Intent
     */
    public static Intent getDetailViewIntent(Context context, int catalogItemId) {
        // Goes through getInstance, so it creates the singleton on first use.
        return getInstance().uiNavigator.getCatalogDetailIntent(context, catalogItemId);
    }

    /**
     * セクションのフラグメント取得
     *
     * @param catalogItemId カタログアイテムID
     * @param sectionHeaderId セクションヘッダID
     * @param page page
     * @return Fragment Fragment
     */
    public static Fragment getSectionFragment(int catalogItemId, int sectionHeaderId, int page) {
        return getInstance().uiNavigator.getCatalogSectionFragment(catalogItemId, sectionHeaderId, page);
    }

}
