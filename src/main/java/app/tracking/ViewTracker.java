/*
 * Turns lifecycle calls and view interactions into tracking records and dispatches each record two
 * ways. captureEvent builds an ActionInfo from a view and from the activity held by the shared
 * ActivityTracker, then hands it to sendEvent. The record holds the view's path up the hierarchy,
 * its first text, and a screenshot when a token is set. sendEvent uploads an operation log through
 * AppboxClient while NoCodeTrackingState holds a token, and separately reports a marketing event
 * when the downloaded event list has a matching entry. findTargetView picks the interacted view
 * out of an intercepted callback's arguments.
 */
package app.tracking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxEvent;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxEventDataValue;

import app.api.OperationBatch;
import app.api.OperationItem;
import app.api.OperationLogRequest;
import lambdas.LambdaTargets;
import tracking.NoCodeTrackingState;

public final class ViewTracker {
    public ViewTracker() {
        super();
    }

    /**
     * The tag is "declaring class#method" of the intercepted callback, and args are that call's
     * arguments. For item clicks the view is the second argument, as in onItemClick(parent, view,
     * position, id). For tab selection it is the tab's custom view, or the tab's own view when
     * none is set.
     */
    public static View findTargetView(String tag, Object[] args) {
        View viewOrNull;
        switch (tag) {
            case "android.widget.AdapterView$OnItemClickListener#onItemClick":
            case "android.app.ListActivity#onListItemClick": {
                // onItemClick, onListItemClick
                viewOrNull = (View) args[1];
                break;
            }

            case "com.google.android.material.tabs.TabLayout$OnTabSelectedListener#onTabSelected":
            case "android.support.design.widget.TabLayout$OnTabSelectedListener#onTabSelected": {
                // onTabSelected
                TabLayout.Tab tab = (TabLayout.Tab) args[0];
                View custom = tab.getCustomView();
                if (custom != null) {
                    viewOrNull = custom;
                } else {
                    viewOrNull = tab.view;
                }
                break;
            }

            default: {
                // In this branch args must hold at least one element, because args[0] is read
                // whenever the first two LambdaTargets pairs give no View.
                String[][] pairs = LambdaTargets.targets;
                // Only the first two target entries are checked, so the array must hold at
                // least two pairs. For these the view is the last argument.
                for (int i = 0; i < 2; i++) {
                    if (String.format("%s#%s", pairs[i][0], pairs[i][1]).equals(tag)) {
                        Object o = args[args.length - 1];
                        if (o != null && o instanceof View) {
                            return (View) o;
                        }
                    }
                }
                // Fallback for any other tag, and for a matched tag whose last argument is not a
                // View: the first argument if it is a View, otherwise null.
                Object o = args[0];
                if (o != null && o instanceof View) {
                    viewOrNull = (View) o;
                } else {
                    viewOrNull = null;
                }
            }
        }
        return viewOrNull;
    }


    /**
     * A null context returns before both the upload and the event match. With a token, one batch
     * holding a single OperationItem is sent. The match against the event list then runs whether
     * or not a token is set.
     */
    public static void sendEvent(Context context, ActionInfo info) {
        info.toString();
        if (context == null) {
            return;
        }
        if (NoCodeTrackingState.getInstance().token != null) {
            // ログデータ送信API
            // 共通を処理
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            String timestamp = dateFormat.format(new Date());
            OperationBatch logData = new OperationBatch();
            logData.timestamp = timestamp;
            logData.token = NoCodeTrackingState.getInstance().token;
            logData.platform = "android";

            // 結果格納用インスタンス生成
            ArrayList<OperationItem> mainObjectList = new ArrayList<>();

            // メイン処理
            OperationItem itemData = new OperationItem();
            itemData.timestamp = timestamp;
            itemData.action = info.action;
            itemData.viewController = info.activityName;
            itemData.view = info.viewName;
            itemData.objectId = info.objectId;
            itemData.targetText = info.targetText;
            // Only the six-argument constructor and setValues give a record a screenshot. PNG
            // ignores the quality of 100, and NO_WRAP keeps the Base64 text on one line.
            if (info.screenshot != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                info.screenshot.compress(Bitmap.CompressFormat.PNG, 100, baos);
                String base64Image = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                itemData.image = base64Image;
            }
            // 作成したデータを配列に追加
            mainObjectList.add(itemData);
            // 配列をセット
            logData.operations = mainObjectList;
            // オペレーションログ送信
            OperationLogCallback callback = new OperationLogCallback(context);
            // On failure OperationLogCallback clears the token, so later calls skip this whole
            // block.
            AppboxClient.execute(new OperationLogRequest(context, logData), callback);
        }

        if (NoCodeTrackingState.getInstance().events == null) {
            return;
        }
        AppboxEvent targetEvent = null;
        for (AppboxEvent appboxEvent : NoCodeTrackingState.getInstance().events) {
            // The first event whose five fields all match wins. equalsOrEmpty lets an empty
            // definition field match a null record field, but null on both sides fails. For
            // example, an event with view "" matches a lifecycle record whose viewName is null,
            // while one with view "Button" does not.
            if (equalsOrEmpty(appboxEvent.view, info.viewName) &&
                    equalsOrEmpty(appboxEvent.view_controller, info.activityName) &&
                    equalsOrEmpty(appboxEvent.action, info.action) &&
                    equalsOrEmpty(appboxEvent.object_id, info.objectId) &&
                    equalsOrEmpty(appboxEvent.target_text, info.targetText)) {
                targetEvent = appboxEvent;
                break;
            }
        }
        if (targetEvent == null) {
            return;
        }

        // SDKへ送るイベント項目を作成
        ArrayList<AppboxEventItem> eventItems = new ArrayList<>();
        // The event id always goes first under the key nocode_id, followed by the definition's
        // key/value pairs in their list order.
        eventItems.add(new AppboxEventItem("nocode_id", String.valueOf(targetEvent.id)));
        if (targetEvent.values != null) {
            for (AppboxEventDataValue value : targetEvent.values) {
                eventItems.add(new AppboxEventItem(value.key, value.value));
            }
        }
        AppboxMarketing.trackEvent(context, targetEvent.name, eventItems);
    }

