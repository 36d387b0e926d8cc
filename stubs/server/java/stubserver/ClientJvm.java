// Stands in for two behaviours of Android's HTTP client that the JDK's HttpURLConnection (used under Robolectric) lacks.
package stubserver;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * For the JVM that runs the app (tests, start command), once per JVM:
 * - URL.getContent() of an image: Android hands back the raw InputStream (the SDK casts it so), the JDK an
 *   ImageProducer; a content handler factory makes image/* answer the stream.
 * - PATCH (UsersUpdateRequest): Android's HttpURLConnection accepts it, the JDK's refuses it; the JDK's list of
 *   methods gets PATCH in place of TRACE, which nothing here uses. Needs --add-opens java.base/java.net=ALL-UNNAMED.
 */
public final class ClientJvm {
    private static boolean installed;

    private ClientJvm() {
    }

    public static synchronized void install() {
        if (installed) return;
        installed = true;
        try {
            URLConnection.setContentHandlerFactory(mime -> mime != null && mime.startsWith("image/") ? new ContentHandler() {
                @Override
                public Object getContent(URLConnection urlc) throws IOException {
                    return urlc.getInputStream();
                }
            } : null);
        } catch (Error e) {
            System.err.println("stubserver.ClientJvm: a content handler factory is already set: " + e);
        }
        try {
            Field f = HttpURLConnection.class.getDeclaredField("methods");
            f.setAccessible(true);
            String[] methods = (String[]) f.get(null);
            if (!Arrays.asList(methods).contains("PATCH")) {
                for (int i = 0; i < methods.length; i++) {
                    if (methods[i].equals("TRACE")) methods[i] = "PATCH";
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.err.println("stubserver.ClientJvm: PATCH stays refused (run with --add-opens java.base/java.net=ALL-UNNAMED): " + e);
        }
    }
}
