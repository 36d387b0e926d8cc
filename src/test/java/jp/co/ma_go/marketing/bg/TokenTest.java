package jp.co.ma_go.marketing.bg;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;
import jp.quavalor.ibox.sample.AppMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TokenTest extends BackgroundTest {
    @Test
    public void appStartRegistersItsTokenWithTheUsersApi() throws Exception {
        Device.registered(false);
        // the app start's token request completes on the main thread
        Ui.settle(Duration.ofMillis(200));
        Jobs.run();

        String token = Device.token();
        List<String> updates = server.records("users");
        assertEquals(1, updates.size());
        JSONObject update = new JSONObject(updates.get(0));
        assertEquals(Device.USER, update.getString("user_uid"));
        assertEquals(token, update.getJSONObject("update").getString("token"));
        assertEquals(token, AppboxMarketing.getToken(app));
    }

    @Test
    public void tokenWaitsForTheUserIdThenANewTokenIsRegisteredOnce() throws Exception {
        Ui.settle(Duration.ofMillis(200));
        Jobs.run();
        assertTrue("no user id yet: stored only", server.records("users").isEmpty());
        assertNull(AppboxMarketing.getToken(app));

        Device.registered(false);
        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2");
        Robolectric.buildService(AppMessagingService.class, newToken).create().startCommand(0, 1);
        Jobs.run();
        Robolectric.buildService(AppMessagingService.class, newToken).create().startCommand(0, 2);
        Jobs.run();

        List<String> updates = server.records("users");
        assertEquals("a synced token is not sent again", 1, updates.size());
        assertEquals("token-2", new JSONObject(updates.get(0)).getJSONObject("update").getString("token"));
        assertEquals("token-2", AppboxMarketing.getToken(app));
    }
}