    /**
     * Builds the view path from leaf to root. Each view adds its simple class name, then "-index."
     * for its position among its parent's children. The root adds its parent's class name with no
     * separator. Example: a TextView at index 2 of a LinearLayout at index 0 of a root FrameLayout
     * gives "TextView-2.LinearLayout-0.FrameLayout" followed by that parent class name.
     */
    public static void captureEvent(String action, View view, Object[] args) {
        StringBuilder viewPathBuilder = new StringBuilder();
        String viewPath = null;
        String viewText = null;

        // For an AdapterView with at least three arguments, args[2] must be an Integer position,
        // and position 5 prefixes "Item-5.". args may be null only when the view is not an
        // AdapterView.
        if (view instanceof AdapterView && args.length > 2) {
            int pos = (int) args[2];
            viewPathBuilder.append("Item-");
            viewPathBuilder.append(pos);
            viewPathBuilder.append(".");
        }

        // Viewの階層パスを求める
        View currentView = view;
        while (currentView != null) {
            viewPathBuilder.append(currentView.getClass().getSimpleName());

            ViewParent vp = currentView.getParent();
            if (vp instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) vp).getChildCount(); i++) {
                    if (((ViewGroup) vp).getChildAt(i).equals(currentView)) {
                        viewPathBuilder.append("-");
                        viewPathBuilder.append(i);
                        viewPathBuilder.append(".");
                    }
                }
            }

            if (vp instanceof View) {
                currentView = (View) vp;
            } else {
                // A null parent, as for a detached view, ends the loop with nothing appended.
                if (vp instanceof ViewParent) {
                    viewPathBuilder.append(vp.getClass().getSimpleName());
                }
                currentView = null;
            }
        }
        viewPath = viewPathBuilder.toString();
        // Activityを取得
        Activity activity = null;

        // ViewのText情報を求める
        viewText = findViewText(view, args);
        Bitmap bitmap = null;
        // The screenshot is taken only when a token is set, because sendEvent uploads it only
        // then. It is read from the drawing cache while caching is enabled. A null cache or a
        // caught exception leaves it null.
        if (NoCodeTrackingState.getInstance().token != null) {
            // スクリーンショットを貼付
            view.setDrawingCacheEnabled(true);

            try {
                Bitmap bitmapOrig = view.getDrawingCache();
                if (bitmapOrig == null) {
                    bitmap = null;
                } else {
                    bitmap = Bitmap.createBitmap(bitmapOrig);
                }
            } catch (NullPointerException | IllegalArgumentException e) {
                e.getMessage();
                bitmap = null;
            }
            view.setDrawingCacheEnabled(false); // 次回のためにキャッシュ無効に戻す
        }

        Context context = view.getContext();

        // currentActivity is null from an activity pause until the next create or resume, and the
        // weak reference can also yield null. Either way activityName stays null.
        if (NoCodeTrackingState.getInstance().activityTracker.currentActivity != null) {
            activity = NoCodeTrackingState.getInstance().activityTracker.currentActivity.get();
        }

        // The view path becomes objectId and the found text becomes targetText; sendEvent compares
        // both fields against the event definitions.
        ActionInfo info = new ActionInfo(action, activity, view, viewPath, viewText, bitmap);
        sendEvent(context, info);
    }

    /**
     * Depth-first search for the first non-null text. For an AdapterView it looks at the child
     * showing adapter position args[2]; for other groups, children in order; for a TextView, its own text. An empty
     * text returns "" and ends the search.
     */
    public static String findViewText(View view, Object[] args) {
        String viewText = null;
        if (view instanceof AdapterView && args != null && args.length > 2) {
            AdapterView adapterView = (AdapterView) view;
            int pos = (int) args[2];
            // Adapter positions become child indices by subtracting the first visible position, so
            // position 12 with 10 first visible reads child 2. For an off-screen position
            // getChildAt returns null, the recursive call matches no branch, and null is returned
            // without searching the other children.
            viewText = findViewText(adapterView.getChildAt(pos - adapterView.getFirstVisiblePosition()), null);
            if (viewText != null) {
                return viewText;
            }
        } else if (view instanceof ViewGroup) {
            // AdapterView is tested first because it is also a ViewGroup. With null or short args
            // it is searched here as an ordinary group.
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                viewText = findViewText(viewGroup.getChildAt(i), null);
                if (viewText != null) {
                    return viewText;
                }
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText() != null) {
                viewText = textView.getText().toString();
                if (viewText != null) {
                    return viewText;
                }
            }
        }

        return null;
    }

    /**
     * Treats null as equal only to the empty string. (null, "") and ("", null) are true, (null,
     * null) is false, and two non-null values fall back to equals.
     */
    public static boolean equalsOrEmpty(String str1, String str2) {
        if (str1 == null || str2 == null) {
            if (str1 == null) {
                return "".equals(str2);
            } else if (str2 == null) {
                return "".equals(str1);
            } else {
                return false;
            }
        }
        return str1.equals(str2);
    }

    /**
     * Plain record of one tracked action; all fields are public and null when unknown. Lifecycle
     * records carry only the action, the activity name and, for fragments, viewName.
     */
    public static final class ActionInfo {
        public String action;
        public String activityName;
        public String viewName;
        public String objectId;
        public String targetText;
        public Bitmap screenshot;

        public ActionInfo(Activity activity, String action) {
            String localClassName = null;
            if (activity != null) {
                localClassName = activity.getClass().getSimpleName();
            }
            this.activityName = localClassName;
            this.viewName = null;
            this.action = action;
            this.objectId = null;
            this.targetText = null;
            this.screenshot = null;
        }

        public ActionInfo(Fragment fragment) {
            // fragment.getActivity() can be null for a detached fragment, which leaves
            // activityName null.
            this(fragment.getActivity(), "onFragmentResumed");
            this.viewName = fragment.getClass().getSimpleName();
        }

        public ActionInfo(String action, Activity activity, View view, String objectId,
                   String targetText, Bitmap bitmap) {
            this.action = action;
            if (activity != null) {
                this.activityName = activity.getClass().getSimpleName();
            }
            if (view != null) {
                this.viewName = view.getClass().getSimpleName();
            }

            this.objectId = objectId;
            this.targetText = targetText;
            this.screenshot = bitmap;
        }

        // 全項目を設定し直す
        public final void setValues(String action, Activity activity, View view, String objectId,
                                    String targetText, Bitmap bitmap) {
            this.action = action;
            this.activityName = activity != null ? activity.getClass().getSimpleName() : null;
            this.viewName = view != null ? view.getClass().getSimpleName() : null;
            this.objectId = objectId;
            this.targetText = targetText;
            this.screenshot = bitmap;
        }

        @Override
        public final String toString() {
            // Null fields are left out except action, which StringBuilder prints as "null".
            // Example: "[action] onActivityResumed,[activity] MainActivity".
            StringBuilder builder = new StringBuilder();
            builder.append("[action] ");
            builder.append(this.action);
            if (this.activityName != null) {
                builder.append(",[activity] ");
                builder.append(this.activityName);
            }

            if (this.viewName != null) {
                builder.append(",[view] ");
                builder.append(this.viewName);
            }

            if (this.objectId != null) {
                builder.append(",[objectId] ");
                builder.append(this.objectId);
            }

            if (this.targetText != null) {
                builder.append(",[text] ");
                builder.append(this.targetText);
            }

            return builder.toString();
        }
    }
}
