// Stands in for the Appbox API servers (https://<sub>.{appbox-api-domain}/...): TLS, host names, routing, seed data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server on the loopback address, answering every sub-domain of the API domain
 * (system property stubserver.domain, default appbox.test:18443, the manifest's APPBOX_CUSTOM_DOMAIN).
 * Its state is made from the seed files of a folder ({@link #load}); requests are handled one at a time.
 * The certificate is the keystore made by keys.sh: system property stubserver.keystore, else keystore.p12
 * next to the trust store named by javax.net.ssl.trustStore, else target/stub-server/keystore.p12.
 */
public final class StubServer {

    public static final String DEFAULT_DOMAIN = "appbox.test:18443";

    private static StubServer instance;

    private final HttpsServer server;
    private final ExecutorService executor;
    final String domain;
    private Data data;

    private StubServer(String domain, Path keystore) throws Exception {
        this.domain = domain;
        int port = Integer.parseInt(domain.substring(domain.lastIndexOf(':') + 1));
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = java.nio.file.Files.newInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // the loopback address that the hosts file gives the domain (keys.sh: one per build folder)
        InetAddress loopback = InetAddress.getByName(domain.substring(0, domain.lastIndexOf(':')));
        server = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server once per JVM (later calls keep it) and loads the seed folder. */
    public static synchronized StubServer start(Path dataDir) throws Exception {
        if (instance == null) {
            String keystore = System.getProperty("stubserver.keystore");
            Path ks;
            if (keystore != null) {
                ks = Paths.get(keystore);
            } else if (System.getProperty("javax.net.ssl.trustStore") != null) {
                ks = Paths.get(System.getProperty("javax.net.ssl.trustStore")).resolveSibling("keystore.p12");
            } else {
                ks = Paths.get("target/stub-server/keystore.p12");
            }
            // the port is the manifest's: while another test JVM of this machine holds it, wait for it
            long end = System.currentTimeMillis() + 1_200_000L;
            while (instance == null) {
                try {
                    instance = new StubServer(System.getProperty("stubserver.domain", DEFAULT_DOMAIN), ks);
                } catch (java.net.BindException e) {
                    if (System.currentTimeMillis() > end) throw e;
                    Thread.sleep(2000);
                }
            }
        }
        instance.load(dataDir);
        return instance;
    }

    /** The running server, or null. */
    public static synchronized StubServer get() {
        return instance;
    }

    /** Forgets all state and starts again from the seed files of dataDir. */
    public synchronized void load(Path dataDir) throws Exception {
        data = new Data(dataDir, domain);
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (instance == this) instance = null;
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** What the server recorded under a kind (events, locations, operation_logs, users...), as JSON texts. */
    public synchronized List<String> records(String kind) {
        return new ArrayList<>(data.records.list(kind));
    }

    /** Every request since the last load, as "METHOD sub /path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(data.requestLog);
    }

    /** The whole mutable state as one JSON text (users, favorites, coupon uses, tokens...). */
    public synchronized String stateJson() {
        return data.stateJson().toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Call call = read(ex);
            synchronized (this) {
                data.requestLog.add(call.method + " " + call.sub + " " + ex.getRequestURI());
                reply = data.router.dispatch(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "E500", "Internal Server Error", String.valueOf(e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (reply.body == null || reply.status == 304) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Call read(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String sub = host == null ? "" : host.split("[.:]")[0];
        Map<String, List<String>> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        return new Call(sub, ex.getRequestMethod(), ex.getRequestURI().getPath(), query, headers,
                new String(body, StandardCharsets.UTF_8));
    }

    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    /** Start command: java stubserver.StubServer [dataDir] (default stubs/server/data); runs until killed. */
    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
        StubServer s = start(dir);
        System.out.println("stub server on https://<sub>." + s.domain + "/ with data " + dir.toAbsolutePath());
        Thread.currentThread().join();
    }
}
