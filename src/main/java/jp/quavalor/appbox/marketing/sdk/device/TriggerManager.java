/*
 * Static entry points for triggers. They gate on scan availability and the enabled preference,
 * start the trigger list service action, fetch the list, and prune the sent and do_not_retry
 * tables.
 */
package jp.quavalor.appbox.marketing.sdk.device;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.net.TriggerListRequest;

public final class TriggerManager {
    public static boolean isTriggerEnabled(Context context) {
        // Needs WiFi or Bluetooth scanning to be available, plus the enabled preference.
        return (WifiScanner.isWifiScanEnabled(context) || BluetoothScanner.isScanAllowed(context)) && PrefsStore.isEnabled(context);
    }

    public static void updateTriggerList(Context context) {
        PLog.d("updateTriggerList()");
        if (isTriggerEnabled(context)) {
            AppboxUtils.startServiceWithAction(context, "jp.quavalor.appbox.marketing.sdk.action.TRIGGER_LIST");
        }
    }

    public static void requestTriggerList(Context context) {
        PLog.d("onTriggerListAlarm()");
        PLog.i("Start TriggerList API request");

        // IO failures are logged and dropped; no retry happens here.
        try {
            (new TriggerListRequest(context)).fetch();
        } catch (IOException e) {
            PLog.e(e);
        }

    }

    public static void deleteOldData(Context context) {
        PLog.d("deleteOldData()");

        try {
            SQLiteDatabase db = TriggerDatabase.getWritableDb(context);
            // Keeps the 10000 highest info_ids. The subquery yields the 10001st highest, and that
            // id and all lower ones are deleted. With 10000 rows or fewer the subquery yields
            // NULL, and nothing is deleted.
            db.delete("sent", "info_id <= (SELECT info_id FROM sent ORDER BY info_id DESC LIMIT 1 OFFSET 10000)", null);
            // Removes every window that the current time falls outside, whether it has expired or
            // not yet started.
            db.delete("do_not_retry", System.currentTimeMillis() + " NOT BETWEEN start AND end", null);
        } catch (SQLException e) {
            PLog.e(e);
        }

    }
}
