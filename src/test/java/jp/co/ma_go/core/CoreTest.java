package jp.co.ma_go.core;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogCategoryClient;
import jp.quavalor.appbox.content.sdk.AppboxContentCategoryClient;
import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.AppboxSdkState;
import jp.quavalor.appbox.core.sdk.common.AppboxUserIdDispatcher;
import jp.quavalor.appbox.core.sdk.model.AppboxCategory;
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.core.sdk.net.CategoryListApiRequest;
import jp.quavalor.appbox.marketing.sdk.AppboxReceiver;
import jp.quavalor.ibox.sample.AppboxCallback;
import jp.quavalor.ibox.sample.MainApplication;
import tracking.NoCodeTrackingState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The core SDK as MainApplication starts it: init, user id, HTTP client, category lists. */
@RunWith(StubServerTestRunner.class)
public class CoreTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/core/categories");

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("jp.quavalor.appbox_prefs", 0);

    @Test
    public void mainApplicationInitsTenantTempIdCallbacksAndModules() {
        assertTrue(app instanceof MainApplication);
        assertEquals("YOUR_APPBOX_APP_KEY", AppboxCore.getTenantId());
        assertEquals("YOUR_APPBOX_APP_SECRET", AppboxCore.getAppId());
        String tempId = AppboxCore.getUserTempId(app);
        assertEquals(tempId, UUID.fromString(tempId).toString());
        assertNotNull(prefs.getString("appbox_user_id_created", null));
        // marketing module: its receiver; no-code tracking module: its activity tracker
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof AppboxReceiver));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, NoCodeTrackingState.getInstance().activityTracker.currentActivity.get());
        // a later init keeps the temporary id
        AppboxCore.init(app, "YOUR_APPBOX_APP_KEY", "YOUR_APPBOX_APP_SECRET", "jp.quavalor.ibox.sample.AppboxCallback");
        assertEquals(tempId, AppboxCore.getUserTempId(app));
    }

    @Test
    public void userIdIsRegisteredOnActivityResumeAndReachesTheAppsCallback() throws Exception {
        AppboxUserIdDispatcher.callback = null;
        assertNull(AppboxCore.getUserId(app));
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // the registration's callback stores the API version, then the active flag
        assertTrue(Ui.waitUntil(() -> prefs.getInt("appbox_updated_api_version", 0) == 1 && prefs.getBoolean("appbox_active", false), Duration.ofSeconds(10)));
        String userId = AppboxCore.getUserId(app);
        assertTrue(AppboxUserIdDispatcher.callback instanceof AppboxCallback);

        JSONObject user = new JSONObject(server.stateJson()).getJSONObject("users").getJSONObject(userId);
        assertEquals(AppboxCore.getUserTempId(app), user.getString("temp_id"));
        assertEquals(prefs.getString("appbox_user_id_created", null), user.getString("id_created"));
        assertTrue(user.getBoolean("registered"));
        assertEquals(user.getString("latest_wakeup_time"), prefs.getString("appbox_latest_wakeup_time", null));
        // the client's common headers
        assertEquals("YOUR_APPBOX_APP_KEY", user.getString("tenant"));
        String agent = user.getString("user_agent");
        assertTrue(agent, agent.startsWith(app.getPackageName() + "/1.0.0 (APPBOX Core SDK Android/2.0.0) "));
        assertTrue(agent, agent.endsWith(";Android/" + Build.VERSION.RELEASE));

        // with an id stored, a later resume registers nothing
        screen.pause().resume();
        Ui.settle(Duration.ofSeconds(1));
        String tempId = AppboxCore.getUserTempId(app);
        assertEquals(1, server.requests().stream().filter(r -> r.endsWith("/" + tempId + "/_preregister")).count());
    }

    @Test
    public void clientRefusesWithoutAnAppIdAndDownloadsImagesThroughAFileCache() throws Exception {
        List<Object> results = new CopyOnWriteArrayList<>();
        AppboxSdkState state = AppboxSdkState.getInstance();
        String appId = state.appId;
        state.appId = null;
        try {
            AppboxClient.execute(new CategoryListApiRequest(app, "news"), callback(results::add));
        } finally {
            state.appId = appId;
        }
        assertEquals(AppboxError.ErrorType.InvalidTenantId.code, ((AppboxError) results.get(0)).code);

        String url = "https://static.appbox.test:18443/img/40x30/00ff00.png";
        results.clear();
        AppboxClient.downloadImage(app, url, callback(results::add));
        assertTrue(Ui.waitUntil(() -> !results.isEmpty(), Duration.ofSeconds(10)));
        assertEquals(40, ((Bitmap) results.get(0)).getWidth());
        assertTrue(new File(app.getCacheDir(), "https___static.appbox.test_18443_img_40x30_00ff00.png").exists());
        results.clear();
        AppboxClient.downloadImage(app, url, callback(results::add));
        assertEquals(30, ((Bitmap) results.get(0)).getHeight());

        results.clear();
        AppboxClient.downloadImage(app, "https://static.appbox.test:18443/img/none.png", callback(results::add));
        assertTrue(Ui.waitUntil(() -> !results.isEmpty(), Duration.ofSeconds(10)));
        assertEquals(AppboxError.ErrorType.UnKnownError.code, ((AppboxError) results.get(0)).code);
        assertEquals("the second copy came from the file", 1,
                server.requests().stream().filter(r -> r.equals("GET static /img/40x30/00ff00.png")).count());
    }

    @Test
    public void categoryListsAreFetchedOncePerModuleAndNamedInTheAskedOrder() throws Exception {
        List<Object> results = new CopyOnWriteArrayList<>();
        AppboxContentCategoryClient.getCategoryNameList(app, Arrays.asList(22, 21, 99), callback(results::add));
        AppboxCatalogCategoryClient.getCategoryList(app, callback(results::add));
        assertTrue(Ui.waitUntil(() -> results.size() == 2, Duration.ofSeconds(10)));
        assertEquals(Arrays.asList("Columns", "Notices"), results.get(0));
        AppboxCategoryListResponse catalog = (AppboxCategoryListResponse) results.get(1);
        assertEquals(Arrays.asList("Goods", "Tops"), names(catalog.categoryList));
        assertEquals(Arrays.asList("Tops"), names(catalog.displayTabCategoryList()));

        results.clear();
        AppboxContentCategoryClient.getCategoryList(app, callback(results::add));
        assertEquals("answered from the cache at once", Arrays.asList("All news", "Notices", "Columns"),
                names(((AppboxCategoryListResponse) results.get(0)).categoryList));
        assertEquals(Arrays.asList("GET category /capi/v1/categories/catalog?type=list", "GET category /capi/v1/categories/news?type=list"),
                server.requests().stream().filter(r -> r.startsWith("GET category")).sorted().collect(Collectors.toList()));
    }

    private static List<String> names(List<AppboxCategory> categories) {
        List<String> names = new ArrayList<>();
        for (AppboxCategory c : categories) {
            names.add(c.name);
        }
        return names;
    }

    /** A callback handing its result, or its error, to one consumer. */
    private static <T> AppboxAsyncCallback<T> callback(Consumer<Object> to) {
        return new AppboxAsyncCallback<T>() {
            @Override
            public void onComplete(T result) {
                to.accept(result);
            }

            @Override
            public void onError(AppboxError error) {
                to.accept(error);
            }
        };
    }
}
