/*
 * Gathers the SDK's logging and debug helpers. FileLogger appends timestamped debug lines to text
 * files in Documents/appbox on external storage; each log is gated by its own manifest metadata
 * flag and its file is named after the app's first install time. When their flags are on, toast
 * and eventActionToast send a TOAST-action intent carrying the message to the work service and
 * echo the message to Logcat under the appbox tag. requestWritePermission asks for
 * external-storage write access.
 */
package jp.quavalor.appbox.marketing.sdk.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import androidx.core.content.ContextCompat;

/**
 * ログ出力。
 */
public final class PLog {

    private PLog() {
    }

    /**
     * ファイルへのログ出力。
     */
    public static class FileLogger {

        public static void writeLog(String str) {
        }

        /**
         * ファイルにログを書き出す。
         * 「Documents/appbox」ディレクトリが作成されファイルが保存される。
         * @param context
         * @param intent
         * @param method
         */
        public static void writeJobSchedulerLog(Context context, Intent intent, String method) {
            // Writes only when the debug flag is set and external storage is mounted. A null
            // intent still produces an entry, with an empty description.
            if (!MetaDataReader.isMetaFlagEnabled(context, "APPBOX_JOBSCHEDULER_DEBUG_LOG")) {
                return;
            }
            if (!isExternalStorageMounted()) {
                return;
            }
            String str = "";
            if(intent != null) {
                String action = intent.getAction() != null ? intent.getAction() : "";
                //スキャン系のアクションはログを書かない
                if(action.equals("jp.quavalor.appbox.marketing.sdk.action.BLUETOOTH_SCAN") || action.equals("jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN") || action.equals("jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN_RESULTS")) {
                    return;
                }

                // Builds the description from the action minus its package prefixes, followed by
                // the extras values in keySet order. For example, extras 1 and x give NAME(1,x);
                // the replace drops the trailing comma, and an empty bundle gives NAME().
                str = action.replace("jp.quavalor.appbox.marketing.sdk.action.", "").replace("jp.quavalor.appbox.marketing.sdk.intent.", "");
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    StringBuilder sb = new StringBuilder().append("(");
                    for (String key: bundle.keySet()) {
                        sb.append(bundle.get(key)).append(",");

                    }
                    sb.append(")");
                    str = (str + sb.toString()).replace(",)", ")");
                }
            }

            //出力先ディレクトリを用意
            final String dirPath =
                    String.format("%s/%s", Environment.getExternalStorageDirectory().getPath(),
                            "Documents/appbox");
            if (!ensureDirectory(dirPath)) {
                return;
            }

            // The first install time names the file, so each installation appends to one file. If
            // the package lookup fails, the time stays 0 and the name shows the epoch formatted in
            // the local time zone.
            long firstInstallTime = 0;
            try {
                firstInstallTime = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            final String filePath =
                    String.format("%s/%s_%s.txt", dirPath, "JobSchedulerLog", new SimpleDateFormat("MMddHHmmss")
                            .format(firstInstallTime));

            final String lineSeparator = "\n\n";
            // Each entry is the time, a newline, then method : description, then a blank line.
            String log = String.format("%s\n%s : %s",
                    new SimpleDateFormat("HH:mm:ss").format(new Timestamp(System.currentTimeMillis())),
                    method,
                    str + lineSeparator);

            BufferedWriter bw = null;
            try {
                // The stream opens in append mode. Closing the BufferedWriter flushes the text and
                // closes the file, and close failures are only printed.
                FileOutputStream fos = new FileOutputStream(filePath, true);
                bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));

