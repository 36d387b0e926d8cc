/*
 * Shows a full-screen, title-less dialog welcoming the user to a store, built from the store name,
 * store ID and destination Intent that newInstance packs into the arguments. The lazy properties
 * read those arguments on first access inside onCreateDialog. The use button records a use event,
 * opens the destination Intent and dismisses. The underlined later text records a skip event,
 * saves visiting data for the store ID and dismisses without navigating.
 */
package jp.quavalor.appbox.store.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventInstore
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.sdk.AppboxInstoreUtil

/**
 * 店舗紐付き処理を表示するFragment
 */
open class AppboxInstoreDialogFragment : DialogFragment() {

  /** 店舗名を定義します。引数から取得します。 */
  val storeName: String by lazy {
    // Throws when there are no arguments or the name key is absent.
    arguments?.getString(KEY_STORE_NAME)
        ?: throw IllegalArgumentException("店舗名を指定してください")
  }

  /** 店舗IDを定義します。引数から取得します。 */
  val storeId: Int by lazy {
    // Bundle.getInt returns 0 for a missing key, so this throws only when arguments itself is
    // null.
    arguments?.getInt(KEY_STORE_ID) ?: throw IllegalArgumentException("店舗IDを指定してください")
  }

  /**
   * 遷移先を定義します
   * 「レジで使う」を押したときにこのIntentを開きます。
   */
  val destinationIntent: Intent by lazy {
    arguments?.getParcelable(KEY_INTENT) ?: throw IllegalArgumentException("インテントを付与してください")
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = Dialog(requireContext()).apply {
      window?.apply {
        // Window features must be requested before content is set, so this has to run before
        // setContentView.
        requestFeature(Window.FEATURE_NO_TITLE)
        setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
      }
    }
    dialog.setContentView(R.layout.appbox_instore_dialog)
    val storeNameHeader = getString(R.string.appbox_instore_welcome, storeName)
    dialog.findViewById<TextView>(R.id.appbox_instore_dialog_store_name).text = storeNameHeader

    // レジで使うボタン押下時の挙動も追加
    dialog.findViewById<Button>(R.id.appbox_instore_dialog_use_button).setOnClickListener { view ->
      EventAction.setLambdaAction(arrayOf<Any>(this@AppboxInstoreDialogFragment, dialog, view))
      // The use event is tracked before leaving for the destination.
      AppboxTrackEventInstore.use(requireContext(), storeId)

      startActivity(destinationIntent)
      dialog.dismiss()
    }

    // あとで使うボタン押下時の挙動も追加
    dialog.findViewById<TextView>(R.id.appbox_instore_dialog_use_after_button).apply {
      // 下線を表示します
      setPaintFlags(paintFlags or Paint.UNDERLINE_TEXT_FLAG)
      setOnClickListener { view ->
        EventAction.setLambdaAction(arrayOf<Any>(this@AppboxInstoreDialogFragment, dialog, view))
        // 「あとで使う」の場合は訪問データとして保存します
        AppboxTrackEventInstore.skip(requireContext(), storeId)
        // Only the later path saves visiting data.
        AppboxInstoreUtil.saveVisitingData(requireContext(), storeId)
        dialog.dismiss()
      }
    }

    return dialog
  }

  companion object {

    const val TAG = "AppboxInstoreDialogFragment"

    // 引数のキー
    const val KEY_INTENT = "INTENT"
    const val KEY_STORE_ID = "STORE_ID"
    const val KEY_STORE_NAME = "STORE_NAME"

    @JvmStatic
    fun newInstance(destinationIntent: Intent, storeId: Int, storeName: String): AppboxInstoreDialogFragment {
      // Fragments built without this have no arguments, so the first lazy access throws.
      return AppboxInstoreDialogFragment().apply {
        arguments = Bundle().apply {
          putParcelable(KEY_INTENT, destinationIntent)
          putInt(KEY_STORE_ID, storeId)
          putString(KEY_STORE_NAME, storeName)
        }
      }
    }
  }
}
