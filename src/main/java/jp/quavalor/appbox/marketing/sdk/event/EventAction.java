/*
 * Decides whether an in-app message should appear for an app event, and shows it.
 * handleCheckCondition first requires a push token, a foreground app and no message screen on top.
 * It then reads stored conditions whose event name, active flag, time window and count caps fit,
 * and asks the server through ConditionMatchRequest which one to use, retrying on failure. The
 * appeared callback can veto the showing; otherwise counts go up, an _inapp.appear event is logged
 * and the message activity starts. updateCondition refreshes stored conditions and zeroes per-day
 * counts when the UTC day changes. SQLite errors are logged, not thrown.
 */
package jp.quavalor.appbox.marketing.sdk.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.CallbackDispatcher;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.common.ActivityLifecycleTracker;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.data.AppboxInappMessage;
import jp.quavalor.appbox.marketing.sdk.manager.SdkStatus;
import jp.quavalor.appbox.marketing.sdk.net.ApiRequest;
import jp.quavalor.appbox.marketing.sdk.net.ConditionApiRequest;
import jp.quavalor.appbox.marketing.sdk.net.ConditionMatchRequest;

import org.json.JSONException;

public final class EventAction {

	/**
	 * Blocks on network requests and possible 3-second retry sleeps, so the calling thread is held
	 * until the whole check ends; the trigger is read from the event_trigger extra that
	 * requestConditionCheck sets.
	 */
	public static void handleCheckCondition(Context context, Intent intent) {
		String trigger = intent.getStringExtra("event_trigger");

		PLog.d("<EventAction> onCheckCondition. trigger=" + trigger);

		/**
		 * Does apply?
		 * ・プッシュ許諾あり
		 * ・フォアグランド
		 * ・メッセージ画面非表示
		 */
		if (!canCheckCondition(context)) {
			return;
		}

		List<EventCondition> matchedList = queryMatchingConditions(context, trigger);

		// An empty local match ends the check here, before any network request.
		if (matchedList.isEmpty()) {
			showDebugToast(context, trigger, null);
			return;
		}

		// condition_ids 取得
		long[] conditionIds = new long[matchedList.size()];

		ArrayList<String> channels = new ArrayList<String>();
		// condition_ids に index 付与
		for (int i = 0; i < matchedList.size(); i++) {
			// conditionIds and channels stay index-aligned, so entry i of channels is the category
			// of conditionIds[i]; the category list is what the error callback receives during
			// retries.
			conditionIds[i] = matchedList.get(i).conditionId;
			channels.add(matchedList.get(i).category);
		}

		// 出る条件を満たす condition を取得
		ConditionResult result = fetchMatchedCondition(context, trigger, conditionIds, channels);

		// 該当する条件がない場合はなにもしない
		if (result == null || result.action.equals("ignore")) {
			// Reached when no attempt produced a result or the server answered with action ignore.
			showDebugToast(context, trigger, null);
			return;
		}

		// category stays empty if the server's conditionId is not among the local matches, and
		// then no matched toast is shown; the comparison is by string, so local id 42 matches only
		// the exact text "42".
		String category = "";
		for (EventCondition matched : matchedList) {
			if (result.conditionId.equals(String.valueOf(matched.conditionId))) {
				category = matched.category;
				showDebugToast(context, trigger, matched);
				break;
			}
		}

		// Built from the server result rather than the local row, and shown only if the appeared
		// callback returns true.
		AppboxInappMessage message = new AppboxInappMessage();
		message.messageId = result.messageId;
		message.conditionId = result.conditionId;
		message.deliveryId = result.deliveryId;
		message.htmlString = result.htmlString;

		// メッセージ表示のコールバックを送信する
		if (CallbackDispatcher.dispatchInappMessageAppeared(context, trigger, category, message)) {
			// メッセージを表示する
			showInappMessage(context, message);
		}
	}

