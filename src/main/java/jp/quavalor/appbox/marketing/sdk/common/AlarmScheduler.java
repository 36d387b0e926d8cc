/*
 * Wraps AlarmManager so that broadcasts reach the receiver class at times measured on the
 * elapsed-realtime clock. Each alarm is keyed by its action string: buildPendingIntent yields a
 * matching PendingIntent for the same action, so scheduling again replaces the earlier alarm and
 * cancelAlarm removes it. scheduleRepeating keeps per-action next-fire times in a static map so
 * that repeated calls stay on one grid of interval steps. scheduleRandomized spreads alarms by a
 * phase derived from the user id. Both end in scheduleAlarm, which chooses exact or inexact
 * scheduling.
 */
package jp.quavalor.appbox.marketing.sdk.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.concurrent.ConcurrentHashMap;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.marketing.sdk.AppboxReceiver;

/**
 * AlarmManagerラッパークラス。
 */
public final class AlarmScheduler {

    /**
     * 周期アラームの次回発火時刻をアクションごとに記録する。
     */
    private static ConcurrentHashMap<String, Long> lastFireTimes = new ConcurrentHashMap<String, Long>();

    /**
     * Returns an elapsed-realtime instant whose wall-clock phase within each interval is fixed per
     * user. The last seven characters of the user id, read as hex, span 0 to 0x0FFFFFFF and are
     * scaled onto 0..interval; for example, interval 3600000 and hex 8000000 give 1800000. Ids
     * shorter than seven characters, non-hex text, or a signed value that parses negative fall
     * back to a random offset. The product fits in a long only for intervals below about 3.4e10
     * ms.
     */
    private static long computeRandomOffset(Context context, long intervalMillis) {
        String userId = AppboxCore.getUserId(context);
        long offset = -1;

        if (userId != null && userId.length() >= 7) {
            String hex = userId.substring(userId.length() - 7);

            try {
                offset = Long.parseLong(hex, 16) * intervalMillis / 0x0FFFFFFF;
            } catch (NumberFormatException ex) {
                PLog.e(ex);
            }
        }

        if (offset < 0) {
            offset = (long) (Math.random() * intervalMillis);
        }

        // If the current phase is 2400000, the raw diff is -600000; because the target phase has
        // passed, one interval is added, giving 3000000 ms from now. An exact phase match also
        // waits a full interval.
        long currentOffset = System.currentTimeMillis() % intervalMillis;
        long diff = offset - currentOffset;

        if (offset <= currentOffset) {
            diff += intervalMillis;
        }

        return SystemClock.elapsedRealtime() + diff;
    }

    /**
     * 前回の発火時刻から周期単位で次回時刻を求めてアラームを登録する。
     */
    public static void scheduleRepeating(Context context, long interval, String action) {
        // Fire times lie on a grid of interval multiples counted from elapsed-realtime zero. With
        // no stored time, now 10500 and interval 3000, the next fire is (3+1)*3000 = 12000. A
        // stored time still in the future is reused as is. The interval must be non-zero or the
        // division throws, and the map lives only in memory.
        long lastFireTime = 0;

        if (lastFireTimes.containsKey(action)) {
            lastFireTime = lastFireTimes.get(action);
        }

        long now = SystemClock.elapsedRealtime();

        if (lastFireTime < now) {
            lastFireTime += ((now - lastFireTime) / interval + 1) * interval;
        }

        scheduleAlarm(context, lastFireTime, action);

        lastFireTimes.put(action, lastFireTime);
    }

    /**
     * アラームをキャンセルする。
     */
    public static void cancelAlarm(Context context, String action) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(buildPendingIntent(context, action));
        PLog.i("<ALARM> Alarm Cancelled: action=" + action);
    }

    /**
     * 起動後経過時間ベースの時刻を現在時刻ベースに変換する
     */
    private static long remainingMillis(Context context, long lapsed) {
        long diff = lapsed - SystemClock.elapsedRealtime();
        return System.currentTimeMillis() + diff;
    }

    /**
     * Request code 0 plus an explicit intent that differs only by action means the same action
     * yields a matching PendingIntent. This is what lets cancelAlarm and rescheduling find an
     * existing alarm.
     */
    private static PendingIntent buildPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, AppboxReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * アラームを登録する。
     */
    public static void scheduleAlarm(Context context, long time, String action) {
        if (PLog.isDebugSdk()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String nextTime = sdf.format(remainingMillis(context, time));
            PLog.i("<ALARM> NextAlarm Set: action=" + action + " " + nextTime);
        }

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = buildPendingIntent(context, action);

        // Exact alarms are used unless the app targets Android 12 or later and exact alarms are
        // not allowed. In that case an inexact alarm that may still fire in idle mode is set.
        if (!AppboxUtils.targetsAndroidS(context) || alarm.canScheduleExactAlarms()) {
            if (AppboxUtils.isEnabled()) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pi);
            } else {
                alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pi);
            }
        } else {
            //正確なアラームが使えない場合
            alarm.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pi);
        }
    }

    /**
     * ユーザーIDから求めた一定間隔内の時刻にアラームをセットする（ランダム化）。
     */
    public static void scheduleRandomized(Context context, long interval, String action) {
        long time = computeRandomOffset(context, interval);
        scheduleAlarm(context, time, action);
    }

}
