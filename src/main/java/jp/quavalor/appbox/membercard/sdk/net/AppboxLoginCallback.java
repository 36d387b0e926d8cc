package jp.quavalor.appbox.membercard.sdk.net;

/**
 * ログイン画面で成功/失敗した場合のコールバック
 */
public interface AppboxLoginCallback {

    /**
     * ログインに成功した場合の処理
     */
    void onSuccess();

    /**
     * ログインに失敗した場合の処理
     */
    void onFailed();
}
