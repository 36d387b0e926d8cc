/*
 * Builds the in-store confirmation dialog as a full-screen, untitled Dialog whose layout shows a
 * welcome line formatted with storeName and two buttons. The use button and the underlined
 * use-later text each get a ClickDispatcher holding this fragment and the dialog. The two
 * ClickDispatcher classes come from different packages and take different numeric arguments.
 */
package app.storeui

import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import jp.co.ma_go.R
import jp.quavalor.appbox.store.ui.fragment.AppboxInstoreDialogFragment

class InstoreDialogFragment : AppboxInstoreDialogFragment() {
    companion object {
        val REQUEST_CODE = 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = Dialog(this.requireContext())
        val window = dialog.window
        if (window != null) {
            // requestFeature has to run before setContentView below, or the window throws.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        dialog.setContentView(R.layout.appbox_instore_dialog)

        val welcomeMessage = this.getString(R.string.appbox_instore_welcome, storeName)
        dialog.findViewById<TextView>(R.id.appbox_instore_dialog_store_name).text = welcomeMessage

        dialog.findViewById<Button>(R.id.appbox_instore_dialog_use_button).setOnClickListener(
            app.dispatch.ClickDispatcher(this, 16, dialog)
        )

        val afterButton = dialog.findViewById<TextView>(R.id.appbox_instore_dialog_use_after_button)
        // ORs in the underline flag so the paint flags already set are kept.
        afterButton.paintFlags = afterButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        afterButton.setOnClickListener(
            app.appbox.ClickDispatcher(this, 25, dialog)
        )

        return dialog
    }
}
