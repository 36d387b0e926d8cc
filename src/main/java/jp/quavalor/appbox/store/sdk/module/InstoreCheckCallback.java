/*
 * Handles the in-store check response as the middle step of InstoreLocationChecker's chain,
 * sharing state only through the checker's fields. A negative check or a failed request ends the
 * chain, and a positive one saves the check and requests that store's details.
 */
package jp.quavalor.appbox.store.sdk.module;

import android.content.Context;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.store.sdk.AppboxStoreClient;
import jp.quavalor.appbox.store.sdk.model.AppboxInstoreCheckResponse;
import jp.quavalor.appbox.store.sdk.model.AppboxInstoreResult;

/**
 * 現在位置に応じて呼び出される{@link jp.quavalor.appbox.store.sdk.net.InstoreCheckRequest}のコールバッククラス
 */
public final class InstoreCheckCallback implements AppboxAsyncCallback {
	public final InstoreLocationChecker checker;
	public final Context context;

	public InstoreCheckCallback(InstoreLocationChecker checker, Context context) {
		this.checker = checker;
		this.context = context;
	}

	@Override
	public final void onComplete(Object result) {
		AppboxInstoreCheckResponse response = (AppboxInstoreCheckResponse) result;
		// Outside a store, the result carries the check with a null store name and false. reset
		// runs only after the callback because reset sets checker.callback to null.
		if (!response.appboxInstoreCheck.isInStore) {
			// 店舗内ではないので abort
			// instoreCheckを渡すがその中身で店舗内判定がNGだったことが判断可能
			checker.callback.onComplete(new AppboxInstoreResult(response.appboxInstoreCheck, null, false));
			checker.reset();
			return;
		}
		// Saved on the checker so that StoreDetailCallback can put it into the final result.
		checker.instoreCheck = response.appboxInstoreCheck;
		AppboxStoreClient.getStoreDetail(context, checker.instoreCheck.storeId, new StoreDetailCallback(checker, context));
	}

	@Override
	public final void onError(AppboxError error) {
		// Forwarded before reset, which clears checker.callback.
		checker.callback.onError(error);
		checker.reset();
	}
}
