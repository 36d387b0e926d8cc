/*
 * Base for the message list screen. On creation it asks AppboxQueryManager whether listBaseUi has
 * a value and passes the answer to onInitialized on the UI thread. While the screen is resumed, a
 * receiver listens for the UPDATE broadcast; each broadcast runs the same query and then calls
 * onMessageUpdated. onPause unregisters that receiver. Appear and disappear events are sent only
 * when the pause or resume does not come from a configuration change.
 */
package jp.quavalor.appbox.marketing.sdk.baseui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxQueryManager;

public class AppboxBaseInfoListActivity extends AppboxActivity {

    // 変更を適用するIntentのaction
    public static final String UPDATE = "jp.quavalor.appbox.marketing.sdk.intent.UPDATE_LIST";
    /**
     * Exists only between onResume and onPause; it is null at all other times.
     */
    private BroadcastReceiver updateReceiver;
    /**
     * Static so the value saved in onPause by an instance destroyed for rotation is still visible
     * in onResume of the recreated instance. That lets both the disappear and the appear event be
     * skipped; the field starts at 0, so the first resume does send appear.
     */
    private static int changingConfigs;

    /* lifecycle */

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup is asynchronous, so subclasses must build the list in onInitialized rather
        // than assuming data is ready right after onCreate.
        AppboxQueryManager.hasValueAsync(this, "listBaseUi", new AppboxAsyncCallback<Boolean>() {
            @Override
            public void onComplete(final Boolean result) {
                AppboxCoreUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInitialized(result);
                    }
                });
            }

            @Override
            public void onError(AppboxError error) {
                AppboxCoreUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed lookup is reported as false, so onInitialized is called on both
                        // the success and the error path.
                        onInitialized(false);
                    }
                });
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();

        // getChangingConfigurations is nonzero only when the pause is part of a
        // configuration-change recreation.
        changingConfigs = getChangingConfigurations();
        // 回転や言語変更などのコンフィグチェンジ以外の場合のみイベントを送信する
        if (changingConfigs == 0) {
            EventTracking.addEventTracking(this, "_S.list.disappear", null);
        }

        // 情報の更新通知を受け取らないようにする
        if (updateReceiver != null) {
            // Unregistering here, paired with registering in onResume, keeps exactly one
            // registration per resumed period.
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    public void onResume() {
        super.onResume();
        // 回転や言語変更などのコンフィグチェンジ以外の場合のみイベントを送信する
        if (changingConfigs == 0) {
            EventTracking.addEventTracking(this, "_S.list.appear", null);
        }

        // 情報の更新通知を受け取るようにする
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent it) {
                // Each broadcast runs the query again; onError ignores failures, so a failed
                // refresh never reaches onMessageUpdated.
                AppboxQueryManager.hasValueAsync(AppboxBaseInfoListActivity.this, "listBaseUi", new AppboxAsyncCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        // The Boolean result is ignored, so onMessageUpdated runs whenever the
                        // query completes, whether it returns true or false.
                        AppboxCoreUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onMessageUpdated();
                            }
                        });
                    }

                    @Override
                    public void onError(AppboxError error) {
                        // pass
                    }
                });
            }
        };

        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateReceiver, new IntentFilter(UPDATE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, new IntentFilter(UPDATE));
        }
    }

    /* Capacity methods */

    public void onInitialized(boolean hasFlg) {
        // override
    }

    /**
     * Called on the UI thread after each UPDATE broadcast while the screen is resumed.
     */
    public void onMessageUpdated() {
        // override if you need
    }
}
