package jp.quavalor.appbox.core.sdk.callback;

import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * 非同期処理結果を受け取るコールバック。
 */
public interface AppboxAsyncCallback<T> {

    /**
     * 非同期処理がエラーなく終了した際に呼ばれる
     * @param data 非同期処理結果
     */
    void onComplete(T data);

    /**
     * 非同期処理がエラーで終了した際に呼ばれる
     * @param error エラーオブジェクト
     */
    void onError(AppboxError error);

}
