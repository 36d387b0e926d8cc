package app.dispatch2

import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.coupon.detail.CouponDetailFragment
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.HashSet
import java.util.concurrent.ScheduledFuture
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogSectionFragment
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogSectionSingleFragment
import jp.quavalor.appbox.content.ui.fragment.AppboxContentListFragment
import jp.quavalor.appbox.content.ui.fragment.AppboxContentSectionFragment
import jp.quavalor.appbox.content.ui.fragment.AppboxContentSectionSingleFragment
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponDetailFragment
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponListFragment
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponSectionFragment
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponSectionSingleFragment
import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteSectionSingleFragment
import jp.quavalor.appbox.marketing.sdk.AppboxMarketing
import jp.quavalor.ibox.sample.MainApplication
import l5.h0_2
import l5.j0_2

/**
 * Shared callback object; [kind] selects which behaviour runs against [target].
 */
class MultiCallback(val kind: Int, val target: Any) :
    c2.b_2.a_2<Any?>, b2.p_2.a_2<Any?, Any?>, i3.b_2<Any?, Any?>, i3.e_2<Any?>,
    ActivityResultCallback<ActivityResult>, i3.g_2<Any?> {

    override fun apply(unused: Any?): Any? {
        when (kind) {
            1 -> {
                val backend = target as s1.c_2
                val request = unused as s1.c_2.a_2
                val url = request.a
                val logTag = y1.a_2.c("CctTransportBackend")
                if (Log.isLoggable(logTag, 4)) {
                    Log.i(logTag, String.format("Making request to: %s", url))
                }
                val connection = request.a.openConnection() as HttpURLConnection
                connection.connectTimeout = 30000
                connection.readTimeout = backend.g
                connection.doOutput = true
                // Redirects are not followed here, so 301, 302 and 307 reach the check below and
                // the caller gets the Location target instead of a silently followed response.
                connection.instanceFollowRedirects = false
                connection.requestMethod = "POST"
                connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.8"))
                // This header must match the GZIPOutputStream used for the body below.
                connection.setRequestProperty("Content-Encoding", "gzip")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept-Encoding", "gzip")
                val apiKey = request.c
                if (apiKey != null) {
                    connection.setRequestProperty("X-Goog-Api-Key", apiKey)
                }
                // Write the gzipped JSON request body
                try {
                    connection.outputStream.use { outputStream ->
                        GZIPOutputStream(outputStream).use { stream ->
                            val encoder = backend.a
                            val requestBody = request.b
                            val writer = BufferedWriter(OutputStreamWriter(stream))
                            val config = encoder.a
                            val jsonWriter = a5.f_2(writer, config.a, config.b, config.c, config.d)
                            jsonWriter.f(requestBody)
                            jsonWriter.h()
                            // The BufferedWriter is never closed, so this flush is what moves
                            // buffered JSON into the gzip stream before it closes and writes its
                            // trailer. Without it, the body would be cut short.
                            jsonWriter.b.flush()
                        }
                    }
                } catch (e: ConnectException) {
                    // Connection failures map to 500. These catches must stay ahead of the
                    // IOException catch, which is their supertype; otherwise they would be
                    // reported as 400.
                    y1.a_2.b("CctTransportBackend", "Couldn't open connection, returning with 500", e)
                    return s1.c_2.b_2(500, null, 0L)
                } catch (e: UnknownHostException) {
                    y1.a_2.b("CctTransportBackend", "Couldn't open connection, returning with 500", e)
                    return s1.c_2.b_2(500, null, 0L)
                } catch (e: y4.b_2) {
                    y1.a_2.b("CctTransportBackend", "Couldn't encode request, returning with 400", e)
                    return s1.c_2.b_2(400, null, 0L)
                } catch (e: IOException) {
                    y1.a_2.b("CctTransportBackend", "Couldn't encode request, returning with 400", e)
                    return s1.c_2.b_2(400, null, 0L)
                }
                val responseCode = connection.responseCode
                val statusTag = y1.a_2.c("CctTransportBackend")
                if (Log.isLoggable(statusTag, 4)) {
                    Log.i(statusTag, String.format("Status Code: %d", responseCode))
                }
                y1.a_2.a("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
                y1.a_2.a("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
                // Redirects are reported back with their target location
                if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                    val location = connection.getHeaderField("Location")
                    // A missing or malformed Location header makes URL() throw
                    // MalformedURLException instead of returning a result.
                    return s1.c_2.b_2(responseCode, URL(location), 0L)
                }
                // Any other non-200 status returns with no URL and 0 as the third value. The body
                // is never read.
                if (responseCode != 200) {
                    return s1.c_2.b_2(responseCode, null, 0L)
                }
                connection.inputStream.use { inputStream ->
                    val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                        GZIPInputStream(inputStream)
                    } else {
                        inputStream
                    }
                    stream.use {
                        // The whole body is parsed, and only its field a is returned as the third
                        // value alongside the 200.
                        val nextRequestMillis = t1.n.a(BufferedReader(InputStreamReader(it))).a
                        return s1.c_2.b_2(responseCode, null, nextRequestMillis)
                    }
                }
            }

            4 -> {
                val store = target as b2.p_2
                val writableDb = unused as SQLiteDatabase
                // This has no WHERE clause, so every dropped-event row is removed before the
                // upload time is recorded.
                val deleteStatement = writableDb.compileStatement("DELETE FROM log_event_dropped")
                deleteStatement.execute()
                // The value from store.b.a() is concatenated straight into the SQL as the new
                // last_metrics_upload_ms.
                writableDb.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.b.a()).execute()
                return null
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val metadataById = target as MutableMap<Long, MutableSet<b2.p_2.b_2>>
                val cursor = unused as Cursor
                // Rows are grouped by the long in column 0, each adding an entry built from
                // columns 1 and 2. An empty cursor leaves the map unchanged.
                while (cursor.moveToNext()) {
                    val backendName = cursor.getLong(0)
                    var targetBackendName = metadataById[backendName]
                    if (targetBackendName == null) {
                        targetBackendName = HashSet()
                        metadataById[backendName] = targetBackendName
                    }
                    targetBackendName.add(b2.p_2.b_2(cursor.getString(1), cursor.getString(2)))
                }
                return null
            }
        }
    }

    override fun onComplete(task: i3.k_2<Any?>) {
        when (kind) {
            7 -> {
                h0_2.b(target as Intent)
            }

            8 -> {
                val b = target as j0_2.a_2
                b.b.c(null)
            }

            9 -> {
                (target as ScheduledFuture<*>).cancel(false)
            }

            else -> {
                val mainApplication = target as MainApplication
                // The token is passed on only when task.l() is true. Otherwise the completion is
                // ignored.
                if (task.l()) {
                    val token = task.h() as String?
                    AppboxMarketing.setToken(mainApplication.applicationContext, token)
                }
            }
        }
    }

    override fun onActivityResult(object1: ActivityResult) {
        when (kind) {
            10 -> AppboxCatalogSectionFragment.b(target as AppboxCatalogSectionFragment, object1)
            11 -> AppboxCatalogSectionSingleFragment.c(target as AppboxCatalogSectionSingleFragment, object1)
            12 -> AppboxContentListFragment.d(target as AppboxContentListFragment, object1)
            13 -> AppboxContentSectionFragment.c(target as AppboxContentSectionFragment, object1)
            14 -> AppboxContentSectionSingleFragment.g(target as AppboxContentSectionSingleFragment, object1)
            15 -> AppboxCouponDetailFragment.d(target as AppboxCouponDetailFragment, object1)
            16 -> AppboxCouponListFragment.d(target as AppboxCouponListFragment, object1)
            17 -> AppboxCouponSectionFragment.b(target as AppboxCouponSectionFragment, object1)
            18 -> AppboxCouponSectionSingleFragment.g(target as AppboxCouponSectionSingleFragment, object1)
            19 -> AppboxFavoriteSectionSingleFragment.g(target as AppboxFavoriteSectionSingleFragment, object1)
            else -> {
                val fragment = target as CouponDetailFragment
                val resultCode = object1.resultCode
                var message: String? = null
                val data = object1.data
                val succeeded: Boolean
                // -1 is Activity.RESULT_OK; 100 reports a failed coupon operation
                if (resultCode == -1) {
                    if (data != null) {
                        // The message stays null when no intent came back or the extra is absent.
                        message = data.getStringExtra("APPBOX_COUPON_MESSAGE")
                    }
                    succeeded = true
                } else {
                    // Any other result code, including RESULT_CANCELED (0), returns without
                    // touching the widgets.
                    if (resultCode != 100) {
                        return
                    }
                    if (data != null) {
                        message = data.getStringExtra("APPBOX_COUPON_MESSAGE")
                    }
                    succeeded = false
                }
                fragment.setResultWidgets(succeeded, message)
            }
        }
    }

    override fun b(): Any? {
        return (target as b2.c_2).a()
    }

    /**
     * The location may be null, and it is forwarded as is.
     */
    override fun c(locVector: Any?) { (target as AppboxAsyncCallback).onComplete(locVector as Location?) }

    @Throws(IOException::class)
    override fun d(result: i3.k_2<Any?>): Any? {
        // A null bundle is treated the same as a reply with no recognised key:
        // SERVICE_NOT_AVAILABLE.
        val extras = result.i() as Bundle?
        if (extras == null) {
            throw IOException("SERVICE_NOT_AVAILABLE")
        }

        // The keys are checked in a fixed order: registration_id, then unregistered, then error.
        // The first one present decides the result.
        val token = extras.getString("registration_id")
        if (token != null) {
            return token
        }

        val unregistered = extras.getString("unregistered")
        if (unregistered != null) {
            return unregistered
        }

        val error = extras.getString("error")
        // "RST" is translated to INSTANCE_ID_RESET. Any other error string becomes the exception
        // message unchanged.
        if ("RST" == error) {
            throw IOException("INSTANCE_ID_RESET")
        } else if (error != null) {
            throw IOException(error)
        } else {
            // The Throwable is only there to put a stack trace in the log. Execution still falls
            // through to the throw below.
            Log.w("FirebaseMessaging", "Unexpected response: $extras", Throwable())
        }

        throw IOException("SERVICE_NOT_AVAILABLE")
    }
}
