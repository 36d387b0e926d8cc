/*
 * Drives the opt-in prompts for information, push, location, background location and segments
 * through a headless fragment added under a tag built from an integer request code. The fragment's
 * onAttach caches its activity in a static field that the static helpers and the nested dialog
 * fragment all read. That field must be set before they run and is cleared when a dialog
 * transaction ends. On creation the host either requests runtime permissions or shows an
 * OptinDialog; results and button clicks record opt-in flags, start services, dispatch callbacks,
 * then detach and remove the fragments by tag.
 */
package jp.quavalor.appbox.marketing.sdk.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.device.BluetoothScanner;
import jp.quavalor.appbox.marketing.sdk.device.TriggerManager;
import jp.quavalor.appbox.marketing.sdk.device.WifiScanner;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxManager;
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

@TargetApi(23)
public class OptinDialogHost extends Fragment {
	/**
	 * Set in onAttach and nulled by endDialogTransaction; helpers such as
	 * requestBackgroundLocationPermission dereference it without a null check, so they need an
	 * attached host.
	 */
	private static Activity activity;

	/**
	 * Codes used: -1 none, 0 agreement, 1 push, 2 location, 3 background location, 4 segment. It
	 * is a plain field, not an argument, so a host recreated by the system starts again at -1.
	 */
	private int requestCode = -1;

	public static Activity getCachedActivity() {
		return activity;
	}

	/**
	 * For example, code 3 gives the tag Optional_Dialog_3, which showDialog and showDialogIfAbsent
	 * use.
	 */
	public static String dialogTag(int code) {
		return formatDialogTag(code);
	}

	private void setActivity(Activity activity) {
		OptinDialogHost.activity = activity;
	}

	/*
	 * キャッシュしているActivityから Fragmentをdetachする
	 */
	private static void detachFragment(String tag) {
		// Does nothing when no activity is cached or no fragment has this tag, so it can run for
		// tags that were never added.
		if (activity != null) {
			FragmentManager fm = activity.getFragmentManager();
			Fragment f = fm.findFragmentByTag(tag);
			if (f != null) {
				fm.beginTransaction().detach(f).commit();
			}
		}
	}

	/**
	 * Entry point for the positive button of the background location dialog.
	 */
	public static void onBackgroundLocationConfirmed() {
		requestBackgroundLocationPermission();
	}

	/**
	 * Dialog buttons call this with the code of the dialog they just handled.
	 */
	public static void dismissDialog(int requestCode) {
		endDialogTransaction(requestCode);
	}

	private void attachFragment(Activity activity) {
		if (activity != null) {
			FragmentManager fm = activity.getFragmentManager();
			// Adds the host only if no fragment holds its tag, so a second attach with the same
			// code adds nothing; commit is asynchronous, so onAttach and onCreate run later.
			Fragment f = fm.findFragmentByTag(formatFragmentTag(requestCode));
			if (f == null) {
				fm.beginTransaction().add(this, formatFragmentTag(requestCode)).commit();
			}
		}
	}

	/*
	 * キャッシュしているActivityから Fragmentを削除する
	 */
	private static void removeFragment(String tag) {
		if (activity != null) {
			FragmentManager fm = activity.getFragmentManager();
			Fragment f = fm.findFragmentByTag(tag);
			if (f != null) {
				fm.beginTransaction().remove(f).commit();
			}
		}
	}

	/**
	 * Entry point for the negative button of the background location dialog; it runs the same
	 * completion step as a permission result.
	 */
	public static void handleLocationPermissionResult() {
		onLocationPermissionGranted();
	}


	/*
	 * ダイアログとFragmentを破棄する
	 */
	private static void endDialogTransaction(int requestCode) {
		PLog.i("[DIALOG] endTransaction");
		// Detaches, then removes, both the dialog and the host fragment for this code; every step
		// needs the activity, so it is cleared only afterwards.
		detachFragment(formatDialogTag(requestCode));
		detachFragment(formatFragmentTag(requestCode));
		removeFragment(formatDialogTag(requestCode));
		removeFragment(formatFragmentTag(requestCode));
		// After this, the helpers see no activity until a new host attaches.
		activity = null;
	}

