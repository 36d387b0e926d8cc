/*
 * Runs an ApiListener's background work on an executor taken from the AppboxSdkState singleton:
 * the single-thread file I/O executor, so those jobs run one at a time in submit order, or the
 * six-thread network pool. Both doInBackground and onPostExecute run on that worker thread.
 */
package jp.quavalor.appbox.core.sdk.callback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.quavalor.appbox.core.sdk.common.AppboxSdkState;

/**
 * AsyncTaskに変わるタスク
 */
public class AppboxAsyncTask{

    /**
     * APIリクエストを実行するインターフェース
     */
    public interface ApiListener {
        String doInBackground();
        void onPostExecute(String value);
    }

    public final ApiListener listener;
    public class AsyncRunnable implements Runnable{
        @Override
        public void run() {
            String result = listener.doInBackground();
            // A null result skips onPostExecute, while an empty string is still delivered.
            if(result != null) {
                listener.onPostExecute(result);
            }
        }
    }

    /**
     * 非同期非同期処理モデルのコンストラクタ
     * @param listener ApiListener
     */
    public AppboxAsyncTask(ApiListener listener) {
        this.listener = listener;
    }

    /**
     * 非同期処理の実行
     * @param isFileIO ファイルIO処理かどうか
     */
    public void execute(boolean isFileIO) {
        AppboxSdkState state = AppboxSdkState.getInstance();
        ExecutorService executor;
        // Locking on the singleton stops two callers from each creating an executor.
        synchronized (state) {
        if(isFileIO) {
            if (state.ioExecutor == null) {
                state.ioExecutor = Executors.newSingleThreadExecutor();
            }
            executor = state.ioExecutor;
        }else{
            if (state.networkExecutor == null) {
                state.networkExecutor = Executors.newFixedThreadPool(6);
            }
            executor = state.networkExecutor;
        }
        }
        executor.submit(new AsyncRunnable());
    }
}
