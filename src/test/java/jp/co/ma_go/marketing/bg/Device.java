package jp.co.ma_go.marketing.bg;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.common.CommonDatabase;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;

import static org.robolectric.Shadows.shadowOf;

/** The device the background tests start from. */
final class Device {
    static final String USER = "abxbg0001";

    private Device() {
    }

    /** A fresh process (the runner has emptied the SDK's per-process caches) with no jobs scheduled. */
    static Application newProcess() {
        Jobs.clear();
        return RuntimeEnvironment.getApplication();
    }

    /** A device registered earlier as USER (stub-data/marketing/bg/users.json), its FCM token sent then. */
    static void registered() {
        registered(true);
    }

    static void registered(boolean tokenSent) {
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit()
                .putString("appbox_user_temp_id", "tmp-bg-1")
                .putString("appbox_user_id", USER)
                .putBoolean("appbox_active", true)
                .putBoolean("appbox_enabled", true)
                .putInt("appbox_updated_api_version", 1);
        if (tokenSent) {
            prefs.putString("appbox_registration_id", token())
                    .putString("appbox_server_registered_id", token())
                    .putBoolean("appbox_recorded_install_status", true);
        }
        prefs.commit();
    }

    /** The device's FCM token. */
    static String token() {
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    /** Adds application meta-data, as the app's manifest would set it. */
    static void meta(String key, Object value) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = info.applicationInfo.metaData;
        if (value instanceof Boolean) meta.putBoolean(key, (Boolean) value);
        else meta.putString(key, String.valueOf(value));
        ReflectionHelpers.setStaticField(MetaDataReader.class, "metaDataCache", null);
    }

    /** An app using these location sources, on a device with location granted and on (GPS), the user's choice "all". */
    static void locationOn(String sources) {
        meta("APPBOX_LOCATION_SOURCES", sources);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN);
        RuntimeEnvironment.getApplication().getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("appbox_location_enabled", true)
                .putString("appbox_location_mode", "all")
                .commit();
    }

    /** The names of the events stored on the device and not yet sent, oldest first. */
    static List<String> storedEvents() {
        List<String> names = new ArrayList<>();
        try (Cursor c = CommonDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT name FROM events ORDER BY id", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }
}
