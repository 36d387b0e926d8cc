package jp.co.ma_go.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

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

    /**
     * Before each test's Application is made, the SDK statics that belong to one process are dropped, as a new
     * process starts without them: the shared SharedPreferences and editors (else they read and write an earlier
     * test's preferences), the category cache (else it keeps an earlier seed's lists) and the activity tracker (else
     * the SDK is not initialized on the first activity).
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        loader.loadClass("jp.quavalor.appbox.core.sdk.common.AppboxPrefsHelper").getField("editor").set(null, null);
        Field categories = loader.loadClass("jp.quavalor.appbox.core.sdk.repository.AppboxCategoryRepository").getDeclaredField("INSTANCE");
        categories.setAccessible(true);
        categories.set(null, null);
        for (String name : new String[] {"prefs", "editor"}) {
            Field field = loader.loadClass("jp.quavalor.appbox.marketing.sdk.common.PrefsStore").getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field tracker = loader.loadClass("jp.quavalor.appbox.marketing.sdk.common.ActivityLifecycleTracker").getDeclaredField("instance");
        tracker.setAccessible(true);
        tracker.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
