/*
 * Push-settings screen that adds two behaviours to its base class. Its back button reports the
 * click to event tracking and then goes to the main activity. On Android 13 and later, switching
 * the push preference on opens the app notification settings dialog.
 */
package jp.quavalor.appbox.marketing.sdk.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.R;
import jp.quavalor.appbox.marketing.sdk.baseui.AppboxBaseSettingsActivity;
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

/**
 * プッシュ設定画面
 */
public class AppboxSettingsActivity extends AppboxBaseSettingsActivity {

    /** プッシュ通知可否キー */
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    /** 位置情報送信可否キー */
    private static final String KEY_LOCATION_ENABLED = "location_enabled";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDefaultWidgets();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPreferenceChanged(String key, boolean value) {
        // On older versions nothing happens here, and changes to any other key, or push being
        // turned off, are ignored as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if (key.equals(KEY_PUSH_ENABLED) && value) {
                AppboxBaseSettingsActivity.showAppNotificationSettingsDialog(this);
            }
        }
    }


    private void setupDefaultWidgets(){
        ImageButton backButton      = findViewById(R.id.appbox_imgbtn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded with the listener method's signature and the view before
                // navigating.
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                AppboxMarketingUiUtils.goToMainActivity(AppboxSettingsActivity.this);
            }
        });
    }
}
