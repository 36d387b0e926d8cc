/*
 * Builds one IntentFilter from manifest metadata and registers a single new AppboxReceiver on the
 * application context. The Wi-Fi scan result action and the Bluetooth state action are added only
 * when their metadata flags are on. The install referrer action is added unconditionally. Each
 * call registers another receiver instance.
 */
package jp.quavalor.appbox.marketing.sdk.manager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

import jp.quavalor.appbox.marketing.sdk.AppboxReceiver;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.PLog;

/**
 * アプリボックスSDK のBroadcastReceiver 登録クラス<br/>
 * 動的に有効化するアクションを {@link AppboxReceiver} に登録します。
 */
public class AppboxBroadcastManager {

    /**
     * Wi-Fi のスキャン結果、Bluetooth の状態変化、インストールリファラーを受け取るレシーバーを登録します。
     *
     * @param app Application Object
     */
    public static void registerReceivers(Application app) {
        PLog.d("<BROADCAST_DBG> [AppboxBroadcastManager] onCreate()");

        // The filter always ends up with at least the install referrer action, so registration
        // never uses an empty filter.
        IntentFilter filter = new IntentFilter();

        if (MetaDataReader.isWifiEnabled(app)) {
            PLog.i("<BROADCAST_DBG> [AppboxBroadcastManager] Add filter: " + WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        }

        if (MetaDataReader.isIBeaconEnabled(app)) {
            PLog.i("<BROADCAST_DBG> [AppboxBroadcastManager] Add filter: " + BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }

        PLog.i("<BROADCAST_DBG> [AppboxBroadcastManager] Add filter: com.android.vending.INSTALL_REFERRER");
        filter.addAction("com.android.vending.INSTALL_REFERRER");

        // レシーバー登録
        final AppboxReceiver receiver = new AppboxReceiver();

        // From Android 13 (TIRAMISU), a runtime-registered receiver must declare an export flag.
        // RECEIVER_EXPORTED lets broadcasts sent from outside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        PLog.i("<BROADCAST_DBG> [AppboxBroadcastManager] Register receiver.");

    }
}
