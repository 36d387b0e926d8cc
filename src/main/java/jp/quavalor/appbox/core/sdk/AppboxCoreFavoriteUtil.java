/*
 * These methods call the favorite module's static methods through reflection, passing each
 * FavoriteTypes value as its type-name string. The method lookup by exact parameter types happens
 * on every call. getFavoriteObjectIds lets reflection failures reach its caller, turning a
 * missing-class error into ClassNotFoundException. addFavorite and deleteFavorite instead catch
 * those failures and return normally. Results reach the caller only through the
 * AppboxAsyncCallback that the invoked method receives.
 */
package jp.quavalor.appbox.core.sdk;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxAddFavoriteResponse;
import jp.quavalor.appbox.core.sdk.model.AppboxDeleteFavoriteResponse;
import jp.quavalor.appbox.favorite.sdk.AppboxFavoriteClient;
import jp.quavalor.appbox.favorite.sdk.AppboxFavoriteUtils;

/**
 * FavoriteSDK関係のUtil類
 *
 */

public final class AppboxCoreFavoriteUtil {



    /**
     * NoClassDefFoundError is an Error raised when the favorite module is absent at run time. It
     * is rewrapped as the declared checked ClassNotFoundException so callers handle it together
     * with the other reflection exceptions.
     */
    public static void getFavoriteObjectIds(Context context, FavoriteTypes type, List<String> checkObjectIds ,AppboxAsyncCallback<List<String>> callback) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method;
        try {
            method = AppboxFavoriteUtils.class.getMethod("getFavoriteObjectIds", Context.class, String.class, List.class, AppboxAsyncCallback.class); //Favoriteタグ クラス呼び出し
        } catch (NoClassDefFoundError e) {
            throw new ClassNotFoundException(e.getMessage(), e);
        }
        // The receiver is null because the target is static. An exception thrown inside the target
        // arrives wrapped in InvocationTargetException.
        method.invoke(null, context, type.getTypeName(), checkObjectIds, callback);
    }

       /**
     * お気に入り登録処理
     * [AppboxFavoriteClient.addFavorite]の呼び出し用Util
     * @param context コンテキスト
     * @param targetObjectId 対象のお気に入りオブジェクトID
     * @param favoriteType　対象のお気に入りオブジェクト種別
     * @param callback コールバック
     */
    public static void addFavorite(final Context context, final String targetObjectId, final FavoriteTypes favoriteType, final AppboxAsyncCallback<AppboxAddFavoriteResponse> callback) {
        try {
            // ClassNotFoundException を捕捉対象にするための記述
            if (false) {
                // The branch never runs. It exists because javac rejects catching a checked
                // exception that the try body can never throw, and this dead throw lets the
                // multi-catch below name ClassNotFoundException.
                throw (ClassNotFoundException) null;
            }
            Method method = AppboxFavoriteClient.class.getMethod("addFavorite", new Class[]{Context.class, String.class, String.class, AppboxAsyncCallback.class}); //Favoriteタグ クラス呼び出し
            method.invoke(null, context, targetObjectId, favoriteType.getTypeName(), callback);  //AppboxFavoriteClientのaddFavorite処理を呼び出し
        } catch (ClassNotFoundException | NoClassDefFoundError | SecurityException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // Every listed failure, including a missing favorite module, ends here with no rethrow
            // and no callback call, and the toString result is discarded. The caller therefore
            // gets no signal from this method.
            e.toString();
        }
    }

    /**
     * お気に入り解除処理
     * [AppboxFavoriteClient.deleteFavorite]の呼び出し用Util
     * @param context コンテキスト
     * @param targetObjectId 対象のお気に入りオブジェクトID
     * @param favoriteType　対象のお気に入りオブジェクト種別
     * @param callback コールバック
     */
    public static void deleteFavorite(final Context context, final String targetObjectId, final FavoriteTypes favoriteType, final AppboxAsyncCallback<AppboxDeleteFavoriteResponse> callback) {
        try {
            // ClassNotFoundException を捕捉対象にするための記述
            if (false) {
                throw (ClassNotFoundException) null;
            }
            Method method = AppboxFavoriteClient.class.getMethod("deleteFavorite", new Class[]{Context.class, String.class, String.class, AppboxAsyncCallback.class}); //Favoriteタグ クラス呼び出し
            method.invoke(null, context, targetObjectId, favoriteType.getTypeName(), callback);  //AppboxFavoriteClientのdeleteFavorite処理を呼び出し
        } catch (ClassNotFoundException | NoClassDefFoundError | SecurityException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // As in addFavorite, lookup or invocation failures are swallowed and the method
            // returns normally.
            e.toString();
        }
    }

}
