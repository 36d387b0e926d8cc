package jp.co.ma_go.favorite;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.common.CommonDatabase;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;

/** The device of the favorite and no-code tests (same resets as store/StoreDevice and marketing/bg/Device). */
public final class Device {

    private Device() {
    }

    /** Drops the previous test's event database and preferences, as a new process would, and sets the user's temporary id. */
    public static Context fresh(String userTempId) {
        ReflectionHelpers.setStaticField(CommonDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(PrefsStore.class, "prefs", null);
        ReflectionHelpers.setStaticField(PrefsStore.class, "editor", null);
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit()
                .putString("appbox_user_temp_id", userTempId).commit();
        return c;
    }

    /** The names and values of the events stored on the device, oldest first, as "name value". */
    public static List<String> events() {
        List<String> out = new ArrayList<>();
        try (Cursor c = CommonDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT name, value FROM events ORDER BY id", null)) {
            while (c.moveToNext()) out.add(c.getString(0) + " " + c.getString(1));
        }
        return out;
    }
}
