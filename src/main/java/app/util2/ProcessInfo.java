/*
 * Returns the current process name, read once from /proc/<pid>/cmdline and cached in static
 * fields. The pid is taken from Process.myPid() while it is still 0, and a failed read caches
 * null, so the next call tries again.
 */
package app.util2;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.IOUtils;

public final class ProcessInfo {
    public static int pid = 0;
    public static @Nullable String processName;

    public static String getProcessName() {
        if (processName == null) {
            String pName = null;
            int id = pid;
            if (id == 0) {
                id = pid = android.os.Process.myPid();
            }
            if (id > 0) {
                BufferedReader reader = null;
                try {
                    // cmdline ファイルは、実行中のプロセスのフルパス名を含む。
                    // パス名は null で終了しているため、末尾の空白を除去する。
                    String filename = "/proc/" + id + "/cmdline";
                    // Disk reads are allowed only while the file is opened; the previous thread
                    // policy is restored even if opening throws, and readLine runs under the
                    // restored policy.
                    StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskReads();
                    try {
                        final FileReader fr = new FileReader(filename);
                        reader = new BufferedReader(fr);
                    } finally {
                        StrictMode.setThreadPolicy(savedPolicy);
                    }
                    String line = reader.readLine();
                    // readLine returns null on an empty file, and checkNotNull then throws
                    // NullPointerException, which the IOException catch does not handle, though
                    // the reader is still closed.
                    Preconditions.checkNotNull(line);
                    pName = line.trim();
                } catch (IOException e) {
                    // ignore
                } finally {
                    IOUtils.closeQuietly(reader);
                }
            }
            processName = pName;
        }
        return processName;
    }
}
