/*
 * Reads SDK settings from the app's manifest meta-data and starts SDK modules by reflection.
 * getDomain caches the meta-data Bundle in the shared AppboxExtras.bundle on first use. It puts an
 * empty Bundle there when meta-data is missing or the package lookup fails, so the lookups below
 * never see null. initModule loads a class by name and calls its static init(Application).
 */
package jp.quavalor.appbox.core.sdk.manager;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.quavalor.appbox.core.sdk.common.AppboxExtras;

public final class SdkSetup {

    public static String getDomain(Context context) {
        try {
            if (AppboxExtras.bundle == null) {
                // Only the first call queries PackageManager; later calls reuse the cached Bundle.
                AppboxExtras.bundle = isNullThen(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData);
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppboxExtras.bundle = isNullThen(null);
        }
        // A non-empty APPBOX_CUSTOM_DOMAIN takes priority; an empty string falls through to the
        // sandbox check.
        String customerDomain = AppboxExtras.bundle.getString("APPBOX_CUSTOM_DOMAIN");
        if (customerDomain != null && !customerDomain.isEmpty()) {
            return customerDomain;
        } else {
            try {
                if (AppboxExtras.bundle == null) {
                    AppboxExtras.bundle = isNullThen(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData);
                }
            } catch (PackageManager.NameNotFoundException e) {
                AppboxExtras.bundle = isNullThen(null);
            }
            // When the key is absent this defaults to false, which selects the production host.
            boolean isUseSandbox = AppboxExtras.bundle.getBoolean("APPBOX_USES_SANDBOX", false);
            return isUseSandbox ? "sandbox.api-host.example" : "api-host.example";
        }
    }

    /**
     * Maps null to a fresh empty Bundle and returns any other value unchanged.
     */
    private static Bundle isNullThen(Bundle bundle) {
        return bundle == null ? new Bundle() : bundle;
    }

    /**
     * Appbox Module の初期化を行う.
     *
     * @param application {@link Application} インスタンス.
     * @param moduleClass Appbox SDK module のクラス名.
     */
    public static void initModule(Application application, String moduleClass) {
        try {
            // モジュールクラスの static な init メソッドを呼び出す.
            Class<?> clazz = Class.forName(moduleClass);
            // The target must be a public method named init taking exactly one Application
            // parameter.
            Method method = clazz.getMethod("init", new Class<?>[]{ Application.class });
            // A null receiver is passed, so init has to be static. An exception thrown inside init
            // arrives wrapped in InvocationTargetException.
            method.invoke(null, application);
        } catch (ClassNotFoundException e) {
            // Each reflective failure is caught and its message thrown away, so a missing module
            // leaves setup skipped with no report.
            e.getLocalizedMessage();
        } catch (NoSuchMethodException e) {
            e.getLocalizedMessage();
        } catch (IllegalAccessException e) {
            e.getLocalizedMessage();
        } catch (InvocationTargetException e) {
            e.getLocalizedMessage();
        }
    }

}
