/*
 * Application entry point that wires the SDK modules before any screen opens. Each module's UI
 * manager singleton gets its navigator, the core SDK is then initialised with the app credentials
 * and the callback class name, and finally a Firebase Cloud Messaging registration token is
 * requested asynchronously.
 */
package jp.quavalor.ibox.sample;

import android.app.Application;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.messaging.FirebaseMessaging;

import jp.quavalor.appbox.catalog.ui.AppboxCatalogUiManager;
import jp.quavalor.appbox.content.ui.AppboxContentUiManager;
import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.coupon.ui.AppboxCouponUiManager;
import jp.quavalor.appbox.favorite.ui.AppboxFavoriteUiManager;
import jp.quavalor.appbox.marketing.sdk.ui.AppboxMarketingUiManager;
import jp.quavalor.appbox.membercard.ui.AppboxMembercardUiManager;
import jp.quavalor.appbox.store.ui.AppboxStoreUiManager;

import catalog.CatalogNavigator;
import app.navigation.ContentNavigator;
import coupon.CouponNavigator;
import favorite.nav.FavoriteNavigator;
import marketing.MarketingNavigator;
import membercard.navigation.MembercardNavigatorImpl;
import app.store.navigation.StoreDetailNavigator;

import app.dispatch2.MultiCallback;

public final class MainApplication extends Application {

    /**
     * Set once to 0 in the static initializer below.
     */
    public static final int defaultIndex;

    static {
        defaultIndex = 0;
    }

    public MainApplication() {
    }


    @Override
    public void onCreate() {
        super.onCreate();

        /*
         * マーケティングSDK用の画面遷移処理を指定
         */
        AppboxMarketingUiManager.getInstance().setUiNavigator(new MarketingNavigator());
        // Each module's singleton is given its app-specific navigator, replacing any default one,
        // before the SDK starts.
        AppboxCatalogUiManager.getInstance().setUiNavigator(new CatalogNavigator());
        AppboxContentUiManager.getInstance().setUiNavigator(new ContentNavigator());
        AppboxCouponUiManager.getInstance().setUiNavigator(new CouponNavigator());
        AppboxFavoriteUiManager.getInstance().setUiNavigator(new FavoriteNavigator());
        AppboxMembercardUiManager.getInstance().setUiNavigator(new MembercardNavigatorImpl());
        AppboxStoreUiManager.getInstance().setUiNavigator(new StoreDetailNavigator());

        // The last argument names AppboxCallback by its fully qualified name, so moving or
        // renaming that class requires updating this string too.
        AppboxCore.init(this, "YOUR_APPBOX_APP_KEY", "YOUR_APPBOX_APP_SECRET", "jp.quavalor.ibox.sample.AppboxCallback");

        // RegistrationToken取得
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener((OnCompleteListener) new MultiCallback(21, this));

    }

}
