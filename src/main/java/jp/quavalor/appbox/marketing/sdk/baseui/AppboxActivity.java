package jp.quavalor.appbox.marketing.sdk.baseui;

import android.app.AlertDialog;

import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity;

/**
 * The base of the marketing activities: holds the dialog that is shown while a request runs.
 */
public class AppboxActivity extends AppboxBaseActivity {

    private AlertDialog dialog;

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