	/**
	 * Only hands off an intent with the CHECK_CONDITION action and the trigger under
	 * event_trigger, the key handleCheckCondition reads back.
	 */
	public static void requestConditionCheck(Context context, String trigger) {
		Intent intent = new Intent();
		intent.setAction("jp.quavalor.appbox.marketing.sdk.action.CHECK_CONDITION");
		intent.putExtra("event_trigger", trigger);
		AppboxUtils.startWorkService(context, intent);
	}

	private static void showDebugToast(Context context, String trigger, EventCondition matched) {
		if (!PLog.isDebugEventAction(context)) {
			return;
		}
		// Builds "<trigger> no matched." or "<trigger> matched. (day/dayCap)(total/totalCap)" with
		// -1 caps printed as "-" and counts as read before this showing's increment. Example:
		// trigger purchase_complete_premium_plan (30 chars) becomes "<purchase_complete_pr...> ",
		// and 2 of 3 today with 5 in total and no total cap gives "matched. (2/3)(5/-)".
		StringBuilder msg = new StringBuilder();
		int max = 20;
		int trigger_length = trigger.length();
		msg.append("<");
		if (trigger_length > max) {
			msg.append(trigger.substring(0, max));
			msg.append("...> ");
		} else {
			msg.append(trigger);
			msg.append("> ");
		}

		if (matched == null) {
			msg.append("no matched.");
		} else {
			msg.append("matched. (");
			msg.append(matched.totalCountPerDay);
			msg.append("/");
			msg.append(matched.maxTotalCountPerDay == -1 ? "-" : matched.maxTotalCountPerDay);
			msg.append(")(");
			msg.append(matched.totalCount);
			msg.append("/");
			msg.append(matched.maxTotalCount == -1 ? "-" : matched.maxTotalCount);
			msg.append(")");
		}
		PLog.eventActionToast(context, msg.toString());
	}

