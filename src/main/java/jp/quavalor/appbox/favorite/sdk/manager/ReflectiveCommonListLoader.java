/*
 * Calls a static getCommonList(Context, String[], AppboxAsyncCallback) on a class found by name at
 * run time, so the client SDK is linked only by that name. Lookup and invocation failures reach
 * the caller as checked reflection exceptions.
 */
package jp.quavalor.appbox.favorite.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;

public final class ReflectiveCommonListLoader {

    public static void dispatchCommonList(Context context,
                                   String clientClassName,
                                   String[] objectIds,
                                   AppboxAsyncCallback callback)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        final Class<AppboxAsyncCallback> callbackClass = AppboxAsyncCallback.class;

        // クライアント側の SDK のオブジェクトのリスト (AppboxCommonList) を非同期で取得できる getCommonList() を呼び出す
        final Class<?> clazz = Class.forName(clientClassName);
        final Method method = clazz.getMethod("getCommonList", Context.class, String[].class, callbackClass);
        // The null receiver requires getCommonList to be static.
        method.invoke(null, context, objectIds, callback);
    }
}
