package jp.co.ma_go.membercard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.membercard.sdk.auth.AppboxMembercardNativeAuthenticator;
import jp.quavalor.appbox.membercard.ui.AppboxMembercardUiManager;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.membercard.CustomAppboxMembercardLoginActivity;

import static jp.co.ma_go.membercard.MembercardTest.WAIT;
import static jp.co.ma_go.membercard.MembercardTest.card;
import static jp.co.ma_go.membercard.MembercardTest.memberTab;
import static jp.co.ma_go.membercard.MembercardTest.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Member login: the login screen's web view against the stand-in's login page, and the SDK's native authenticator. */
@RunWith(StubServerTestRunner.class)
public class MembercardLoginTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/membercard/card");

    private final Context context = RuntimeEnvironment.getApplication();

    /** The login screen, once its web view has been sent to the login page. */
    private static WebView loginPage(Activity login) {
        assertTrue(Ui.waitUntil(() -> login.findViewById(R.id.appbox_membercard_login) != null
                && shadowOf((WebView) login.findViewById(R.id.appbox_membercard_login)).getLastLoadedUrl() != null, WAIT));
        return login.findViewById(R.id.appbox_membercard_login);
    }

    /**
     * Does what the browser does with the login page (Robolectric's WebView loads nothing): loads it with the
     * headers the app gave, submits its form, and hands the redirect it gets to the web view's client.
     */
    private static void submit(WebView webView, String loginId, String password) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        URL page = new URL(shadow.getLastLoadedUrl());
        HttpURLConnection get = (HttpURLConnection) page.openConnection();
        for (Map.Entry<String, String> h : shadow.getLastAdditionalHttpHeaders().entrySet()) {
            get.setRequestProperty(h.getKey(), h.getValue());
        }
        String html = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        Matcher token = Pattern.compile("name=\"token\" value=\"([^\"]*)\"").matcher(html);
        assertTrue(html, action.find() && token.find());

        HttpURLConnection post = (HttpURLConnection) new URL(page, action.group(1)).openConnection();
        post.setRequestMethod("POST");
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "token=" + token.group(1) + "&login_id=" + URLEncoder.encode(loginId, StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        Uri next = Uri.parse(post.getHeaderField("Location"));
        boolean handled = shadow.getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            @Override public Uri getUrl() { return next; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        assertTrue(handled);
    }

    private String boundMember(String token) throws Exception {
        return new JSONObject(server.stateJson()).getJSONObject("membercard").getJSONObject("tokens").optString(token, null);
    }

    @Test
    public void webLoginWithRightCredentialsStoresTheTokenAndTheCardShows() throws Exception {
        MainActivity main = memberTab();
        awaitText(main, context.getString(R.string.appbox_membercard_re_login));
        card(main).getReloadButton().performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(CustomAppboxMembercardLoginActivity.class, intent).setup().get();

        submit(loginPage(login), "member01", "pass01");
        assertTrue(login.isFinishing());
        String token = AppboxCoreUtil.getApplicationToken(context);
        assertEquals("member01", boundMember(token));

        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        awaitText(main, "Silver");
    }

    @Test
    public void webLoginWithWrongCredentialsShowsTheFailureDialog() throws Exception {
        Activity login = Robolectric.buildActivity(CustomAppboxMembercardLoginActivity.class,
                AppboxMembercardUiManager.getLoginIntent(context)).setup().get();
        submit(loginPage(login), "member01", "wrong");
        assertTrue(Ui.waitUntil(() -> ShadowDialog.getLatestDialog() != null, WAIT));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.appbox_membercard_login_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(login.isFinishing());
        assertEquals("", boundMember(AppboxCoreUtil.getApplicationToken(context)));
    }

    /** What an app's subclass of the SDK's native authenticator is told. */
    private static final class Authenticator extends AppboxMembercardNativeAuthenticator {
        final List<String> calls = new ArrayList<>();

        Authenticator(Context context) {
            super(context);
        }

        @Override public void onTokenInitialized() { calls.add("token"); }
        @Override public void onTokenRequestFailed() { calls.add("token failed"); }
        @Override public void onLoginSuccess() { calls.add("success"); }
        @Override public void onLoginFailed() { calls.add("failed"); }
    }

    @Test
    public void nativeAuthenticatorGetsATokenAndLogsIn() throws Exception {
        Authenticator auth = new Authenticator(context);
        auth.requestToken();
        assertTrue(Ui.waitUntil(() -> auth.calls.contains("token"), WAIT));
        String token = AppboxCoreUtil.getApplicationToken(context);
        assertEquals("", boundMember(token));

        auth.executeLogin(null, Map.of("login_id", "member01", "password", "wrong"));
        assertTrue(Ui.waitUntil(() -> auth.calls.contains("failed"), WAIT));
        assertEquals("", boundMember(token));

        File cached = new File(context.getFilesDir(), "membercard/barcode_images/qr_100_100.png");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        auth.executeLogin(Map.of("campaign", "x"), Map.of("login_id", "member01", "password", "pass01"));
        assertTrue(Ui.waitUntil(() -> auth.calls.contains("success"), WAIT));
        assertEquals("member01", boundMember(token));
        assertFalse(cached.exists());
        assertTrue(server.requests().toString(), server.requests().contains("POST membercard /capi/v1/_authenticate?campaign=x"));
        assertEquals(List.of("token", "failed", "success"), auth.calls);
    }
}
