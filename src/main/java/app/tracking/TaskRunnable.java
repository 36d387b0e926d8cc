package app.tracking;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.widget.Toast;

import e.p_2;

import sdk.compat.f_2;
import sdk.compat.i_2;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One Runnable for three jobs, chosen by taskType: 0 shows a toast, 1 syncs app locales, and any
 * other value hands work to a single-thread executor.
 */
public final class TaskRunnable implements Runnable {

    private final int taskType;

    private final Context context;

    @Override
    public final void run() {
        Context context1;
        String str;

        switch (this.taskType) {
            case 0:
                Context current = this.context;
                context1 = current;
                str = "ペアリングを終了しました。";
                boolean duration = false;
                // false maps to 0, which is Toast.LENGTH_SHORT.
                Toast toast = Toast.makeText(context1, (CharSequence) str, duration ? 1 : 0);
                toast.show();
                break;
            case 1:
                // 保存済みのアプリ言語設定をシステムへ同期する
                if (Build.VERSION.SDK_INT >= 33) {
                    p_2.a_2 localesExecutor = e.e_2.a;
                    ComponentName holderService = new ComponentName(this.context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // 1 is COMPONENT_ENABLED_STATE_ENABLED. Once the holder service has been
                    // enabled, later runs skip the sync.
                    if (this.context.getPackageManager().getComponentEnabledSetting(holderService) != 1) {
                        f_2 appLocales;
                        if (g0.a_2.a()) {
                            Object delegateLocaleManager = null;
                            // The locale service comes from the first delegate whose weak
                            // reference and context are both still alive. Cleared entries are
                            // skipped.
                            Iterator<WeakReference<e.e_2>> delegates = e.e_2.g.iterator();
                            while (delegates.hasNext()) {
                                e.e_2 delegate = delegates.next().get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context delegateContext = delegate.f();
                                if (delegateContext == null) {
                                    continue;
                                }
                                delegateLocaleManager = delegateContext.getSystemService("locale");
                                break;
                            }
                            if (delegateLocaleManager != null) {
                                LocaleList localeList = e.e_2.b_2.a(delegateLocaleManager);
                                appLocales = new f_2(new i_2(localeList));
                            } else {
                                appLocales = f_2.b;
                            }
                        } else {
                            appLocales = e.e_2.c;
                            if (appLocales == null) {
                                appLocales = f_2.b;
                            }
                        }
                        // Stored locales are pushed to the system only when it has no app locales
                        // yet, so a choice already made in system settings is kept.
                        if (appLocales.a.isEmpty()) {
                            String storedLocales = p_2.b(this.context);
                            Object localeManager = this.context.getSystemService("locale");
                            if (localeManager != null) {
                                e.e_2.b_2.b(localeManager, e.e_2.a_2.a(storedLocales));
                            }
                        }
                        // The arguments mean enabled and DONT_KILL_APP: the sync is marked done
                        // without restarting the app.
                        this.context.getPackageManager().setComponentEnabledSetting(holderService, 1, 1);
                    }
                }
                e.e_2.f_4 = true;
                break;
            default:
                Runnable task = ((Runnable) (new androidx.activity.d(8, this.context)));
                // With a core size of 0, a max of 1 and an unbounded queue, tasks run one at a
                // time and the thread ends when idle. Each call builds its own executor.
                ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                executor.execute(task);
        }

    }

    public TaskRunnable(Context context, int taskType) {
        this.taskType = taskType;
        this.context = context;
    }
}