	private static String formatDialogTag(int code) {
		return String.format("Optional_Dialog_%s", code);
	}

	private static void onLocationPermissionGranted() {
		PLog.i("[DIALOG] locationPermissionResultAction");
		// Runs whenever the location permission request finishes, whether or not access was
		// granted, and after the background request or the background dialog's decline.
		AppboxUtils.startServiceWithAction(activity, "jp.quavalor.appbox.marketing.sdk.action.SEND_USER_STATUS");
		// Triggers are refreshed only when location was enabled, which onRequestPermissionsResult
		// does on a first grant.
		if (PrefsStore.isLocationEnabled(activity)) {
			TriggerManager.updateTriggerList(activity);
		}
		// Once this opt-in is recorded, requestLocationPermission leaves out the foreground
		// location permissions.
		PrefsStore.putBoolean(activity, "appbox_optin_location", true);
		if (AppboxUtils.needsNearbyDevicesPermission(activity)) {
			PrefsStore.putBoolean(activity, "appbox_optin_bluetooth", true);
		}
		boolean isWifiSupported = WifiScanner.isWifiSupported(activity);
		boolean canScanBT = BluetoothScanner.canScanBluetooth(activity);
		// The whitelist service starts if either Wi-Fi or Bluetooth scanning is available.
		if (isWifiSupported || canScanBT) {
			AppboxUtils.startServiceWithAction(activity, "jp.quavalor.appbox.marketing.sdk.action.WHITELIST");
		}
		CallbackDispatcher.dispatchLocationOptInEnded(activity);
		// ダイアログ終了
		endDialogTransaction(2);
		endDialogTransaction(3);
	}

	private static String formatFragmentTag(int requestCode) {
		return String.format("Optional_Fragment_%s", requestCode);
	}

	private static void requestBackgroundLocationPermission() {
		PLog.i("[DIALOG] requestPermissionBackgroundLocation");
		ArrayList<String> perms = new ArrayList<String>();
		// Sent through the location host (tag code 2) with request code 2, so the result takes the
		// final branch of onRequestPermissionsResult straight to onLocationPermissionGranted.
		perms.add("android.permission.ACCESS_BACKGROUND_LOCATION");
		String[] permission = perms.toArray(new String[perms.size()]);
		FragmentManager fm = activity.getFragmentManager();
		Fragment f = fm.findFragmentByTag(formatFragmentTag(2));
		f.requestPermissions(permission, 2);
	}

