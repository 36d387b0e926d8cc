package jp.quavalor.appbox.marketing.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

import jp.quavalor.appbox.marketing.sdk.AppboxService;
import jp.quavalor.appbox.marketing.sdk.common.CallbackDispatcher;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.common.SdkEnvironment;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.device.BluetoothScanner;
import jp.quavalor.appbox.marketing.sdk.device.LocationTracker;
import jp.quavalor.appbox.marketing.sdk.device.TriggerManager;
import jp.quavalor.appbox.marketing.sdk.device.WifiScanner;
import jp.quavalor.appbox.marketing.sdk.event.EventAction;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.event.StayManager;

public final class AppboxServiceManager {

	/**
	 * Using the AppboxService class object as the monitor means these blocks share a lock with any
	 * code that synchronizes on that class.
	 */
	private static final Object lock = AppboxService.class;
	private static PowerManager.WakeLock wakeLock;

	public static void handleAction(Context context, Class<?> service, Intent intent) {

		// When disabled, this returns before the wake lock is taken, so there is nothing to
		// release and the action is only traced.
		if (PrefsStore.needsPrivacyConsent(context)) {
			PLog.FileLogger.writePrivacyControlLog(context, "AppboxServiceManager onHandleAction " + intent.getAction() + "/" + intent.getExtras());
			return;
		}

		// WakeLock取得
		acquireWakeLock(context);

		try{
			// A null action throws NullPointerException here. An unknown action does nothing, but
			// the wake lock is still taken and released.
			if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.intent.COMPLETE_CHECK")) {
				// 完了チェック
				handleCompleteCheck(context);
			}else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.intent.START_ACTIVITY")) {
				// Activity起動
				handleStartActivity(context, intent);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.intent.LOCATION_ALARM")) {
				// 位置情報取得
				PLog.i("<ALARM> Alarm Fire: jp.quavalor.appbox.marketing.sdk.intent.LOCATION_ALARM");
				// For alarm actions the next alarm is scheduled before the work runs. If the work
				// throws, the exception propagates, and the alarm chain is still kept going.
				AppboxAlarmManager.setLocationAlarmJittered(context);
				LocationTracker.scheduleLocationAlarm(context);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.REGISTER_GCM_TOKEN")) {
				// GCMトークン登録
				SdkStatus.registerFcmToken(context);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.intent.TOAST")) {
				// Toast表示
				showToast(context, intent);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN")) {
				// WIFIスキャンアラーム
				PLog.i("<ALARM> Alarm Fire: jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN");
				AppboxAlarmManager.setWifiScanAlarm(context);
				WifiScanner.onWifiScanAlarm(context);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN_RESULTS")) {
				// WIFIスキャン結果
				WifiScanner.onWifiScanResult(context);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.DAILY_ALARM")) {
				// デイリー処理
				PLog.i("<ALARM> Alarm Fire: jp.quavalor.appbox.marketing.sdk.action.DAILY_ALARM");
				AppboxAlarmManager.setDailyAlarm(context);
				AppboxManager.onDailyAlarm(context);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.TRIGGER_LIST")) {
				// トリガーリスト取得
				PLog.i("<ALARM> Alarm Fire: jp.quavalor.appbox.marketing.sdk.action.TRIGGER_LIST");
				AppboxAlarmManager.setTriggerListAlarm(context);
				TriggerManager.requestTriggerList(context);

				// Fetching the trigger list also reschedules the Bluetooth scan alarm.
				AppboxAlarmManager.setBluetoothScanAlarm(context);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.BLUETOOTH_SCAN")) {
				// Bluetoothスキャン
				PLog.i("<ALARM> Alarm Fire: jp.quavalor.appbox.marketing.sdk.action.BLUETOOTH_SCAN");
				AppboxAlarmManager.setBluetoothScanAlarm(context);
				BluetoothScanner.scheduleScanAlarm(context);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.WHITELIST")) {
				// WHITELISTチェック
				PLog.i("<ALARM> Alarm Fire: jp.quavalor.appbox.marketing.sdk.action.WHITELIST");
				AppboxAlarmManager.setWhitelistAlarm(context);
				StayManager.updateWhitelist(context);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.EVENT_SEND")) {
				// イベントレポート送信
				PLog.i("<ALARM> Alarm Fire: jp.quavalor.appbox.marketing.sdk.action.EVENT_SEND");
				AppboxAlarmManager.setEventSendAlarm(context);
				EventTracking.handleSendAlarm(context, intent);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.CHECK_USER_STATUS")) {
				// ユーザーステータスチェック
				PLog.i("<ALARM> Alarm Fire: jp.quavalor.appbox.marketing.sdk.action.CHECK_USER_STATUS");
				AppboxAlarmManager.setUserStatusAlarm(context);
				SdkStatus.onCheckUserStatus(context);
			}  else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.SEND_USER_STATUS")) {
				// ユーザーステータス送信
				SdkStatus.sendUserStatus(context);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.GET_TIME_STAMP")) {
				// GetTimestamp
				AppboxManager.sendUserStatus(context);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.ACTION_SEND_SDK_VERSION_CHANGED")) {
				// SDKバージョン変更送信
				AppboxManager.sendApiVersionChanged(context);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.ACTION_BLUETOOTH_STATE_CHANGED")) {
				// Bluetooth状態変更
				BluetoothScanner.onBluetoothStateChanged(context, intent);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.ACTION_CHECK_ALARM_STATAUS")) {
				// 各アラームチェック
				PLog.i("<ALARM> Alarm Fire: jp.quavalor.appbox.marketing.sdk.action.ACTION_CHECK_ALARM_STATAUS");
				AppboxAlarmManager.setAlarmStatusCheck(context);
				AppboxAlarmManager.recheckAlarms(context);
			} else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.ACTION_CHECK_APP_ALIVE")) {
				// アプリ生存チェック
				PLog.i("<ALARM> Alarm Fire: jp.quavalor.appbox.marketing.sdk.action.ACTION_CHECK_APP_ALIVE");
				AppboxAlarmManager.setRandomAppAliveAlarm(context);
				AppboxManager.onCheckAppAlive(context);
			}  else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.CHECK_UPDATE_STATUS")) {
				// アップデート状態チェック
				PLog.i("<ALARM> Alarm Fire: jp.quavalor.appbox.marketing.sdk.action.CHECK_UPDATE_STATUS");
				AppboxAlarmManager.setUpdateStatusAlarm(context);
				SdkStatus.onCheckUpdateStatus(context);
			}  else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.UPDATE_CONDITION")) {
				// 条件更新
				EventAction.updateCondition(context);
			}  else if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.CHECK_CONDITION")) {
				// 条件チェック
				EventAction.handleCheckCondition(context, intent);
			}

		}finally {
			// WakeLock解放
			releaseWakeLock(context);
		}

	}

	/**
	 * Activity起動処理
	 * @param context
	 * @param intent
	 */
    private static void handleStartActivity(Context context, Intent intent) {
    	Intent i = null;

    	// インテント取得
        if (intent.getParcelableExtra("activity") instanceof Intent) {
        	i = (Intent) intent.getParcelableExtra("activity");
        }else{
        	PLog.e("Activity intent is null or not an instance of Intent");
			return;
        }

        // インテント取得
        Intent pay = null;
        if (intent.getParcelableExtra("payload") instanceof Intent) {
        	pay = (Intent) intent.getParcelableExtra("payload");
        }else{
        	PLog.e("Payload intent is null or not an instance of Intent.");
			return;
        }

        // コールバック処理
        boolean isRunning = CallbackDispatcher.dispatchInfoTapAction(context, i, pay);

        // Activity起動
        if(isRunning){
	        i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(i);
        }

		// プッシュ通知の起動イベントを送信
        if(TextUtils.isEmpty(i.getStringExtra("id"))){
        	PLog.d("Intent extra values is invalid . (message id)");
			return;
        }
        ArrayList<AppboxEventItem> params = new ArrayList<AppboxEventItem>();
        String patternId = i.getStringExtra("pattern_id");
		params.add(new AppboxEventItem("messageId", i.getStringExtra("id")));
		params.add(new AppboxEventItem("src", "notification"));
		if(patternId != null)
			params.add(new AppboxEventItem("patternId", patternId));
		EventTracking.addEventTracking(context, "_S.push.open", EventTracking.buildEventValues(params));
	}

    /**
     * WakeLock取得
     * @param context
     */
    private static void acquireWakeLock(Context context) {
    	// The release path checks the same flag, so acquire and release stay paired whether or not
    	// wake locks are skipped.
    	if(SdkEnvironment.skipsWakeLock())
    		return;
        synchronized (lock) {
            // The lock is created lazily, once, and then reused by every later call.
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "AppboxService");
            }
        }
        // Every call acquires the same shared wake lock, and wake locks count references by
        // default. Each acquire here is matched by one release in the finally block of
        // handleAction.
        wakeLock.acquire();
    }

    /**
     * WakeLock解放
     * @param context
     */
    private static void releaseWakeLock(Context context) {
    	if(SdkEnvironment.skipsWakeLock())
    		return;
    	synchronized (lock) {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    private static void handleCompleteCheck(Context context) {
    	AppboxManager.checkStatus(context);
	}

	/**
     * Toast表示
     * @param context Context
     * @param intent Intent
     */
	private static void showToast(final Context context, final Intent intent) {
	    // Toast needs a Looper thread, so posting to the main looper lets this run from any
	    // thread. The message is read when the post runs, not when it is queued.
	    Handler handler = new Handler(Looper.getMainLooper());
	    handler.post(new Runnable() {

	        @Override
	        public void run() {
	            Toast.makeText(context, intent.getStringExtra("msg"), Toast.LENGTH_LONG).show();
	        }
	    });
	}
}
