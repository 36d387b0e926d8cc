package app.tracking;

import android.content.Context;
import android.widget.Toast;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One Runnable for two jobs, chosen by taskType: 0 shows a toast, and any other value hands work
 * to a single-thread executor.
 */
public final class TaskRunnable implements Runnable {

    private final int taskType;

    private final Context context;

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                Toast toast = Toast.makeText(this.context, "ペアリングを終了しました。", Toast.LENGTH_SHORT);
                toast.show();
                break;
            default:
                Runnable task = new androidx.activity.DispatchRunnable(8, this.context);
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
