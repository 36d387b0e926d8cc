/*
 * Builds the marketing settings screen from a layout looked up by name. It wires click listeners
 * onto rows found by resource name and hides any section whose rows got no listener.
 * setupDefaultWidgets runs from onCreate after setContentView: it seeds a per-section counter in
 * layoutCounts, lets the push, location, segment and event-tracking setups increment it through
 * setClickAction, then hides empty sections and copies stored settings into the check boxes.
 * Simple toggles flip the stored value and the box at once, while push and location changes go
 * through async calls, redraw only on success and then call the overridable onPreferenceChanged
 * hook. Location sources are picked in a multi-choice dialog and stored as "all" or a
 * pipe-delimited list.
 */
package jp.quavalor.appbox.marketing.sdk.baseui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.AppboxSettingUtils;
import jp.quavalor.appbox.marketing.sdk.common.DialogFactory;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxSettingsManager;
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

public class AppboxBaseSettingsActivity extends AppboxActivity {

    /**
     * Keys are section layout names and values count the actions wired into each. Only keys seeded
     * in setupDefaultWidgets are counted; setClickAction ignores any other layout name.
     */
    private HashMap<String, Integer> layoutCounts = new HashMap<String, Integer>();

    /**
     * Resolves a view id from its resource name and returns null when the name has no id
     * (getResourceId gives 0), so every caller checks for null; the cast is unchecked, so the
     * caller's declared type must match the real view class.
     */
    private <T extends View> T findViewByName(String name) {
        int id = AppboxUtils.getResourceId(this, name, "id");
        if (id == 0) {
            return null;
        }
        return (T) findViewById(id);
    }

    /**
     * Must run after setupDefaultWidgets has seeded all four keys, since get on a missing key
     * returns null and unboxing it would throw. A zero count means no row in that section received
     * a listener; the receive and segment sections also hide their companion rows (device
     * notification, about token).
     */
    private void hideUnusedLayouts() {
        // 表示領域OFFチェック
        if (layoutCounts.get("appbox_enabled_layout") == 0) {
            hideView("appbox_enabled_layout");
        }
        if (layoutCounts.get("appbox_receive_layout") == 0) {
            hideView("appbox_receive_layout");
            hideView("appbox_device_notificaiton_layout");
        }
        if (layoutCounts.get("appbox_location_layout") == 0) {
            hideView("appbox_location_layout");
        }
        if (layoutCounts.get("appbox_segment_settings_layout") == 0) {
            hideView("appbox_segment_settings_layout");
            hideView("appbox_about_token_layout");
        }
    }

