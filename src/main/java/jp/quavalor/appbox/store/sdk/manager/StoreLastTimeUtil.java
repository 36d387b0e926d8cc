/*
 * Records a per-store date in default shared preferences, as one JSON object under a single key,
 * mapping store ID to a yyyy/MM/dd string. saveLastTime reads the whole map through loadLastTimes,
 * replaces one entry, and writes the JSON back.
 */
package jp.quavalor.appbox.store.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreLastTimeUtil {
    public static HashMap<String, String> loadLastTimes(final Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final String data = pref.getString("appbox_instore_last_time", null);
        final HashMap<String, String> map = new HashMap<>();
        // Nothing saved yet gives an empty map.
        if (data == null) {
            return map;
        }

        try {

            // On a JSONException the map keeps whatever entries were read before it, and is empty
            // if the stored text does not parse at all.
            final JSONObject d = new JSONObject(data);

            final Iterator<String> keys = d.keys();
            while (keys.hasNext()) {
                final String key = keys.next();

                map.put(key, d.getString(key));

            }

        } catch (JSONException e) {}

        return map;
    }

    public static void saveLastTime(final Context context, final int id) {

        final Date date = new Date();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        final String dateString = format.format(date);

        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // 日付の保存
        final HashMap<String, String> data = loadLastTimes(context);
        // Overwrites any earlier date for the same store, so only the latest day per store is
        // kept.
        data.put(String.valueOf(id), dateString);

        edit.putString("appbox_instore_last_time", new JSONObject(data).toString());
        // apply updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();
    }
}