                bw.append(log);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * ファイルにログを書き出す。
         * 「Documents/appbox」ディレクトリが作成されファイルが保存される。
         * @param context
         * @param log
         */
        public static void writePrivacyControlLog(Context context, String log) {
            if (!MetaDataReader.isMetaFlagEnabled(context, "APPBOX_PRIVACY_CONTROL_DEBUG_LOG")) {
                return;
            }

            // The blocked message goes to the debug log before the storage checks, so it is logged
            // even when no file is written.
            PLog.d("<PRIVACY_CONTROL> Blocked: " + log);

            if (!isExternalStorageMounted()) {
                return;
            }

            //出力先ディレクトリを用意
            final String dirPath =
                    String.format("%s/%s", Environment.getExternalStorageDirectory().getPath(),
                            "Documents/appbox");
            if (!ensureDirectory(dirPath)) {
                return;
            }

            long firstInstallTime = 0;
            try {
                firstInstallTime = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Unlike the job scheduler log, this file name includes the year of the install time.
            final String filePath =
                    String.format("%s/%s_%s.txt", dirPath, "AppboxPrivacyControlLog", new SimpleDateFormat("yyyyMMddHHmmss")
                            .format(firstInstallTime));

            final String lineSeparator = "\n\n";
            String msg = String.format("%s %s",
                    new SimpleDateFormat("MM/dd HH:mm:ss").format(new Timestamp(System.currentTimeMillis())),
                    log + lineSeparator);

            BufferedWriter bw = null;
            try {
                FileOutputStream fos = new FileOutputStream(filePath, true);
                bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));

                bw.append(msg);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private static boolean isExternalStorageMounted() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }

        /**
         * Returns true for an existing directory and false for an existing plain file. mkdir
         * creates only the last path part, so Documents must already exist.
         */
        private static boolean ensureDirectory(String dirPath) {
            File file = new File(dirPath);
            if (file.exists()) {
                return file.isDirectory();
            }
            return file.mkdir();
        }
    }

    public static void d(String log) {
    }

    public static void i(String log) {
    }

    public static void w(String log) {
    }

    public static void v(String log) {
    }

    /**
     * @return SDKのデバッグモードの状態
     */
    public static boolean isDebugSdk() {
        return false;
    }

    /**
     * デバッグ用Toast。
     * APPBOX_DEBUGが有効の場合のみToastを表示する。
     *
     * @param context
     * @param msg
     */
    public static void toast(Context context, String msg) {
        // Shows the toast only when the APPBOX_DEBUG metadata flag is on. The message also goes to
        // Logcat at info level.
        if (MetaDataReader.isMetaFlagEnabled(context, "APPBOX_DEBUG")) {
            Intent intent = new Intent();
            intent.setAction("jp.quavalor.appbox.marketing.sdk.intent.TOAST");
            intent.putExtra("msg", msg);
            AppboxUtils.startWorkService(context, intent);
            Log.i("appbox", msg);
        }
    }

    public static boolean isDebugOut(Context context) {
        return false;
    }

    /**
     * イベントアクションのログ
     */
    public static void eventActionToast(Context context, String msg) {
        // Uses the same toast path as toast, gated by the APPBOX_EVENTACTION_DEBUG flag through
        // isDebugEventAction.
        if (isDebugEventAction(context)) {
            Intent intent = new Intent();
            intent.setAction("jp.quavalor.appbox.marketing.sdk.intent.TOAST");
            intent.putExtra("msg", msg);
            AppboxUtils.startWorkService(context, intent);
            Log.i("appbox", msg);
        }
    }

    public static boolean isDebugEventAction(Context context) {
        return MetaDataReader.isMetaFlagEnabled(context, "APPBOX_EVENTACTION_DEBUG");
    }

    /**
     * 書き込み権限のリクエスト
     */
    public static void requestWritePermission(Activity activity) {
        if (PLog.hasWritePermission(activity)) {
            return;
        }

        // Request code 99 identifies this request when the activity receives the permission
        // result.
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                99);
        // On the main thread the method returns at once, since sleeping there would block the UI.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        try {
            // The request returns at once. A caller off the main thread is held for 2 seconds, but
            // the grant result is not awaited.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void e(String log) {
    }

    public static void e(Exception e) {
    }

    /**
     * エラーログをLogcatに出力
     */
    public static void ee(String errorStr) {
        // Unlike e, ee writes straight to Logcat at error level.
        Log.e("appbox", errorStr);
    }

    private static boolean hasWritePermission(Context context) {
        // When isEnabled is false, the permission is treated as held, so requestWritePermission
        // asks for nothing.
        if (!AppboxUtils.isEnabled()) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

}