    /**
     * Walks the tree depth first and changes only leaf views; nested ViewGroups are recursed into
     * but not themselves disabled, while setViewEnabled handles the top view.
     */
    private void setChildrenEnabled(ViewGroup layout, boolean enable) {
        if (layout == null) {
            return;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enable);
            } else {
                child.setEnabled(enable);
            }
        }
    }

    /**
     * Attaches the listener only when the named view exists, and only then counts it against the
     * section, so a row missing from the layout leaves its section count unchanged and possibly
     * hidden. A null layout, or one not seeded in layoutCounts, attaches without counting.
     */
    private void setClickAction(String id, String layout, View.OnClickListener listener) {
        View actionView = findViewByName(id);
        if (actionView != null) {
            actionView.setOnClickListener(listener);
            if (layout != null && layoutCounts.containsKey(layout)) {
                int num = layoutCounts.get(layout);
                layoutCounts.put(layout, num + 1);
            }
        }
    }

    /**
     * entries and entryValues are parallel lists, so the same index is removed from both to keep
     * labels aligned with keys; a key that is not present is ignored.
     */
    private void removeLocationEntry(String locationKey, List<CharSequence> entries, List<CharSequence> entryValues) {
        int pos = entryValues.indexOf(locationKey);
        if (pos < 0) {
            return;
        }
        entries.remove(pos);
        entryValues.remove(pos);
    }

    /**
     * The named view must be a CompoundButton or absent, since the lookup result is assigned to
     * that type; a missing view is skipped.
     */
    private void setCheckState(String id, boolean check) {
        CompoundButton toggle = findViewByName(id);
        if (toggle != null) {
            toggle.setChecked(check);
        }
    }

    private void setupDefaultWidgets() {
        // 領域ごとに表示する設定項目の数を数える
        layoutCounts.clear();
        // Counts restart from zero on every call, so only listeners attached in this pass decide
        // which sections stay visible.
        layoutCounts.put("appbox_enabled_layout", 0);
        layoutCounts.put("appbox_receive_layout", 0);
        layoutCounts.put("appbox_location_layout", 0);
        layoutCounts.put("appbox_segment_settings_layout", 0);

        // 同意が必要な場合は無効となる
        if (!PrefsStore.needsPrivacyConsent(this)) {
            PLog.FileLogger.writePrivacyControlLog(this, "AppboxBaseSettings setupDefaultWidgets");
            // Reached only once no privacy consent is pending; otherwise push and location rows
            // get no listeners, their counts stay zero and their sections are hidden below.
            setupPushWidgets();
            setupLocationWidgets();
        }
        
        // Segment settings need both settled consent and the meta-data flag; otherwise only the
        // text row is hidden and the section's visibility rests on the about-token row below.
        if (!PrefsStore.needsPrivacyConsent(this) && MetaDataReader.isMetaFlagEnabled(this, "APPBOX_USES_SEGMENT_SETTINGS")) {
            setClickAction("appbox_segment_settings_text_layout", "appbox_segment_settings_layout", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                    AppboxMarketingUiUtils.showSegmentSettings(AppboxBaseSettingsActivity.this);
                }
            });
        } else {
            hideView("appbox_segment_settings_text_layout");
        }

        // Build/meta-dataの設定値により設定メニューを表示する
        if (!PrefsStore.needsPrivacyConsent(this) && MetaDataReader.isMetaFlagEnabled(this, "APPBOX_SHOW_EVENT_TRACKING_SETTINGS")) {
            // Passing null counts this row against no section; when the flag is off or consent is
            // pending, the whole appbox_etc_layout is hidden directly instead.
            setClickAction("appbox_event_tracking_enabled_layout", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});

                    // Reads the stored value and inverts it rather than reading the check box,
                    // then writes it and mirrors it in the box.
                    boolean isEnabled = !AppboxSettingsManager.isEventTrackingEnabled(AppboxBaseSettingsActivity.this);
                    AppboxSettingsManager.setEventTrackingEnabled(AppboxBaseSettingsActivity.this, isEnabled);
                    updateCheckState(AppboxBaseSettingsActivity.this, "appbox_event_tracking_enabled_check", isEnabled);
                }
            });
        } else {
            hideView("appbox_etc_layout");
        }

        // Registered regardless of consent, so whenever this row exists the segment section counts
        // at least 1 and stays visible even if its segment row was hidden. Example: with consent
        // pending the count is 1 from this row alone.
        setClickAction("appbox_about_token_layout", "appbox_segment_settings_layout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                DialogFactory.createDialog(AppboxBaseSettingsActivity.this, 8);
            }
        });

        // Hiding must follow all setClickAction calls, and the state refresh comes last so every
        // remaining check box shows the stored values.
        hideUnusedLayouts();
        refreshAllStates();
    }

    /**
     * Each name passed here must belong to a LinearLayout or be absent, because the view is cast
     * before the null check.
     */
    private void hideView(String id) {
        LinearLayout layout = (LinearLayout) findViewByName(id);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the named view and every leaf below it, so a greyed row also stops its inner check box
     * from reacting.
     */
    private void setViewEnabled(String id, boolean enabled) {
        View actionBar = findViewByName(id);
        if (actionBar != null) {
            actionBar.setEnabled(enabled);
            if (actionBar instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) actionBar, enabled);
            }
        }
    }

    /**
     * Sound and vibration rows follow the push switch: with push off they are disabled, though
     * their own stored values are kept.
     */
    private void syncPushSettings() {
        boolean allowPushEnabled = AppboxSettingUtils.isPushEnabled(this);
        setCheckState("appbox_enabled_check", allowPushEnabled);
        setViewEnabled("appbox_sound_enabled_layout", allowPushEnabled);
        setViewEnabled("appbox_vibration_enabled_layout", allowPushEnabled);
    }

    private void setupPushWidgets() {
        // Without push in the meta-data nothing is wired, leaving enabled_layout and
        // receive_layout at zero so both are hidden.
        if (!MetaDataReader.usesPush(this)) {
            return;
        }

        setClickAction("appbox_enabled_check_layout", "appbox_enabled_layout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});

                // The new value is the inverse of the stored one; the check box is not touched
                // here but redrawn by onClickPushEnable once the async change succeeds.
                boolean isEnabled = !AppboxSettingUtils.isPushEnabled(AppboxBaseSettingsActivity.this);
                onClickPushEnable(AppboxBaseSettingsActivity.this, isEnabled);
            }
        });
        // From Oreo on, the sound and vibration rows are hidden and a link to the system channel
        // settings is wired instead; before Oreo the two toggles are wired and the link row is
        // hidden. Either way receive_layout gets a nonzero count when the rows exist.
        if (AppboxUtils.isOreoOrLater()) {
            hideView("appbox_sound_enabled_layout");
        } else {
            setClickAction("appbox_sound_enabled_layout", "appbox_receive_layout", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});

                    boolean isEnabled = !AppboxSettingUtils.isSoundEnabled(AppboxBaseSettingsActivity.this);
                    AppboxSettingUtils.setSoundEnabled(AppboxBaseSettingsActivity.this, isEnabled);
                    updateCheckState(AppboxBaseSettingsActivity.this, "appbox_sound_enabled_check", isEnabled);
                }
            });
        }
        if (AppboxUtils.isOreoOrLater()) {
            hideView("appbox_vibration_enabled_layout");
        } else {
            setClickAction("appbox_vibration_enabled_layout", "appbox_receive_layout", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});

                    boolean isEnabled = !AppboxSettingUtils.isVibrationEnabled(AppboxBaseSettingsActivity.this);
                    AppboxSettingUtils.setVibrationEnabled(AppboxBaseSettingsActivity.this, isEnabled);
                    updateCheckState(AppboxBaseSettingsActivity.this, "appbox_vibration_enabled_check", isEnabled);
                }
            });
        }
        if (AppboxUtils.isOreoOrLater()) {
            setClickAction("appbox_device_notificaiton_text_layout", "appbox_receive_layout", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});

                    AppboxMarketingUiUtils.showChannelNotificationSettings(AppboxBaseSettingsActivity.this);
                }
            });
        } else {
            hideView("appbox_device_notificaiton_layout");
        }
    }

    /**
     * The mode row is usable only while location is enabled.
     */
    private void syncLocationSettings() {
        boolean locationEnabled = AppboxSettingUtils.isLocationEnabled(this);
        setCheckState("appbox_location_enabled_check", locationEnabled);
        setViewEnabled("appbox_location_mode_layout", locationEnabled);
    }

    private void setupLocationWidgets() {
        // Without location in the meta-data, location_layout keeps a zero count and is hidden.
        if (!MetaDataReader.isLocationEnabled(this)) {
            // 位置情報利用時のみチェック。
            return;
        }

        setClickAction("appbox_location_check_layout", "appbox_location_layout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});

                // As with push, the box changes only after the async call in onClickLocationEnable
                // reports success.
                boolean isEnabled = !AppboxSettingUtils.isLocationEnabled(AppboxBaseSettingsActivity.this);
                onClickLocationEnable(AppboxBaseSettingsActivity.this, isEnabled);
            }
        });

        setClickAction("appbox_location_mode_layout", "appbox_location_layout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});

                openLocationModeDialog(AppboxBaseSettingsActivity.this);
            }
        });
    }

    /**
     * Copies every stored setting into its check box; views missing from the layout are skipped by
     * setCheckState.
     */
    private void refreshAllStates() {
        syncPushSettings();
        setCheckState("appbox_sound_enabled_check", AppboxSettingUtils.isSoundEnabled(this));
        setCheckState("appbox_vibration_enabled_check", AppboxSettingUtils.isVibrationEnabled(this));

        syncLocationSettings();

        setCheckState("appbox_event_tracking_enabled_check", AppboxSettingsManager.isEventTrackingEnabled(this));
    }

    /**
     * Shows one checkbox per location source allowed by meta-data and saves the picks as a
     * location mode string.
     */
    private void showLocationModeDialog() {

        // The values and entries arrays are used as parallel lists: index i of entries labels
        // index i of values.
        CharSequence[] values = this.getResources().getTextArray(
                AppboxUtils.getResourceId(this, "appbox_location_source_values", "array"));
        CharSequence[] entries = this.getResources().getTextArray(
                AppboxUtils.getResourceId(this, "appbox_location_source_entries", "array"));

        final List<CharSequence> entriesList = new ArrayList<CharSequence>(Arrays.asList(entries));
        final List<CharSequence> entryValuesList = new ArrayList<CharSequence>(Arrays.asList(values));

        // GPS
        if (!MetaDataReader.isGpsEnabled(this)) {
            // Each disabled source removes its row, so all later indices refer to the filtered
            // lists.
            removeLocationEntry("fused", entriesList, entryValuesList);
        }
        // Wi-Fi
        if (!MetaDataReader.isWifiEnabled(this)) {
            removeLocationEntry("wifi", entriesList, entryValuesList);
        }
        // Bluetooth
        if (!MetaDataReader.isBeaconScanEnabled(this)) {
            removeLocationEntry("bluetooth", entriesList, entryValuesList);
        }

        final int entryCount = entriesList.size();
        PLog.d("<showLocationModeDialog> entries" + entriesList.toString());
        PLog.d("<showLocationModeDialog> entryValues" + entryValuesList.toString());

        final List<Integer> selected = new ArrayList<Integer>();
        final String locationSource = AppboxSettingUtils.getLocationMode(this);
        final boolean[] selectedItems = new boolean[entryValuesList.size()];
        // The stored mode is either "all" or keys wrapped in pipes; matching on "|key|" stops one
        // key matching inside a longer one. Example: stored "|wifi|bluetooth|" with values [fused,
        // wifi, bluetooth] gives selectedItems [false, true, true] and selected [1, 2].
        for (int i = 0; i < entryValuesList.size(); i++) {
            String key = entryValuesList.get(i).toString();
            if ("all".equals(locationSource)) {
                selectedItems[i] = true;
                selected.add(i);
            } else if (locationSource != null && locationSource.contains("|" + key + "|")) {
                selectedItems[i] = true;
                selected.add(i);
            }
        }
        PLog.d("<showLocationModeDialog> locationMode:" + locationSource);
        PLog.d("<showLocationModeDialog> SelectedItems:" + selected.toString());

        new AlertDialog.Builder(this).setTitle(AppboxUtils.getResourceId(this, "appbox_location_mode_title", "string"))
                .setMultiChoiceItems(entriesList.toArray(new CharSequence[entryCount]), selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // selected tracks the live choice as indices into the filtered lists and
                        // is updated on every tap.
                        if (isChecked) {
                            selected.add(which);
                        } else if (selected.contains(which)) {
                            selected.remove(Integer.valueOf(which));
                        }
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                boolean isAll = false;
                List<String> newValues = new ArrayList<String>();
                // Choosing every remaining source saves "all"; otherwise keys are joined in the
                // order held in selected, so picking bluetooth then fused gives
                // "|bluetooth|fused|" and picking none gives "||". An empty filtered list yields
                // "all" because 0 >= 0.
                if (selected.size() >= entryValuesList.size()) {
                    isAll = true;
                } else {
                    for (int i = 0; i < selected.size(); i++) {
                        int index = selected.get(i);
                        newValues.add(entryValuesList.get(index).toString());
                    }
                }

                final String newValue = isAll ? "all" : ("|" + TextUtils.join("|", newValues) + "|");
                PLog.d("<showLocationModeDialog> newValue :"+newValue);
                // The save result is ignored, so the dialog closes whatever the outcome and no
                // check box is updated here.
                AppboxSettingUtils.setLocationSource(AppboxBaseSettingsActivity.this, newValue, new AppboxAsyncCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean isSuccessful) {
                        // NOP
                    }

                    @Override
                    public void onError(AppboxError error) {
                        // NOP
                    }
                });
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        }).show();
    }

    /**
     * These static helpers forward to private instance methods so that listeners and callbacks can
     * reach them through a passed activity.
     */
    public static void updateCheckState(AppboxBaseSettingsActivity activity, String id, boolean check) {
        activity.setCheckState(id, check);
    }

    public static void openLocationModeDialog(AppboxBaseSettingsActivity activity) {
        activity.showLocationModeDialog();
    }

    public static void syncLocationSettingsFrom(AppboxBaseSettingsActivity activity) {
        activity.syncLocationSettings();
    }

    public static void syncPushSettingsFrom(AppboxBaseSettingsActivity activity) {
        activity.syncPushSettings();
    }

    /**
     * Shows a dialog only when POST_NOTIFICATIONS is not granted; its positive button opens the
     * system notification settings for this app's package. When the permission is granted nothing
     * is shown.
     */
    public static void showAppNotificationSettingsDialog(final Context context) {
        if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS")
                != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(context)
                    .setTitle(AppboxUtils.getStringResource(context, "appbox_enabled_mismatch_title"))
                    .setMessage(AppboxUtils.getStringResource(context, "appbox_enabled_mismatch_message"))
                    .setPositiveButton(
                            AppboxUtils.getStringResource(context, "appbox_enabled_mismatch_positive"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                                    context.startActivity(intent);
                                }
                            }
                    )
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Asks the SDK to store the location switch asynchronously; the result is moved to the UI
     * thread because it redraws views. On failure or error the screen is left as it was, so the
     * box still shows the old value.
     */
    public void onClickLocationEnable(final Context context, final boolean enabled) {
        AppboxSettingUtils.setLocationEnabled(context, enabled, new AppboxAsyncCallback<Boolean>() {
            @Override
            public void onComplete(final Boolean isSuccessful) {
                AppboxCoreUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isSuccessful) {
                            return;
                        }
                        syncLocationSettingsFrom(AppboxBaseSettingsActivity.this);
                        onPreferenceChanged("location_enabled", enabled);
                    }
                });
            }

            @Override
            public void onError(AppboxError error) {
                // NOP
            }
        });
    }

    /**
     * Same flow as onClickLocationEnable, applied to the push switch; on success syncPushSettings
     * also re-enables or greys the sound and vibration rows, and the hook receives "push_enabled".
     */
    public void onClickPushEnable(final Context context, final boolean enabled) {
        AppboxSettingUtils.setPushEnabled(context, enabled, new AppboxAsyncCallback<Boolean>() {
            @Override
            public void onComplete(final Boolean isSuccessful) {
                AppboxCoreUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isSuccessful) {
                            return;
                        }
                        syncPushSettingsFrom(AppboxBaseSettingsActivity.this);
                        onPreferenceChanged("push_enabled", enabled);
                    }
                });
            }

            @Override
            public void onError(AppboxError error) {
                // NOP
            }
        });
    }

    /**
     * Empty hook run on the UI thread after a push or location change succeeds, with key
     * "push_enabled" or "location_enabled" and the new value; subclasses override it to react.
     */
    public void onPreferenceChanged(String prefKey, boolean newValue) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before setupDefaultWidgets, because every lookup by name
        // goes through findViewById on this layout.
        int resourceId = AppboxUtils.getResourceId(this, "appbox_marketing_settings_activity", "layout");
        setContentView(resourceId);

        // Setup the UI
        setupDefaultWidgets();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