	private static void showInappMessage(Context context, AppboxInappMessage message) {
		// カウントアップ
		incrementCounts(context, message.conditionId);
		ArrayList<AppboxEventItem> items = new ArrayList<AppboxEventItem>();
		items.add(new AppboxEventItem("condition_id", message.conditionId));
		items.add(new AppboxEventItem("message_id", message.messageId));
		items.add(new AppboxEventItem("delivery_id", message.deliveryId));
		EventTracking.addEventTracking(context, "_inapp.appear", EventTracking.buildEventValues(items));

		Intent intent = new Intent();
		// The activity class name comes from the same appbox_class_inappmessageview resource that
		// canCheckCondition compares against to avoid opening a second message screen.
		intent.setClassName(context, AppboxUtils.getStringResource(context, "appbox_class_inappmessageview"));
		intent.putExtra("condition_id", message.conditionId);
		intent.putExtra("message_id", message.messageId);
		intent.putExtra("delivery_id", message.deliveryId);
		intent.putExtra("inapp_html", message.htmlString);
		// Starting an activity from a non-Activity context such as a service requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 条件を満たすものがあるかチェック
	 */
	private static EventCondition findActiveCondition(Context context, String conditionId) {
		// Same filters as queryMatchingConditions but by exact condition_id instead of event name;
		// only the first row is read, so one matching period is enough when several exist.
		EventCondition result = null;
		Cursor cur = null;
		try {
			//　　・条件にあったcondition_periodのconditionを取得(期間条件に合致)
			//　　・条件にあったcondition_countのconditionを取得(カウント条件に合致(totalcount&daycount))
			String sql = "SELECT * FROM condition_period " +
					"LEFT JOIN condition USING (condition_id) " +
					"LEFT JOIN condition_count USING (condition_id) " +
					"WHERE " +
					"(total_count < max_total_count OR max_total_count = -1) AND " +
					"(total_count_per_day < max_total_count_per_day OR max_total_count_per_day = -1) AND " +
					"is_active = 1 AND "+
					"condition_id = ? AND " +
					"? BETWEEN start_time AND end_time " ;
			String nameDb = String.valueOf(System.currentTimeMillis());

			String[] where_args = {conditionId, nameDb};
			SQLiteDatabase db = ConditionDbHelper.openReadable(context);
			cur = db.rawQuery(sql, where_args);

			if (cur != null && cur.moveToFirst()) {
				result = new EventCondition(cur);
			}

		} catch (SQLiteException e) {
			PLog.e(e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * A failed condition fetch is logged and the daily reset below still runs.
	 */
	public static void updateCondition(Context context) {
		PLog.d("<EventAction> onUpdateCondition()");
		try {
			new ConditionApiRequest(context).fetch();
		} catch (IOException e) {
			PLog.e(e);
		}

		long oldDate = PrefsStore.getLong(context, "appbox_last_event_action_reset");
		// Whole UTC days since the epoch, e.g. 1,700,000,000,000 ms / 86,400,000 = 19675; a move
		// forward, or backward after a clock change, zeroes total_count_per_day and stores the new
		// day.
		long today_day_long = System.currentTimeMillis()/(24*60*60*1000);

		if (oldDate < today_day_long) {
			PLog.d("<EventAction> clearTotalCountPerDay : " + oldDate + "<" + today_day_long);
			clearDailyCounts(context);
			PrefsStore.putLong(context, "appbox_last_event_action_reset", today_day_long);
		} else if (oldDate > today_day_long) {
			PLog.d("<EventAction> onUpdateCondition greater than old ? : " + oldDate + ">" + today_day_long);
			clearDailyCounts(context);
			PrefsStore.putLong(context, "appbox_last_event_action_reset", today_day_long);
		}
	}

	/**
	 * Shows a message the caller already holds if its condition is active, inside a period and
	 * under both caps right now; unlike handleCheckCondition it skips the push-token, foreground
	 * and server checks and the appeared callback.
	 */
	public static boolean checkAndShow(Context context, AppboxInappMessage message) {
		EventCondition matched = findActiveCondition(context, message.conditionId);

		// 該当する条件がない場合は失敗
		if(matched == null) {
			return false;
		}

		showInappMessage(context, message);
		return true;
	}

	/**
	 * 端末内DBにあるイベントから、条件にマッチするものを取得
	 */
	private static List<EventCondition> queryMatchingConditions(Context context, String eventName) {
		ArrayList<EventCondition> results = new ArrayList<EventCondition>();

		Cursor cur = null;
		// Because condition_count is left-joined, a condition with no count row has NULL totals,
		// so its count tests are not true and it passes only when both caps are -1; a cap of -1
		// means unlimited.
		try {
			//　　・条件にあったcondition_periodのconditionを取得(期間条件に合致)
			//　　・条件にあったcondition_countのconditionを取得(カウント条件に合致(totalcount&daycount))
			String sql = "SELECT * FROM condition_period " +
					"LEFT JOIN condition USING (condition_id) " +
					"LEFT JOIN condition_count USING (condition_id) " +
					"WHERE " +
					"(total_count < max_total_count OR max_total_count = -1) AND " +
					"(total_count_per_day < max_total_count_per_day OR max_total_count_per_day = -1) AND " +
					"is_active = 1 AND "+
					"event_name LIKE ? AND " +
					"? BETWEEN start_time AND end_time " ;
			// The current epoch milliseconds are tested against start_time and end_time, so
			// periods are expected in that unit, and BETWEEN includes both ends.
			String nameDb = String.valueOf(System.currentTimeMillis());

			// The name is wrapped in double quotes and %, so trigger buy becomes %"buy"% and
			// matches event_name text containing "buy" in quotes but not "buy_now"; % or _ inside
			// the trigger act as LIKE wildcards.
			String[] where_args = {"%\"" + eventName + "\"%", nameDb};
			SQLiteDatabase db = ConditionDbHelper.openReadable(context);
			cur = db.rawQuery(sql, where_args);

			if (cur != null) {
				// The join yields one row per period, so a condition whose periods overlap at this
				// moment appears more than once.
				while (cur.moveToNext()) {
					results.add(new EventCondition(cur));
				}
			}

		} catch (SQLiteException e) {
			PLog.e(e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return results;
	}

	private static ConditionResult fetchMatchedCondition(Context context, String trigger, long[] conditionIds, List<String> channels) {
		PLog.d("<EventAction> matchedCondition()");
		ConditionResult result = null;
		ApiRequest<ConditionResult> request;
		try {
			request = new ConditionMatchRequest(context, conditionIds);
		} catch (JSONException e) {
			PLog.e(e);
			return null;
		}

		int retry_count = 0;
		int MAX_RETRY = 5;
		// The retry limit defaults to 5 and can come from the appbox_eventaction_max_retry string
		// resource; values outside 0 to 10 or non-numeric text fall back to 5, and 0 makes no
		// request at all and returns null.
		String _MAX_RETRY = AppboxUtils.getStringResource(context, "appbox_eventaction_max_retry");
		if (_MAX_RETRY != null) {
			try {
				MAX_RETRY = Integer.valueOf(_MAX_RETRY);
				if (MAX_RETRY < 0 || MAX_RETRY > 10) {
					MAX_RETRY = 5;
				}
			} catch (NumberFormatException e) {
				PLog.e(e);
				MAX_RETRY = 5;
			}
		}

		// An attempt that throws IOException or returns null counts as a failure; the error
		// callback gets the running count and can stop the loop by returning false, else the
		// thread sleeps 3 seconds, including after the final failure, so five failures take about
		// 15 seconds of sleep.
		for (int i = 0; i < MAX_RETRY; i++) {
			boolean isSuccess = true;
			try {
				result = request.fetch();
			} catch (IOException e) {
				isSuccess = false;
				PLog.e(e);
			}
			if (!isSuccess || result == null) {
				retry_count++;

				if (!CallbackDispatcher.dispatchEventActionError(context, trigger, channels, retry_count)) {
					break;
				}

				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					PLog.e(e);
				}
			} else {
				// 無事に完了したら
				break;
			}
		}

		// retry_count reaches the limit only when every attempt failed and the callback never
		// stopped the loop; result is then null.
		if (retry_count >= MAX_RETRY) {
			PLog.e("<EventAction> matched error. count max.");
		}

		return result;
	}

	private static void clearDailyCounts(Context context) {
		try {
			SQLiteDatabase db = ConditionDbHelper.openWritable(context);
			// Resets only the per-day counts of every condition; total_count keeps growing.
			db.execSQL("UPDATE condition_count SET total_count_per_day = 0");
		} catch (SQLiteException e) {
			PLog.e(e);
		}
	}

	// アプリがフォアグランド、かつメッセージ画面を見ていないときのみ実行
	private static boolean canCheckCondition(Context context) {
		boolean hasPushToken = SdkStatus.hasPushToken(context);
		ActivityLifecycleTracker tracker = ActivityLifecycleTracker.getInstance();
		// Without a tracker instance isInForeground stays false, so the check is refused.
		boolean isMessageView = false;
		boolean isInForeground = false;
		if (tracker != null) {
			if (tracker.getCurrentActivityName() != null && tracker.getCurrentActivityName().equals(AppboxUtils.getStringResource(context, "appbox_class_inappmessageview"))) {
				isMessageView = true;
			}
			isInForeground = tracker.isInForeground();
		}
		return hasPushToken && isInForeground && !isMessageView;
	}

	/**
	 * Condition を更新する
	 */
	public static void requestConditionUpdate(Context context) {
		AppboxUtils.startServiceWithAction(context, "jp.quavalor.appbox.marketing.sdk.action.UPDATE_CONDITION");
	}

	/**
	 * Raises both totals by one; if condition_count has no row for this id, the update changes
	 * nothing.
	 */
	public static void incrementCounts(Context context, String conditionId) {
		try {
			String sql = "UPDATE condition_count SET "+
					"total_count = total_count + 1, "+
					"total_count_per_day = total_count_per_day + 1 "+
					"WHERE condition_id = ?";
			String[] where_args = {conditionId};
			SQLiteDatabase db = ConditionDbHelper.openWritable(context);
			db.execSQL(sql, where_args);

		} catch (SQLiteException e) {
			PLog.e(e);
		}
	}
}
