package jp.co.ma_go.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric runner for tests against the stand-in API server (stubs/server): the server's classes (package
 * stubserver) are left to the JVM's own class loader, so every sandbox talks to the one server of the JVM.
 */
public class StubServerTestRunner extends RobolectricTestRunner {

    public StubServerTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver.")
                .build();
    }

    private static final String[][] PROCESS_STATICS = {
            {"jp.quavalor.appbox.core.sdk.common.AppboxPrefsHelper", "editor"},
            {"jp.quavalor.appbox.core.sdk.repository.AppboxCategoryRepository", "INSTANCE"},
            {"jp.quavalor.appbox.marketing.sdk.common.PrefsStore", "prefs"},
            {"jp.quavalor.appbox.marketing.sdk.common.PrefsStore", "editor"},
            {"jp.quavalor.appbox.marketing.sdk.common.MetaDataReader", "metaDataCache"},
            {"jp.quavalor.appbox.marketing.sdk.common.ActivityLifecycleTracker", "instance"},
            {"jp.quavalor.appbox.marketing.sdk.common.CommonDatabase", "instance"},
            {"jp.quavalor.appbox.marketing.sdk.event.EventDbHelper", "instance"},
            {"jp.quavalor.appbox.marketing.sdk.event.ConditionDbHelper", "instance"},
            {"jp.quavalor.appbox.marketing.sdk.device.TriggerDatabase", "instance"},
            {"jp.quavalor.appbox.marketing.sdk.manager.AppboxNotificationManager", "notificationManager"},
            {"jp.quavalor.appbox.store.sdk.module.InstoreLocationChecker", "instance"},
            {"com.google.android.material.snackbar.SnackbarManager", "snackbarManager"},
    };

    /**
     * Before each test's Application is made, the SDK statics that belong to one process are dropped, as a new
     * process starts without them: the shared SharedPreferences and editors (else they read and write an earlier
     * test's preferences), the manifest's meta-data cache, the category cache (else it keeps an earlier seed's
     * lists), the activity tracker (else the SDK is not initialized on the first activity), the databases and the
     * notification manager of the earlier Application, the in-store checker and Material's snackbar queue (else an
     * earlier test's snackbar, whose timeout left with that test's looper, holds back every later one). The SDK's
     * executors of the earlier test are stopped and dropped, so none of its requests reaches the server during
     * this test.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        Class<?> sdkState = loader.loadClass("jp.quavalor.appbox.core.sdk.common.AppboxSdkState");
        Field state = sdkState.getDeclaredField("instance");
        state.setAccessible(true);
        if (state.get(null) != null) {
            for (String name : new String[] {"ioExecutor", "networkExecutor"}) {
                ExecutorService executor = (ExecutorService) sdkState.getField(name).get(state.get(null));
                if (executor == null) continue;
                executor.shutdownNow();
                executor.awaitTermination(5, TimeUnit.SECONDS);
            }
            state.set(null, null);
        }
        for (String[] field : PROCESS_STATICS) {
            Field f = loader.loadClass(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
