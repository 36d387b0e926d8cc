/*
 * Finishes the in-store check chain once the store detail arrives. It decides whether the store
 * was visited today by comparing today's date with the date that StoreLastTimeUtil stored for the
 * store ID. It then sends the saved check, the store name and that flag through the checker and
 * resets it.
 */
package jp.quavalor.appbox.store.sdk.module;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.store.sdk.manager.StoreLastTimeUtil;
import jp.quavalor.appbox.store.sdk.model.AppboxInstoreResult;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetail;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetailResponse;

/**
 * 店舗IDに応じて呼び出される{@link jp.quavalor.appbox.store.sdk.net.StoreDetailRequest}のコールバッククラス
 */
public final class StoreDetailCallback implements AppboxAsyncCallback {
	public final InstoreLocationChecker checker;
	public final Context context;

	public StoreDetailCallback(InstoreLocationChecker checker, Context context) {
		this.checker = checker;
		this.context = context;
	}

	@Override
	public final void onComplete(Object result) {
		AppboxStoreDetailResponse response = (AppboxStoreDetailResponse) result;
		AppboxStoreDetail storeDetail = response.appboxStoreDetail;

		// 本日の日付と保存されている店舗ごとの日付を比較する
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		// Stored dates are looked up with the store ID as a string key, so store 12 is looked up
		// under "12".
		String lastDate = (String) StoreLastTimeUtil.loadLastTimes(context).get(String.valueOf(storeDetail.storeId));
		// A store with no saved date counts as not visited today.
		boolean visitedToday = lastDate == null ? false : lastDate.equals(today);

		checker.callback.onComplete(new AppboxInstoreResult(
			checker.instoreCheck,
			storeDetail.storeName,
			visitedToday));
		checker.reset();
	}

	@Override
	public final void onError(AppboxError error) {
		checker.callback.onError(error);
		checker.reset();
	}
}
