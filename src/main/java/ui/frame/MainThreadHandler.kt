package ui.frame

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Creates the main thread handler, using reflection to reach the hidden asynchronous Handler APIs.
 */
object MainThreadHandler {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Dispatcher on a [Handler] of the main looper, or null when it could not be created.
     */
    private val dispatcher: HandlerDispatcher? = runCatching {
        // Any failure while creating the handler leaves dispatcher null instead of failing object
        // initialization.
        createMainHandler(Looper.getMainLooper()).asCoroutineDispatcher()
    }.getOrNull()

    /**
     * Creates a [Handler] for the main thread, allowing for asynchronous processing of messages.
     *
     * This method handles different Android versions and Handler creation strategies.
     *
     * @param looper The main [Looper] of the application.
     * @return A [Handler] instance for the main thread that supports asynchronous message handling.
     */
    @JvmStatic
    fun createMainHandler(looper: Looper): Handler {
        // From API 28 Handler.createAsync is called through reflection; older releases use the
        // (Looper, Callback, boolean) constructor with the flag true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val handler = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper)
            handler as Handler
        } else {
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                // Only a missing constructor falls back to a plain Handler; other reflection
                // failures propagate to the caller.
                return Handler(looper)
            }
            constructor.newInstance(looper, null, true)
        }
    }
}
