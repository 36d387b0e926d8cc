/*
 * Runs one of several unrelated jobs on a single object, picked by the kind passed at
 * construction. run casts target to the type its case expects, so a mismatched pair fails with
 * ClassCastException when run is called. The jobs range from toolbar and view updates to building
 * emoji data from a fetched font file, dispatching lifecycle events, restarting an activity and
 * writing strings to shared preferences. Two private helpers carry the longer cases: relaunch
 * serves case 3 and persistStrings serves case 11.
 */
package androidx.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.e1_2
import androidx.fragment.app.i0_2
import com.google.android.material.sidesheet.SideSheetBehavior
import compat.ActivityRelauncher
import compat.TokenCallbackRunnable
import compat.UnregisterCallbacksRunnable
import coupon.CustomCouponDetailFragment
import jp.co.ma_go.R
import jp.quavalor.appbox.coupon.ui.fragment.`AppboxCouponDetailFragment$setStoreThumbnail$1`
import jp.quavalor.appbox.telretor.ui.view.AppboxStaticObjectView
import jp.quavalor.appbox.telretor.ui.view.`AppboxStaticObjectView$loadImage$1`
import jp.quavalor.appbox.membercard.sdk.auth.AppboxMembercardWebViewAuthenticator
import jp.quavalor.appbox.membercard.sdk.auth.`AppboxMembercardWebViewAuthenticator$requestToken$1`
import jp.quavalor.appbox.membercard.ui.AppboxMembercardLoginActivity
import jp.quavalor.ibox.sample.ui.appbox.membercard.CustomAppboxMembercardLoginActivity
import membercard.CustomMembercardFragment
import messaging.PrefsStringQueue
import runnables.CaseRunnable
import tasks.RepeatingTask
import trace.TraceHelper
import typefaces.FontFileUtil
import typefaces.TypefaceFactory
import viewevents.ViewEvent
import work.WorkItem

/**
 * Runs one of several small tasks on [target]; [kind] selects which.
 */
