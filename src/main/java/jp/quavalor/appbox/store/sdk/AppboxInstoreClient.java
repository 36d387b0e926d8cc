/*
 * Offers static entry points for in-store checks. One sends the given coordinates straight to the
 * server through AppboxClient. The other goes through a single shared InstoreLocationChecker,
 * which is created on first use and marked busy while a check runs, so a second call made in that
 * time gets a DuplicateRequest error. When the GPS provider is off, the callback gets a
 * LocationRequestError and no check starts.
 */
package jp.quavalor.appbox.store.sdk;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.store.sdk.model.AppboxInstoreCheckResponse;
import jp.quavalor.appbox.store.sdk.model.AppboxInstoreResult;
import jp.quavalor.appbox.store.sdk.module.InstoreLocationChecker;
import jp.quavalor.appbox.store.sdk.net.InstoreCheckRequest;

/**
 * Appbox 店舗内来店チェック SDK.
 */
public final class AppboxInstoreClient {
    /**
     * Returns the version of the SDK; the in-store check ships with the store SDK.
     * @return version of the SDK
     */
    public static String getSdkVersion() {
        return AppboxStoreClient.getSdkVersion();
    }

    /**
     * Builds a request from the latitude and longitude and hands it to AppboxClient.execute, which
     * passes the server response to the callback.
     */
    public static void check(final Context context, final double lat, final double lon, final AppboxAsyncCallback<AppboxInstoreCheckResponse> callback) {
        final InstoreCheckRequest request = new InstoreCheckRequest(context, lat, lon);
        AppboxClient.execute(request, callback);
    }

    /**
     * Start in-store check
     *
     * @param fragment activity
     * @param callback callback
     */
    public static void checkInstore(FragmentActivity fragment, AppboxAsyncCallback<AppboxInstoreResult> callback) {
        if (InstoreLocationChecker.instance == null) {
            InstoreLocationChecker.instance = new InstoreLocationChecker();
        }
        AppboxError error = null;
        final InstoreLocationChecker checker = InstoreLocationChecker.instance;
        if (checker.busy) {
            // 重複
            error = new AppboxError(AppboxError.ErrorType.DuplicateRequest, null, "");
        } else if (AppboxInstoreUtil.isLocationEnabled(fragment).booleanValue()) {
            // The checker is marked busy and given the callback before the check starts, so it has
            // the callback to report to.
            checker.busy = true;
            checker.callback = callback;
            checker.checkInstoreLocation(fragment);
        } else {
            // 位置情報無効
            error = new AppboxError(AppboxError.ErrorType.LocationRequestError, null, "GPSプロバイダーが無効になっています");
        }
        // Both error cases call onError before this method returns, on the caller's thread.
        if (error != null) {
            callback.onError(error);
        }
    }
}
