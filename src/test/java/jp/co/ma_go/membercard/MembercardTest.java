package jp.co.ma_go.membercard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import app.membercard.MembercardFragment;
import app.membercard.MembercardMainFragment;
import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardUtils;
import jp.quavalor.appbox.membercard.ui.AppboxMembercardWebViewActivity;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.membercard.CustomAppboxMembercardLoginActivity;
import jp.quavalor.ibox.sample.ui.appbox.membercard.CustomAppboxMembercardWebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member card block of the MEMBER tab against the stand-in server. */
@RunWith(StubServerTestRunner.class)
public class MembercardTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/membercard/card");

    private final Context context = RuntimeEnvironment.getApplication();

    static final Duration WAIT = Duration.ofSeconds(10);

    /** MainActivity with its MEMBER tab selected. */
    static MainActivity memberTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectMemberTab(activity);
        return activity;
    }

    /** Selects (or reselects, which builds the tab's screen again) the MEMBER tab. */
    static void selectMemberTab(MainActivity activity) {
        activity.binding.tabLayout.getTabAt(MainActivity.MainTab.MEMBER.ordinal()).select();
    }

    static boolean shows(Activity activity, String text) {
        return Ui.texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** Waits until the activity shows the text. */
    static void awaitText(Activity activity, String text) {
        assertTrue(text + " not in " + Ui.texts(activity.getWindow().getDecorView()) + " after "
                + stubserver.StubServer.get().requests(), Ui.waitUntil(() -> shows(activity, text), WAIT));
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T child = find(f.getChildFragmentManager().getFragments(), type);
            if (child != null) return child;
        }
        return null;
    }

    static MembercardFragment card(FragmentActivity activity) {
        return find(activity.getSupportFragmentManager().getFragments(), MembercardFragment.class);
    }

    private List<String> barcodeRequests() {
        return server.requests().stream().filter(r -> r.contains("/membercard/code")).toList();
    }

    @Test
    public void withoutTokenTheCardAsksForLoginAndTheButtonOpensTheLoginScreen() {
        MainActivity activity = memberTab();
        awaitText(activity, context.getString(R.string.appbox_membercard_login_error));
        assertTrue(server.requests().toString(), server.requests().stream().noneMatch(r -> r.startsWith("POST membercard")));

        card(activity).getReloadButton().performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomAppboxMembercardLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void withTokenTheCardShowsRankCodePointsExpiryAndBarcode() throws Exception {
        AppboxCoreUtil.setApplicationToken(context, "tok-member01");
        MainActivity activity = memberTab();
        awaitText(activity, "Silver");
        List<String> texts = Ui.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Silver", "Gold",
                context.getString(R.string.appbox_membercard_member_code_format, "1234567890123"),
                "1250pt", "2031年03月31日 23:59", "200pt")));

        assertTrue(Ui.waitUntil(() -> drawn(activity, R.id.appbox_membercard_barcode), WAIT));
        ImageView barcode = activity.findViewById(R.id.appbox_membercard_barcode);
        assertEquals(View.GONE, activity.findViewById(R.id.appbox_membercard_qrcode).getVisibility());
        JSONObject drawn = new JSONObject(server.records("barcodes").get(0));
        assertEquals("code128", drawn.getString("type"));
        assertEquals(barcode.getWidth(), drawn.getInt("width"));
        assertEquals(barcode.getHeight(), drawn.getInt("height"));
        assertEquals(barcode.getWidth(), ((BitmapDrawable) barcode.getDrawable()).getBitmap().getWidth());
    }

    private static boolean drawn(Activity activity, int id) {
        ImageView image = activity.findViewById(id);
        return image != null && image.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void qrImageIsCachedUntilTheCacheIsCleared() throws Exception {
        server.load("stub-data/membercard/qr");
        AppboxCoreUtil.setApplicationToken(context, "tok-member01");
        MainActivity activity = memberTab();
        assertTrue(Ui.waitUntil(() -> drawn(activity, R.id.appbox_membercard_qrcode), WAIT));
        ImageView qr = activity.findViewById(R.id.appbox_membercard_qrcode);
        assertEquals(View.GONE, activity.findViewById(R.id.appbox_membercard_barcode).getVisibility());
        assertEquals(1, barcodeRequests().size());
        assertTrue(barcodeRequests().get(0), barcodeRequests().get(0).contains("type=qr&width=" + qr.getWidth()
                + "&height=" + qr.getHeight() + "&code=1234567890123&format=png"));

        // Shown again: the image comes from the cache.
        selectMemberTab(activity);
        assertTrue(Ui.waitUntil(() -> drawn(activity, R.id.appbox_membercard_qrcode)
                && activity.findViewById(R.id.appbox_membercard_qrcode) != qr, WAIT));
        assertEquals(1, barcodeRequests().size());

        AppboxMembercardUtils.deleteBarcodeCache(context);
        selectMemberTab(activity);
        assertTrue(Ui.waitUntil(() -> barcodeRequests().size() == 2, WAIT));
    }

    @Test
    public void theLayoutsFlagsLeaveOutRankPointsAndMenuAndACodeTheServerCannotDrawShowsTheBarcodeError() throws Exception {
        server.load("stub-data/membercard/codeonly");
        AppboxCoreUtil.setApplicationToken(context, "tok-member01");
        MainActivity activity = memberTab();
        awaitText(activity, context.getString(R.string.appbox_membercard_member_code_format, "MC-0001"));
        assertTrue(Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, WAIT));
        assertEquals(context.getString(R.string.appbox_membercard_barcode_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.appbox_membercard_barcode).getVisibility());
        assertTrue(barcodeRequests().get(0), barcodeRequests().get(0).contains("type=codabar&"));
        List<String> texts = Ui.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.stream().noneMatch(t -> t.equals("Silver") || t.endsWith("pt") || t.equals("Point history")));
    }

    @Test
    public void lightSwitchSetsFullBrightness() {
        AppboxCoreUtil.setApplicationToken(context, "tok-member01");
        MainActivity activity = memberTab();
        assertTrue(Ui.waitUntil(() -> activity.findViewById(R.id.appbox_membercard_light_switch) != null, WAIT));
        float before = activity.getWindow().getAttributes().screenBrightness;

        ((CheckBox) activity.findViewById(R.id.appbox_membercard_light_switch)).performClick();
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        ((CheckBox) activity.findViewById(R.id.appbox_membercard_light_switch)).performClick();
        assertEquals(before, activity.getWindow().getAttributes().screenBrightness, 0f);

        // the card's view made again has a working switch
        FragmentManager holder = card(activity).getChildFragmentManager();
        MembercardMainFragment main = find(holder.getFragments(), MembercardMainFragment.class);
        holder.beginTransaction().detach(main).commitNow();
        holder.beginTransaction().attach(main).commitNow();
        ((CheckBox) main.requireView().findViewById(R.id.appbox_membercard_light_switch)).performClick();
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void menuListsItsLinksInOrderAndATapOpensTheMemberWebView() {
        AppboxCoreUtil.setApplicationToken(context, "tok-member01");
        MainActivity activity = memberTab();
        awaitText(activity, "Profile");
        LinearLayout menu = activity.findViewById(R.id.appbox_membercard_menu_layout);
        assertEquals(List.of("Point history", "Profile"), Ui.texts(menu));

        menu.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomAppboxMembercardWebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = "https://static.appbox.test:18443/page/point-history";
        assertEquals(url, web.getStringExtra(AppboxMembercardWebViewActivity.KEY_URL));
        CustomAppboxMembercardWebViewActivity page = Robolectric.buildActivity(CustomAppboxMembercardWebViewActivity.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.appbox_membercard_web_view)).getLastLoadedUrl());
    }

    @Test
    public void anErrorShowsReloadAndReloadRetries() throws Exception {
        // The menu the server sends lacks a url, which the app refuses.
        server.load("stub-data/membercard/badmenu");
        AppboxCoreUtil.setApplicationToken(context, "tok-member01");
        MainActivity activity = memberTab();
        awaitText(activity, context.getString(R.string.appbox_membercard_loading_error));
        MembercardFragment card = card(activity);
        assertEquals(context.getString(R.string.appbox_membercard_reload), card.getReloadButton().getText().toString());

        server.load("stub-data/membercard/card");
        card.getReloadButton().performClick();
        awaitText(activity, "Profile");
        assertEquals(View.GONE, card.getErrorLayout().getVisibility());
        assertEquals(View.GONE, card.getProgressBar().getVisibility());
        assertTrue(shows(activity, "Silver"));
    }

    @Test
    public void aCardThatArrivesWhileTheAppIsInTheBackgroundShowsOnReturn() {
        AppboxCoreUtil.setApplicationToken(context, "tok-member01");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        selectMemberTab(controller.get());
        assertTrue(Ui.waitUntil(() -> card(controller.get()) != null, WAIT));
        controller.pause().stop();
        Ui.settle(Duration.ofSeconds(1));
        controller.start().resume();
        awaitText(controller.get(), "Silver");
    }

    @Test
    public void aTokenTheServerRefusesLeadsToTheLoginError() {
        AppboxCoreUtil.setApplicationToken(context, "tok-unknown");
        MainActivity activity = memberTab();
        awaitText(activity, context.getString(R.string.appbox_membercard_re_login));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST membercard /capi/v1/membercard")));
        assertEquals(View.GONE, card(activity).getProgressBar().getVisibility());
    }
}
