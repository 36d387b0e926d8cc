/*
 * Lazily creates one shared manager that holds the navigator for building membercard screens, and
 * routes its static helpers through that navigator. setUiNavigator swaps in another navigator for
 * all later calls.
 */
package jp.quavalor.appbox.membercard.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class AppboxMembercardUiManager {

    private AppboxMembercardUiNavigator uiNavigator;
    private static AppboxMembercardUiManager instance;

    private AppboxMembercardUiManager() {
        uiNavigator = new AppboxMembercardUiNavigator();
    }

    /**
     * synchronized stops two threads from each creating an instance on first use.
     */
    public static synchronized AppboxMembercardUiManager getInstance() {
        if (instance == null) {
            instance = new AppboxMembercardUiManager();
        }
        return instance;
    }

    /**
     * Appbox UiNavigatorを設定します。
     */
    public void setUiNavigator(AppboxMembercardUiNavigator uiNavigator) {
        this.uiNavigator = uiNavigator;
    }

    /**
     * All flags pass unchanged to the current navigator, so the result depends on whichever
     * navigator was set last.
     */
    public static Fragment getMembercardFragment(String type, Boolean small, Boolean cache, Boolean dateCache, Boolean forceDisable, Boolean loginRequired) {
        return AppboxMembercardUiManager.getInstance().uiNavigator.getMembercardFragment(type, small, cache, dateCache, forceDisable, loginRequired);
    }

    public static Intent getLoginIntent(Context context) {
        return AppboxMembercardUiManager.getInstance().uiNavigator.getLoginIntent(context);
    }

}
