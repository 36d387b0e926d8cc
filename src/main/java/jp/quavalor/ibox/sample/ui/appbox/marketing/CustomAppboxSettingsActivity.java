/*
 * Extends the SDK settings screen with a back button that goes to the main activity. On Android 13
 * (TIRAMISU) or later, it also opens the app notification settings dialog when push notifications
 * are switched on. The override onPreferenceChanged receives each change as a key and a boolean
 * value.
 */
package jp.quavalor.ibox.sample.ui.appbox.marketing;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import jp.co.ma_go.R;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.baseui.AppboxBaseSettingsActivity;
import jp.quavalor.appbox.marketing.sdk.ui.AppboxSettingsActivity;
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

public class CustomAppboxSettingsActivity extends AppboxSettingsActivity {
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the back button is looked up in the layout that is already
        // on screen.
        setupDefaultWidgets();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onPreferenceChanged(final String key, final boolean value) {
        // Below Android 13 every change is ignored here; from 13 on, only switching push_enabled
        // on opens the dialog, and switching it off does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // プッシュ通知が有効にされた際、通知設定のダイアログを表示する
            if (key.equals("push_enabled")) {
                if (value) {
                    AppboxBaseSettingsActivity.showAppNotificationSettingsDialog(this);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * 戻るボタンを設定します。<br>
     */
    public final void setupDefaultWidgets() {
        // 戻るボタンでメイン画面へ移動する
        final ImageButton backButton = (ImageButton) findViewById(R.id.appbox_imgbtn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tap is passed to EventAction before navigating, as the other click listeners
                // do.
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                AppboxMarketingUiUtils.goToMainActivity(CustomAppboxSettingsActivity.this);
            }
        });

    }

}
