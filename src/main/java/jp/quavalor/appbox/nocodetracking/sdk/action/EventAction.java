/*
 * Records a UI event by asking ViewTracker for the target view of an action name and its
 * arguments, and captures the event only if a view is found. setLambdaAction first derives the
 * action name from the current call stack and gives up if no frame matches. Index, cast and
 * null-pointer errors from lookup or capture are caught and dropped, so a failed capture never
 * reaches the caller.
 */
package jp.quavalor.appbox.nocodetracking.sdk.action;

import app.tracking.ViewTracker;

import android.view.View;

import lambdas.LambdaTargets;

public final class EventAction {
    public static void setAction(String action, Object[] args) {
        try {
            View targetView = ViewTracker.findTargetView(action, args);
            if (targetView != null) {
                ViewTracker.captureEvent(action, targetView, args);
            }
        } catch (ArrayIndexOutOfBoundsException | ClassCastException | NullPointerException e) {
            e.getMessage();
        }
    }

    public static void setLambdaAction(Object[] args) {
        String action = null;
        // Find the first stack frame that matches a known lambda target (class name, method name)
        for (StackTraceElement stackTraceElement : new Throwable().getStackTrace()) {
            String[][] targets = LambdaTargets.targets;
            boolean matched = false;
            // Only the first two entries of LambdaTargets.targets are compared, each holding a
            // class name at index 0 and a method name at index 1.
            for (int i = 0; i < 2; i++) {
                String[] target = targets[i];
                if (stackTraceElement.getClassName().equals(target[0]) && stackTraceElement.getMethodName().equals(target[1])) {
                    matched = true;
                    break;
                }
            }
            if (matched) {
                // Frames are walked innermost first, so the first match wins; for example, class
                // a.B and method c give the action "a.B#c".
                action = String.format("%s#%s", stackTraceElement.getClassName(), stackTraceElement.getMethodName());
                break;
            }
        }
        if (action == null) {
            return;
        }
        try {
            View targetView = ViewTracker.findTargetView(action, args);
            if (targetView != null) {
                ViewTracker.captureEvent(action, targetView, args);
            }
        } catch (ArrayIndexOutOfBoundsException | ClassCastException | NullPointerException e) {
            e.getMessage();
        }
    }
}