class j_2(
    val kind: Int,
    val target: Any
) : Runnable {

    override fun run() {

        // Kinds with no case here, such as 8 or anything above 19, fall into the else branch and
        // its cast to CustomMembercardFragment.
        when (kind) {
            0 -> k_2.a(target as k_2)
            1 -> (target as Toolbar).l()
            2 -> (target as e1_2).c(false)
            3 -> {
                val activity = target as Activity
                // A finishing activity is left alone. From API 28 recreate is called directly.
                // Below that, relaunch is tried first and recreate is the fallback: on API 27 with
                // no requestRelaunchMethod, relaunch returns false and recreate runs.
                if (!activity.isFinishing) {
                    val sdk = Build.VERSION.SDK_INT
                    if (sdk >= 28) {
                        activity.recreate()
                    } else if (!relaunch(activity, sdk)) {
                        activity.recreate()
                    }
                }
            }
            4 -> {
                val loader = target as androidx.emoji2.text.l_2.b_2
                // Returns early, holding the lock on d, when h is null, so no font is fetched.
                synchronized(loader.d) {
                    if (loader.h == null) {
                        return
                    }
                }
                try {
                    val font = loader.d()
                    val resultCode = font.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.d) {}
                    }
                    // Any nonzero result becomes an exception that the catch below reports through
                    // h's a method.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    val metadataRepo = try {
                        // Each begin is paired with an end in a finally block, so the trace
                        // sections close even when opening the file or building the data throws.
                        TraceHelper.Sections.begin("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface = TypefaceFactory.impl.createTypeface(loader.a, arrayOf(font), 0)
                        val buffer = FontFileUtil.mapFile(loader.a, font.fileUri)
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            TraceHelper.Sections.begin("EmojiCompat.MetadataRepo.create")
                            androidx.emoji2.text.n(typeface, androidx.emoji2.text.m_2.a(buffer))
                        } finally {
                            TraceHelper.Sections.end()
                        }
                    } finally {
                        TraceHelper.Sections.end()
                    }
                    // h is read again under the lock at delivery time, and the result is dropped
                    // if it is null by then.
                    synchronized(loader.d) {
                        val callback = loader.h
                        if (callback != null) {
                            callback.b(metadataRepo)
                        }
                    }
                    loader.b()
                } catch (e: Throwable) {
                    synchronized(loader.d) {
                        val callback = loader.h
                        if (callback != null) {
                            callback.a(e)
                        }
                    }
                    loader.b()
                }
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val transitioningViews = target as ArrayList<View>
                i0_2.c(4, transitioningViews)
            }
            6 -> {
                val owner = target as androidx.lifecycle.t_2
                // The pause check runs first, so when both a and b are zero one run dispatches
                // ON_PAUSE and then ON_STOP. ON_STOP also needs c to be true.
                if (owner.b == 0) {
                    owner.c = true
                    owner.f.f(androidx.lifecycle.h_2.a_2.ON_PAUSE)
                }
                if (owner.a == 0 && owner.c) {
                    owner.f.f(androidx.lifecycle.h_2.a_2.ON_STOP)
                    owner.d = true
                }
            }
            7 -> {
                val workItem = target as WorkItem
                // The item is only handed to its own executor here, wrapped as case 4 of
                // CaseRunnable, so its work runs there rather than on this thread.
                val runnable = CaseRunnable(4, workItem)
                workItem.executor.submit(runnable)
            }
            9 -> {
                val event = target as ViewEvent
                val listener = event.listener
                if (listener != null) {
                    listener.onViewEvent(event.item, event.view, true)
                }
            }
            10 -> {
                val settleRunnable = target as SideSheetBehavior.d
                // b is cleared first. While the drag helper still reports movement, the stored
                // value goes back through a; otherwise y receives it only when h equals 2, and in
                // any other state nothing further happens.
                settleRunnable.b = false
                val behavior = settleRunnable.`this$0`
                val dragHelper = behavior.i
                if (dragHelper != null && dragHelper.isStillMoving()) {
                    settleRunnable.a(settleRunnable.a)
                } else if (behavior.h == 2) {
                    behavior.y(settleRunnable.a)
                }
            }
            11 -> persistStrings()
            12 -> {
                val manager = target as com.journeyapps.barcodescanner.b_2
                Log.d("b", "Finishing due to inactivity")
                manager.a.finish()
            }
            13 -> {
                val task = (target as RepeatingTask.Trigger).`this$0`
                // pending is cleared before start, so the flag already reads false while start
                // runs.
                task.pending = false
                task.start()
            }
            14 -> `AppboxCouponDetailFragment$setStoreThumbnail$1`.b(target as ImageView)
            15 -> `AppboxStaticObjectView$loadImage$1`.a(target as AppboxStaticObjectView)
            16 -> `AppboxMembercardWebViewAuthenticator$requestToken$1`.b(target as AppboxMembercardWebViewAuthenticator)
            17 -> AppboxMembercardLoginActivity.k(target as AppboxMembercardLoginActivity)
            18 -> {
                val fragment = target as CustomCouponDetailFragment
                // A detached fragment has no context and requireContext would throw, so the dialog
                // is skipped then.
                if (fragment.context != null) {
                    fragment.showCouponErrorDialog(
                        fragment.requireContext().getString(R.string.appbox_coupon_loading_error_message)
                    )
                }
            }
            19 -> {
                val activity = target as CustomAppboxMembercardLoginActivity
                // The OK button has no listener, so it only dismisses the dialog.
                AlertDialog.Builder(activity).setMessage(activity.getString(R.string.appbox_membercard_login_failed))
                    .setPositiveButton(R.string.appbox_membercard_ok, null).show()
            }
            else -> {
                val fragment = target as CustomMembercardFragment
                // Runs only while attached. The progress and error views are hidden before the
                // card and menu widgets are shown.
                if (fragment.context != null) {
                    fragment.progressBar.visibility = View.GONE
                    fragment.errorLayout.visibility = View.GONE
                    fragment.showMemberCardWidgets()
                    fragment.showMemberCardMenuWidgets()
                }
            }
        }

    }

    // Relaunches the activity through its main thread before API 28; false means the caller should recreate it.
    private fun relaunch(activity: Activity, sdk: Int): Boolean {
        // Gives up with false before touching anything when API 26 or 27 lacks
        // requestRelaunchMethod, or when both stop methods are missing.
        val isApi26Or27 = sdk == 26 || sdk == 27
        val requestRelaunchMethod = ActivityRelauncher.requestRelaunchMethod
        if ((isApi26Or27 && requestRelaunchMethod == null) ||
            (ActivityRelauncher.stopActivityMethod == null && ActivityRelauncher.stopMethod == null)
        ) {
            return false
        }
        val token: Any
        val mainThread: Any
        val application: Application
        val callbacks: ActivityRelauncher.RelaunchCallbacks
        try {
            // Each failure in this block returns false before the callbacks are registered.
            token = ActivityRelauncher.tokenField.get(activity) ?: return false
            mainThread = ActivityRelauncher.mainThreadField.get(activity) ?: return false
            application = activity.application
            callbacks = ActivityRelauncher.RelaunchCallbacks(activity)
            application.registerActivityLifecycleCallbacks(callbacks)
        } catch (e: Throwable) {
            return false
        }
        val handler = ActivityRelauncher.mainHandler
        try {
            // The token callback is posted before the relaunch request. The unregister runnable is
            // posted in finally, so the callbacks are removed even when the invoke throws.
            handler.post(TokenCallbackRunnable(callbacks, token))
            try {
                if (isApi26Or27) {
                    // On API 26 and 27 the main thread's relaunch method is invoked by reflection
                    // with the token and fixed remaining arguments; other versions below 28 reach
                    // recreate.
                    requestRelaunchMethod!!.invoke(mainThread, token, null, null, 0, false, null, null, false, false)
                } else {
                    activity.recreate()
                }
            } finally {
                handler.post(UnregisterCallbacksRunnable(application, callbacks))
            }
            // true tells case 3 not to recreate again. Any exception from posting or relaunching
            // yields false, and case 3 then falls back to recreate.
            return true
        } catch (e: Throwable) {
            return false
        }
    }

    private fun persistStrings() {
        val sp = target as PrefsStringQueue
        // The lock on items is held while the list is joined and committed synchronously. Each
        // string is followed by the separator, so [a, b] with a comma stores "a,b," and an empty
        // list stores an empty string.
        synchronized(sp.items) {
            sp.preferences.edit()
                .putString(sp.key, sp.items.fold(StringBuilder()) { sb, str -> sb.append(str).append(sp.separator) }
                    .toString())
                .commit()
        }
    }
}
