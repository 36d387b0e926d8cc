/*
 * Base for the segment confirmation screen. After onPostCreate, it fetches the segment model on a
 * background task, keeps its segment list, and passes the model (null on error) to the abstract
 * onLoadSegments on the UI thread. onClickSend builds a selected-value map from the kept segments,
 * saves it in the background, and reports the outcome to onPostSend on the UI thread. The cancel
 * path logs an event and calls onPostCancel. Appear and disappear events are skipped across
 * configuration changes.
 */
package jp.quavalor.appbox.marketing.sdk.baseui;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncTask;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUtils;
import jp.quavalor.appbox.marketing.sdk.data.AppboxSegmentModel;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;

/**
 * @see AppboxMarketingUtils
 */
public abstract class AppboxBaseSegmentActivity extends AppboxActivity {

    /**
     * Static so that a recreated instance skips the appear event after a rotation.
     */
    private static int changingConfigs;
    /**
     * Written on the background thread before onLoadSegments is posted, so getSegments already
     * returns this list inside that callback.
     */
    private List<AppboxSegmentModel.Segment> segments;

    /* Activity lifecycle */

    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading starts in onPostCreate, after the subclass's onCreate has set up its views, so
        // onLoadSegments can fill them.
        loadSegments();
    }

    public void onPause() {
        super.onPause();

        // Zero means a real leave, not a recreation, so only then is the disappear event sent.
        changingConfigs = getChangingConfigurations();
        // 回転や言語変更などのコンフィグチェンジ以外の場合のみイベントを送信する
        if (changingConfigs == 0) {
            EventTracking.addEventTracking(this, "_segment.confirm.disappear", null);
        }
    }

    public void onResume() {
        super.onResume();
        // 回転や言語変更などのコンフィグチェンジ以外の場合のみイベントを送信する
        if (changingConfigs == 0) {
            EventTracking.addEventTracking(this, "_segment.confirm.appear", null);
        }
    }

    /* Capacity methods */

    public List<AppboxSegmentModel.Segment> getSegments() {
        // Returns the same list object the model holds, so a subclass's selection changes to those
        // segments are what onClickSend sends.
        return segments;
    }

    public void onClickSend() {
        EventTracking.addEventTracking(this, "_segment.confirm.send", null);
        // Needs segments to have been loaded first; the map reflects selections made on the stored
        // segment objects.
        AppboxSegmentModel model = new AppboxSegmentModel(segments);
        // The callback runs on the background thread, so each result is moved to the UI thread
        // before onPostSend.
        saveSegments(getApplicationContext(), model.createSelectedValueMap(), new AppboxAsyncCallback<Boolean>() {
            @Override
            public void onComplete(final Boolean result) {
                AppboxCoreUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // result is the value returned by AppboxMarketingUtils.setSegments; the
                        // error path passes false.
                        onPostSend(result);
                    }
                });
            }

            @Override
            public void onError(AppboxError error) {
                AppboxCoreUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostSend(false);
                    }
                });
            }
        });
    }

    public void onPostSend(boolean result) {
        // override if you need
    }

    public void onClickCancel() {
        EventTracking.addEventTracking(this, "_segment.confirm.cancel", null);
        // The cancel event is logged before the subclass hook runs.
        onPostCancel();
    }

    public void onPostCancel() {
        // override if you need
    }

    /**
     * Receives null when loading reports an error, so implementations must handle a missing model.
     */
    public abstract void onLoadSegments(AppboxSegmentModel model);

    /* inner methods */

    private void loadSegments() {
        fetchSegments(getApplicationContext(), new AppboxAsyncCallback<AppboxSegmentModel>() {
            @Override
            public void onComplete(final AppboxSegmentModel model) {
                // Reads model.segments directly, so this path needs a non-null model.
                segments = model.segments;
                AppboxCoreUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoadSegments(model);
                    }
                });
            }

            @Override
            public void onError(AppboxError error) {
                AppboxCoreUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoadSegments(null);
                    }
                });
            }
        });
    }

    private void saveSegments(final Context context, final HashMap<String, String[]> selectedValueMap, final AppboxAsyncCallback<Boolean> callback) {
        new AppboxAsyncTask(new AppboxAsyncTask.ApiListener() {
            @Override
            public String doInBackground() {
                // The callback is called inside doInBackground, on the worker thread, and not from
                // onPostExecute.
                callback.onComplete(AppboxMarketingUtils.setSegments(context, selectedValueMap));
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                // pass
            }
        }).execute(true);
    }

    private void fetchSegments(final Context context, final AppboxAsyncCallback<AppboxSegmentModel> callback) {
        new AppboxAsyncTask(new AppboxAsyncTask.ApiListener() {
            @Override
            public String doInBackground() {
                // As with saving, the result goes straight to the callback from the worker thread,
                // and onPostExecute does nothing.
                callback.onComplete(AppboxMarketingUtils.getSegmentsAsModel(context));
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                // pass
            }
        }).execute(true);
    }

}
