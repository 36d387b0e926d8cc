package lambdas;

/**
 * The framework methods that call a listener lambda, as {class name, method name}. A stack frame
 * of one of them names the action of a lambda, and the view is then the lambda's last argument.
 */
public final class LambdaTargets {
    public static final String[][] targets = {
            {"android.view.View", "performClick"},
            {"android.view.View", "dispatchTouchEvent"},
    };
}
