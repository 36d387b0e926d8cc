/*
 * Process-wide singleton holding the SDK's app ID, endpoint and callback class name, plus the two
 * executors that AppboxAsyncTask submits work to.
 */
package jp.quavalor.appbox.core.sdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDKの状態オブジェクト。
 * SDKの状態、実際に非同期処理をするExecutorServiceなどを保持
 */
public final class AppboxSdkState {

    // SDK URL, AppID
    public String appId;
    public String endpoint;

    // 非同期処理保持用
    public ExecutorService ioExecutor;
    public ExecutorService networkExecutor;

    // Callbackのクラス名を保持
    public String callbackClassName;

    // シングルトン
    public static AppboxSdkState instance;

    /**
     * @return 唯一のインスタンス
     */
    public static AppboxSdkState getInstance() {
        if (instance == null) {
            instance = new AppboxSdkState();
        }
        return instance;
    }

    public AppboxSdkState() {
        // Both executors are created when the instance is constructed, one thread for file I/O and
        // six for network requests, so execute finds them already set.
        if (ioExecutor == null) {
            ioExecutor = Executors.newSingleThreadExecutor();
        }
        if (networkExecutor == null) {
            networkExecutor = Executors.newFixedThreadPool(6);
        }
    }

    /**
     * @return エンドポイント
     */
    public final String getEndpoint() {
        return endpoint;
    }

}
