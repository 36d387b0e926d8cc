/*
 * Runs an in-store check in stages. checkInstoreLocation checks location permission and asks the
 * fused location provider for one high-accuracy fix, and onLocationResult sends the coordinates to
 * the server through AppboxInstoreClient.check. InstoreCheckCallback and StoreDetailCallback then
 * continue, using this object's callback and instoreCheck fields. Each ending path in this chain
 * reports through callback and then calls reset, so callback must be set before
 * checkInstoreLocation runs.
 */
package jp.quavalor.appbox.store.sdk.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.Task;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.store.sdk.AppboxInstoreClient;
import jp.quavalor.appbox.store.sdk.model.AppboxInstoreCheck;
import jp.quavalor.appbox.store.sdk.model.AppboxInstoreResult;

/**
 * APPBOXの店舗サービスにおいて「店舗内かを取り出す」際に内部で利用するクラス。
 */
public final class InstoreLocationChecker {
	//! チェッククラスはシングルトンで利用する
	public static InstoreLocationChecker instance;

	//! 通信終了のコールバックを呼ぶクラス
	public AppboxAsyncCallback<AppboxInstoreResult> callback;

	//! 現在処理中かを表すフラグ
	public volatile boolean busy;

	//! 店舗のチェック結果
	public AppboxInstoreCheck instoreCheck;

	/**
	 * 現在位置を取得して店舗内の判定処理を開始する<br>
	 * @param context 処理に利用するContext
	 */
	@SuppressLint("MissingPermission")
	public final void checkInstoreLocation(final Context context) {
		// アプリが位置情報の許可をもっているか確認
		if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
			(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			// 位置情報の権限がなければ処理を終了する
			AppboxError error = new AppboxError(AppboxError.ErrorType.NoLocationPermission, null, "位置情報を取得するためのパーミッションがりません");
			// Either fine or coarse permission is enough to go on; only when both are missing does
			// the check stop here, reporting NoLocationPermission before any location request is
			// made.
			this.callback.onError(error);
			reset();
			return;
		}

		// 現在位置を取得する
		// The result arrives later in onLocationResult, so this method returns before any callback
		// is made.
		LocationServices.getFusedLocationProviderClient(context)
		.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, new NeverCancelledToken())
		.addOnCompleteListener(task -> onLocationResult(context, task));

		// 完了したかの判定は InstoreLocationChecker.onLocationResult で行う
	}

	// <summary>
	// 位置情報が返ってくるコールバック
	// </summary>
	private void onLocationResult(Context context, Task<Location> task) {
		// The null check also covers a task that succeeds without giving a location; that case and
		// a failed task both end with LocationRequestError.
		if (task.isSuccessful() && task.getResult() != null) {
			// タスクが成功したので値を取得する
			Location location = task.getResult();

			// 現在位置が店舗内かをサーバーに問い合わせる
			AppboxInstoreClient.check(context, location.getLatitude(), location.getLongitude(), new InstoreCheckCallback(this, context));
			// Returns without reset so that callback and state stay in place for
			// InstoreCheckCallback to finish the chain.
			return;
		}

		// 位置情報の取得が失敗した場合
		AppboxError error = new AppboxError(AppboxError.ErrorType.LocationRequestError, null, "位置情報を取得できませんでした");
		callback.onError(error);
		reset();
	}

	/**
	 * Gives getCurrentLocation a token that never asks for cancellation, so the request always
	 * runs to completion; any listener passed in is ignored and never called.
	 */
	public static final class NeverCancelledToken extends CancellationToken {
		@Override
		public final boolean isCancellationRequested() {
			return false;
		}

		@Override
		public final CancellationToken onCanceledRequested(OnTokenCanceledListener listener) {
			return this;
		}
	}

	// <summary>
	// データのリセット
	// </summary>
	public final void reset() {
		// Clears the state of one run and drops the caller's callback, so a new callback must be
		// set before the next check.
		instoreCheck = null;
		busy = false;
		callback = null;
	}
}
