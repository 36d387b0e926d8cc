package jp.quavalor.ibox.sample;

import android.app.Application;

import com.google.firebase.messaging.FirebaseMessaging;

import i3.k_2;
import i3.l_2;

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

import s4.e_2;

import app.dispatch2.b_2;

public final class MainApplication extends Application {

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
        // Each SDK module's UI manager gets this app's navigator, so its screens open the app's
        // own activities.
        AppboxCatalogUiManager.getInstance().setUiNavigator(new CatalogNavigator());
        AppboxContentUiManager.getInstance().setUiNavigator(new ContentNavigator());
        AppboxCouponUiManager.getInstance().setUiNavigator(new CouponNavigator());
        AppboxFavoriteUiManager.getInstance().setUiNavigator(new FavoriteNavigator());
        AppboxMembercardUiManager.getInstance().setUiNavigator(new MembercardNavigatorImpl());
        AppboxStoreUiManager.getInstance().setUiNavigator(new StoreDetailNavigator());

        // The callback is named as a string, so renaming or moving that class requires updating
        // this string too.
        AppboxCore.init(this, "YOUR_APPBOX_APP_KEY", "YOUR_APPBOX_APP_SECRET", "jp.quavalor.ibox.sample.AppboxCoreCallback");

        // RegistrationToken取得
        com.google.firebase.messaging.a_2 ignored = FirebaseMessaging.m;
        FirebaseMessaging messaging;
        // The messaging instance is looked up while holding the class lock.
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(e_2.b());
        }
        e5.a_2 instanceId = messaging.b;
        k_2 tokenTask;
        // When instanceId is present, the token task comes from it. Otherwise a fetch is queued on
        // messaging.h and the task completes through completionSource.
        if (instanceId != null) {
            tokenTask = instanceId.b();
        } else {
            l_2 completionSource = new l_2<>();
            androidx.fragment.app.e_2 fetchTask = new androidx.fragment.app.e_2(messaging, 10, completionSource);
            messaging.h.execute(fetchTask);
            tokenTask = completionSource.a;
        }
        // The same listener is attached to the token task whichever branch produced it.
        tokenTask.b(
                new b_2(
                        21,
                        this));

    }

}
