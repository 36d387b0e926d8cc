/*
 * Collects coupon uuids from list and detail responses, reads the app resource that enables
 * favorite handling, and asks the shared favorite store which uuids are favorites. The checker
 * classes use the uuid helpers to build their lookups, and checkFavorite turns a one-uuid lookup
 * into a true or false answer.
 */
package jp.quavalor.appbox.coupon.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDetailResponse;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponListResponse;

public final class CouponFavoriteUtils {
    public static boolean isFavoriteSdkEnabled(Context context) {
        // The app must define a bool resource named appbox_coupon_use_favorite_sdk; when it is
        // absent getIdentifier returns 0 and getBoolean throws Resources.NotFoundException.
        int id = context.getResources().getIdentifier("appbox_coupon_use_favorite_sdk", "bool", context.getPackageName());
        return context.getResources().getBoolean(id);
    }

    @SuppressWarnings("Convert2streamapi")
    public static ArrayList<String> getCouponListUuids(AppboxCouponListResponse couponListResponse) {
        ArrayList<String> uuids = new ArrayList<>();
        // Uuids keep list order and duplicates, one entry per coupon.
        for (AppboxCoupon coupon : couponListResponse.couponList) {
            uuids.add(coupon.uuid);
        }
        return uuids;
    }

    public static ArrayList<String> getCouponDetailUuids(AppboxCouponDetailResponse response) {
        ArrayList<String> uuids = new ArrayList<>();
        // String.valueOf turns a null uuid into the text "null" rather than adding null to the
        // list.
        uuids.add(String.valueOf(response.coupon.uuid));
        return uuids;
    }

    public static void checkFavorite(Context context, String couponUuid, final AppboxAsyncCallback<Boolean> callback) {
        ArrayList<String> uuids = new ArrayList<>();
        uuids.add(couponUuid);

        try {
            AppboxCoreFavoriteUtil.getFavoriteObjectIds(context, FavoriteTypes.COUPON, uuids, new AppboxAsyncCallback() {
                @SuppressWarnings({"unchecked", "ConstantConditions"})
                @Override
                public void onComplete(Object objects) {
                    List<String> uuids = (List<String>)objects;
                    // The answer is true only if the returned ids include the uuid that was asked
                    // about.
                    callback.onComplete(uuids.contains(couponUuid));
                }

                @Override
                public void onError(AppboxError error) {
                    callback.onError(error);
                }
            });
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // The caught exceptions are reflection failures, reported as a SdkDependencyError
            // carrying the exception message.
            callback.onError(new AppboxError(AppboxError.ErrorType.SdkDependencyError, null, e.getMessage()));
        }
    }
}
