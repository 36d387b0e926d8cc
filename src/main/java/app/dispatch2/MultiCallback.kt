/*
 * Implements four Play services task and activity-result callback interfaces in one class, and
 * each method casts target to the type its path expects, so an instance works only where the
 * target matches the callback it is registered as. onComplete branches on kind: it either cancels
 * a scheduled future or forwards a successful task's string result to AppboxMarketing.
 * onActivityResult reports a coupon outcome to a fragment, onSuccess relays a location, and then
 * turns a task's Bundle into a string or an IOException.
 */
package app.dispatch2

import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.coupon.detail.CouponDetailFragment
import java.io.IOException
import java.util.concurrent.ScheduledFuture
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.marketing.sdk.AppboxMarketing
import jp.quavalor.ibox.sample.MainApplication
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

/**
 * Shared callback object; [kind] selects which behaviour runs against [target].
 */
class MultiCallback(val kind: Int, val target: Any) :
    Continuation<Any?, Any?>, OnCompleteListener<Any?>, ActivityResultCallback<ActivityResult>,
    OnSuccessListener<Any?> {

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            // With false, a running scheduled task is not interrupted, and the completed task's
            // result is ignored.
            9 -> {
                (target as ScheduledFuture<*>).cancel(false)
            }

            else -> {
                // Any kind other than 9 requires target to be a MainApplication, or the cast
                // throws ClassCastException.
                val mainApplication = target as MainApplication
                // The token is passed on only when the task succeeded. Otherwise the completion is
                // ignored.
                if (task.isSuccessful) {
                    val token = task.result as String?
                    AppboxMarketing.setToken(mainApplication.applicationContext, token)
                }
            }
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            else -> {
                val fragment = target as CouponDetailFragment
                val resultCode = result.resultCode
                var message: String? = null
                val data = result.data
                val succeeded: Boolean
                // 100 reports a failed coupon operation
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        message = data.getStringExtra("APPBOX_COUPON_MESSAGE")
                    }
                    succeeded = true
                } else {
                    // Any other code, such as RESULT_CANCELED, returns without updating the
                    // fragment.
                    if (resultCode != 100) {
                        return
                    }
                    if (data != null) {
                        message = data.getStringExtra("APPBOX_COUPON_MESSAGE")
                    }
                    succeeded = false
                }
                // message stays null when the intent carries no data or no such extra.
                fragment.setResultWidgets(succeeded, message)
            }
        }
    }

    /**
     * target must be an AppboxAsyncCallback, and a null location is passed on as null.
     */
    override fun onSuccess(location: Any?) { (target as AppboxAsyncCallback<Location?>).onComplete(location as Location?) }

    @Throws(IOException::class)
    override fun then(result: Task<Any?>): Any? {
        // An IOException failure of the task is rethrown as is, while other failures surface as
        // RuntimeExecutionException.
        val extras = result.getResult(IOException::class.java) as Bundle?
        if (extras == null) {
            throw IOException("SERVICE_NOT_AVAILABLE")
        }

        // Keys are checked in order, so a bundle holding both registration_id and error still
        // returns the token.
        val token = extras.getString("registration_id")
        if (token != null) {
            return token
        }

        val unregistered = extras.getString("unregistered")
        if (unregistered != null) {
            return unregistered
        }

        val error = extras.getString("error")
        if ("RST" == error) {
            throw IOException("INSTANCE_ID_RESET")
        } else if (error != null) {
            throw IOException(error)
        } else {
            // When no known key is present, this logs with a Throwable for a stack trace and then
            // falls through to SERVICE_NOT_AVAILABLE.
            Log.w("FirebaseMessaging", "Unexpected response: $extras", Throwable())
        }

        throw IOException("SERVICE_NOT_AVAILABLE")
    }
}
