/*
 * Lazily created singleton that holds the navigator used to build info-section fragments.
 * getSectionFragment delegates to whichever navigator is current: the default one created in the
 * constructor, or one installed through setUiNavigator.
 */
package jp.quavalor.appbox.marketing.sdk.ui;

import androidx.fragment.app.Fragment;

/**
 * Appboxユーザーインターフェースマネージャ
 */
public class AppboxMarketingUiManager {
    private static AppboxMarketingUiManager mInstance = null;

    private AppboxMarketingUiNavigator uiNavigator;

    public static AppboxMarketingUiManager getInstance() {
        if (mInstance == null) {
            mInstance = new AppboxMarketingUiManager();

        }
        return mInstance;
    }

    private AppboxMarketingUiManager() {

        this.uiNavigator = new AppboxMarketingUiNavigator();
    }

    public static Fragment getSectionFragment(int position, String title) {
        // The navigator is read at each call, so a navigator set later affects fragments built
        // after that point.
        return AppboxMarketingUiManager.getInstance().uiNavigator.getInfoSectionFragment(position, title);
    }

    public void setUiNavigator(AppboxMarketingUiNavigator uiNavigator) {
        this.uiNavigator = uiNavigator;
    }
}
