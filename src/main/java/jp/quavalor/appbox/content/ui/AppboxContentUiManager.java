/*
 * Content detail Intents and section Fragments are obtained through static calls that delegate to
 * the navigator held by a singleton created on first use. Because every static call goes through
 * that one instance, setUiNavigator redirects all later calls to the replacement navigator.
 */
package jp.quavalor.appbox.content.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * コンテンツ関係のUI提供を担うMulti-jar用の擬似Manager
 *
 */

public class AppboxContentUiManager {
    /* Singleton */
    private static AppboxContentUiManager instance;

    /**
     * {@link jp.quavalor.appbox.content.sdk|コンテンツSDK}ページ.
     *
     * @param context コンテキスト
     * @param contentId コンテンツID
     * @return 画面を表示する {@link Intent}
     */
    public static Intent getDetailViewIntent(Context context, int contentId) {
        return getInstance().uiNavigator.getContentDetailIntent(context, contentId);
    }

    public static Fragment getSectionFragment(int sectionId, int itemCount, int columnCount) {
        return getInstance().uiNavigator.getContentSectionFragment(sectionId, itemCount, columnCount);

    }

    /**
     * The method is synchronized so that concurrent first calls share one instance rather than
     * each creating and storing its own.
     */
    public static synchronized AppboxContentUiManager getInstance() {
        if (instance == null) {
            instance = new AppboxContentUiManager();
        }

        return instance;
    }

    private AppboxContentUiNavigator uiNavigator = new AppboxContentUiNavigator();

    public void setUiNavigator(AppboxContentUiNavigator uiNavigator) {
        this.uiNavigator = uiNavigator;
    }

    private AppboxContentUiManager() {}
}
