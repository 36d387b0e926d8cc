package jp.co.ma_go.marketing.bg;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.baseui.AppboxNotificationDispatcherActivity;
import jp.quavalor.ibox.sample.AppMessagingService;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxMessageViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends BackgroundTest {
    private static final String ICON = "https://static.appbox.test:18443/img/200x200/ff0000.png";

    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Device.registered();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** What Firebase hands the app's messaging service for a push. */
    private void push(String provider, String id, String text, String... extras) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "1234567890")
                .putExtra("push_provider", provider)
                .putExtra("id", id)
                .putExtra("message", Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(AppMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** Taps a notification: its PendingIntent starts the dispatcher, which starts what it opens. */
    private Intent tap(Notification n) {
        Intent dispatcher = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppboxNotificationDispatcherActivity.class.getName(), dispatcher.getComponent().getClassName());
        AppboxNotificationDispatcherActivity a = Robolectric.buildActivity(AppboxNotificationDispatcherActivity.class, dispatcher).setup().get();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pushBecomesNotificationAndItsTapOpensTheMessage() {
        push("appbox", "1001", "Hello there", "pattern_id", "7", "has_detail", "true",
                "icon", ICON);

        Notification n = notifications.getNotification("appbox", 0);
        assertEquals("appbox_notification", n.getChannelId());
        assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString(),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello there", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap icon = ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap();
        assertEquals(Color.RED, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));

        Intent opened = tap(n);
        assertEquals(CustomAppboxMessageViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("id"));
        assertEquals("7", opened.getStringExtra("pattern_id"));
        List<String> pushEvents = new ArrayList<>(Device.storedEvents());
        pushEvents.removeIf(e -> !e.contains("push."));
        assertEquals(Arrays.asList("_push.receive", "_S.push.open"), pushEvents);
    }

    @Test
    public void pushWithoutDetailOpensItsUrlThroughTheAppCallback() {
        Device.meta("APPBOX_USES_PUSH_ONLY", true);
        push("appbox", "2002", "Sale today", "url", "https://shop.example/sale", "icon", ICON);

        Intent opened = tap(notifications.getNotification("appbox", 0));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/sale", opened.getDataString());
        assertNull("the app callback cleared the notification", notifications.getNotification("appbox", 0));
    }

    @Test
    public void otherProvidersRepeatsAndPushesBeforeConsentShowNothing() {
        push("other", "3001", "Not ours", "has_detail", "true", "icon", ICON);
        assertEquals(0, notifications.size());

        push("appbox", "3002", "Once", "has_detail", "true", "icon", ICON);
        notifications.getNotification("appbox", 0);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push("appbox", "3002", "Once", "has_detail", "true", "icon", ICON);
        assertEquals("a repeated id is dropped", 0, notifications.size());

        push("appbox", "3003", "No detail", "has_detail", "false", "icon", ICON);
        assertEquals("without detail only push-only apps notify", 0, notifications.size());

        Device.meta("APPBOX_USES_PRIVACY_CONTROL", true);
        app.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit().putInt("appbox_privacy_control", 0).commit();
        push("appbox", "3004", "Before consent", "has_detail", "true", "icon", ICON);
        assertEquals(0, notifications.size());
    }
}