	// 位置情報の許可を要求
	private static void requestLocationPermission() {
		PLog.i("[DIALOG] requestPermissionLocation");
		ArrayList<String> perms = new ArrayList<String>();
		// Foreground permissions are requested only until location opt-in is recorded; coarse is
		// added next to fine when isAndroidSOrLater holds.
		if (!PrefsStore.getBooleanOrFalse(activity, "appbox_optin_location")){
			perms.add("android.permission.ACCESS_FINE_LOCATION");

			if (AppboxUtils.isAndroidSOrLater()) {
				perms.add("android.permission.ACCESS_COARSE_LOCATION");
			}
		}
		// On Android 10 (API 29), background location goes into the same request as foreground
		// location.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
			perms.add("android.permission.ACCESS_BACKGROUND_LOCATION");
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// ターゲットSDKが30未満の場合のみ、バックグラウンドの権限をこの画面で要求する
			int targetSdkVersion = AppboxUtils.getTargetSdkVersion(activity);
			if (targetSdkVersion < Build.VERSION_CODES.R) {
				perms.add("android.permission.ACCESS_BACKGROUND_LOCATION");
			}
		}
		// Bluetooth scan joins the request when needsNearbyDevicesPermission says so; the array
		// can be empty, for example on Android 9 once opt-in was recorded and Bluetooth is not
		// needed.
		if (AppboxUtils.needsNearbyDevicesPermission(activity)) {
			perms.add("android.permission.BLUETOOTH_SCAN");
		}
		String[] permission = perms.toArray(new String[perms.size()]);
		FragmentManager fm = activity.getFragmentManager();
		Fragment f = fm.findFragmentByTag(formatFragmentTag(2));
		// Request code 1 routes the result to the location branch of onRequestPermissionsResult.
		f.requestPermissions(permission, 1);
	}

	public static void requestNotificationPermission() {
		// Sent through the push host (tag code 1) with request code 3, which
		// onRequestPermissionsResult treats as the notification result.
		activity.getFragmentManager().findFragmentByTag(formatFragmentTag(1))
				.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 3);
	}

	public void attachToActivity(Activity activity, int code) {
		// The code must be set before attaching, because onCreate reads it once the transaction
		// commits.
		this.requestCode = code;
		attachFragment(activity);
	}

	/*
	 * ライフサイクルコールバック
	 */
	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		PLog.i("[DIALOG] onAttach");
		// Only an Activity context is cached; any other context leaves the previous value in
		// place.
		if (context instanceof Activity) {
		  setActivity((Activity) context);
		}
	}

	/*
	 * Fragmentの生成時に呼ばれる
	 */
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		PLog.i("[DIALOG] onCreate : "+this.requestCode);
		// Without a code (for example, on a recreated host) nothing is shown or requested.
		if (this.requestCode == -1) {
			return;
		}
		// Location (2) goes straight to the system permission request, with no custom dialog
		// first.
		if (this.requestCode == 2) {
			requestLocationPermission();
			return;
		}
		if (this.requestCode == 1) {
			// For push (1), apps targeting Tiramisu get the system notification prompt; other apps
			// get the custom push dialog.
			if (AppboxUtils.targetsAndroidTiramisu(activity)) {
				requestNotificationPermission();
				return;
			}
			new OptinDialogHost.OptinDialog().showDialogIfAbsent(this.requestCode);
			return;
		}
		// Codes 0, 3, 4 and any other code show a dialog unless one already holds that code's tag.
		new OptinDialogHost.OptinDialog().showDialogIfAbsent(this.requestCode);
		return;
	}

	/*
	 * Fragmentがdetachされた時に呼ばれる。
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		PLog.i("[DIALOG] onDetach()");
	}

	/*
	 * Permissionを要求した結果がコールバックされる
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {
		PLog.i("[DIALOG] onRequestPermissionsResult()");
		// For the notification result, the enabled flag follows the grant only on Tiramisu
		// targets; push opt-in is recorded either way.
		if (requestCode == 3) {
			if (AppboxUtils.targetsAndroidTiramisu(activity)) {
				// An empty results array, as when the request is interrupted, counts as denied.
				boolean granted = results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED;
				if(granted){
					PrefsStore.setEnabled(activity, true);
				}else{
					PrefsStore.setEnabled(activity, false);
				}
			}
			PrefsStore.putBoolean(activity, "appbox_optin_push", true);
			AppboxUtils.startServiceWithAction(activity, "jp.quavalor.appbox.marketing.sdk.action.SEND_USER_STATUS");
			AppboxManager.checkStatus(activity);
			CallbackDispatcher.dispatchPushOptInEnded(activity);
			// ダイアログ終了
			endDialogTransaction(1);
			return;
		}
		if (requestCode == 1) {
			// i walks results in step with permissions; entries beyond results.length are skipped.
			int i = 0;
			boolean foreground = false;
			for (String rawPermission : permissions) {
				if (i < results.length) {
					if (rawPermission.equals("android.permission.ACCESS_FINE_LOCATION") || rawPermission.equals("android.permission.ACCESS_COARSE_LOCATION")){
						if (results[i] == PackageManager.PERMISSION_GRANTED) {
							// 許可されたらflag on
							if (!PrefsStore.getBooleanOrFalse(activity, "appbox_optin_location")) {
								PrefsStore.setLocationEnabled(activity, true);
							}
							// Once any location entry is granted, foreground stays true for the
							// rest of the loop.
							foreground = true;
						}
						// Example: fine location granted on an app targeting R, with
						// hasBackgroundLocationPermission true and the skip flag off. The host
						// switches to code 3, shows the background dialog and returns; completion
						// then waits for that dialog's buttons.
						if (foreground && AppboxUtils.targetsAndroidR(activity) && !MetaDataReader.isSkipInitBackgroundLocation(activity) && AppboxUtils.hasBackgroundLocationPermission(activity)) {
							this.requestCode = 3;
							new OptinDialogHost.OptinDialog().showDialog(this.requestCode);
							return;
						}
					}
				}
				i++;
			}
		}
		// Reached for request code 2, for code 1 when no background dialog was shown, and for any
		// other code.
		onLocationPermissionGranted();
	}

	/*
	 * SaveInstance
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		PLog.i("[DIALOG] onSaveInstanceState()");
	}

	/**
	 * Builds one of four dialogs from the dialog_request_code argument; every builder reads the
	 * host's cached activity, so it must be shown while a host is attached.
	 */
	public static class OptinDialog extends DialogFragment {
		public Dialog createAgreementDialog() {
			// The message switches to the analytics variant when usesAnalytics is on.
			String message = PrefsStore.usesAnalytics(OptinDialogHost.getCachedActivity()) ? "appbox_init_agreement_message_analytics" : "appbox_init_agreement_message";
			return	new AlertDialog.Builder(OptinDialogHost.getCachedActivity())
				.setTitle(AppboxUtils.getResourceId(OptinDialogHost.getCachedActivity(), "appbox_information", "string"))
				.setMessage(AppboxUtils.getResourceId(OptinDialogHost.getCachedActivity(), message, "string"))
				.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int whichButton) {
							// Records information opt-in, then ends transaction 0.
							PrefsStore.putBoolean(OptinDialogHost.getCachedActivity(), "appbox_optin_information", true);
							CallbackDispatcher.dispatchInformationOptInEnded(OptinDialogHost.getCachedActivity());
							OptinDialogHost.dismissDialog(0);
						}
					}
				).create();
		}
		
		public void showDialog(int code) {
			// Code -1 shows nothing and only ends transaction -1.
			if (code == -1) {
				OptinDialogHost.dismissDialog(code);
				return;
			}
			Bundle args = new Bundle();
			// Keeping the code in the arguments lets onCreateDialog read it back, also after the
			// dialog fragment is recreated.
			args.putInt("dialog_request_code", code);
			this.setArguments(args);
			// The APPBOX_OPTIN_CANCELABLE meta flag decides whether the user can cancel the dialog
			// without a button.
			this.setCancelable(MetaDataReader.isMetaFlagEnabled(OptinDialogHost.getCachedActivity(), "APPBOX_OPTIN_CANCELABLE"));
			this.show(OptinDialogHost.getCachedActivity().getFragmentManager(), OptinDialogHost.dialogTag(code));
		}

		/*
		 * バックグラウンドでの位置情報の許可を求めるダイアログ
		 */
		public Dialog createBackgroundLocationDialog() {
			// The layout and button ids are looked up by name at run time; the positive id must
			// resolve to a view in this layout.
			int resId = AppboxUtils.getResourceId(OptinDialogHost.getCachedActivity(), "appbox_marketing_background_location_dialog", "layout");
			LayoutInflater inflater = (LayoutInflater) OptinDialogHost.getCachedActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(resId, null);
			int id = AppboxUtils.getResourceId(OptinDialogHost.getCachedActivity(), "appbox_background_location_positive", "id");
			View positive = customView.findViewById(id);
			
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});
					OptinDialog.this.getDialog().dismiss();
					// The positive button requests background location from the system.
					OptinDialogHost.onBackgroundLocationConfirmed();
				}
			});
			
			id = AppboxUtils.getResourceId(OptinDialogHost.getCachedActivity(), "appbox_background_location_negative", "id");
			// The negative button is optional and is wired only when its id resolves to a non-zero
			// value.
			if (id != 0) {
				View negative = customView.findViewById(id);
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});
						OptinDialog.this.getDialog().dismiss();
						// The negative button skips the background request and finishes the
						// location flow as it stands.
						OptinDialogHost.handleLocationPermissionResult();
					}
				});
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(OptinDialogHost.getCachedActivity());
			alert.setView(customView);

			return alert.create();
		}
		
		public void showDialogIfAbsent(int code) {
			PLog.i("[DIALOG] showDialog(): requestCode="+code);
			FragmentManager fm = OptinDialogHost.getCachedActivity().getFragmentManager();
			Fragment f = fm.findFragmentByTag(OptinDialogHost.dialogTag(code));
			// An existing dialog under this code's tag means repeated host creation does not stack
			// dialogs.
			if (f != null) {
				return;
			}
			showDialog(code);
		}

		public Dialog createPushDialog() {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// The positive button enables push, and any other button disables it; both
					// paths record push opt-in and end transaction 1.
					boolean enabled = which == DialogInterface.BUTTON_POSITIVE;
					PrefsStore.setEnabled(OptinDialogHost.getCachedActivity(), enabled);
					AppboxUtils.startServiceWithAction(OptinDialogHost.getCachedActivity(), "jp.quavalor.appbox.marketing.sdk.action.SEND_USER_STATUS");
					PrefsStore.putBoolean(OptinDialogHost.getCachedActivity(), "appbox_optin_push", true);
					AppboxManager.checkStatus(OptinDialogHost.getCachedActivity());
					CallbackDispatcher.dispatchPushOptInEnded(OptinDialogHost.getCachedActivity());
					OptinDialogHost.dismissDialog(1);
				}
			};
			return new AlertDialog.Builder(OptinDialogHost.getCachedActivity())
				.setTitle(AppboxUtils.getResourceId(OptinDialogHost.getCachedActivity(), "appbox_init_push_title", "string"))
				.setMessage(AppboxUtils.getFormattedString(OptinDialogHost.getCachedActivity(), "appbox_init_push_message", new Object[]{AppboxUtils.getAppLabel(OptinDialogHost.getCachedActivity())}))
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(AppboxUtils.getStringResource(OptinDialogHost.getCachedActivity(), "appbox_init_dont_allow"), listener)
				.create();
		}

		public Dialog createSegmentDialog() {
			return new AlertDialog.Builder(OptinDialogHost.getCachedActivity())
				.setTitle(AppboxUtils.getResourceId(OptinDialogHost.getCachedActivity(), "appbox_init_segment_title", "string"))
				.setMessage(AppboxUtils.getFormattedString(OptinDialogHost.getCachedActivity(), "appbox_init_segment_message", new Object[]{AppboxUtils.getAppLabel(OptinDialogHost.getCachedActivity())}))
				.setCancelable(MetaDataReader.isMetaFlagEnabled(OptinDialogHost.getCachedActivity(), "APPBOX_OPTIN_CANCELABLE"))
				.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int whichButton) {
							// The positive button opens segment settings; both buttons end
							// transaction 4.
							AppboxMarketingUiUtils.showSegmentSettings(OptinDialogHost.getCachedActivity());
							OptinDialogHost.dismissDialog(4);
						}
					}
				)
				.setNegativeButton(AppboxUtils.getResourceId(OptinDialogHost.getCachedActivity(), "appbox_init_skip", "string"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int whichButton) {
							OptinDialogHost.dismissDialog(4);
						}
					}
				)
				.create();
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			PLog.i("[DIALOG] onAttach():DialogFragment");
		}

		// リクエストコードに応じたダイアログを生成する
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Codes without a builder here, such as 2, return null.
			int code = getArguments().getInt("dialog_request_code");
			PLog.i("[DIALOG] onCreateDialog():DialogFragment :"+code);
			if (code == 0) {
				return createAgreementDialog();
			}
			if (code == 1) {
				return createPushDialog();
			}
			if (code == 4) {
				return createSegmentDialog();
			}
			if (code == 3) {
				return createBackgroundLocationDialog();
			}
			return null;
		}
		
		@Override
		public void onDetach() {
			super.onDetach();
			PLog.i("[DIALOG] onDetach():DialogFragment");
		}
	}
}
