package jp.co.ma_go.testing;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import stubserver.ClientJvm;
import stubserver.StubServer;

/**
 * Starts the stand-in API server (once per JVM, on the manifest's APPBOX_CUSTOM_DOMAIN) and, before each test,
 * resets its state to a seed folder: a test resource folder (e.g. "stub-data/coupon" for
 * src/test/resources/stub-data/coupon/), else a path from the project folder (default: stubs/server/data).
 * Use with {@code @RunWith(StubServerTestRunner.class)}.
 */
public class StubServerRule implements TestRule {

    private final String folder;

    public StubServerRule() {
        this("stubs/server/data");
    }

    public StubServerRule(String folder) {
        this.folder = folder;
    }

    @Override
    public Statement apply(Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                ClientJvm.install();
                StubServer.start(dataDir(folder));
                base.evaluate();
            }
        };
    }

    /** Resets the server's state to another seed folder in the middle of a test. */
    public void load(String otherFolder) throws Exception {
        StubServer.get().load(dataDir(otherFolder));
    }

    private static Path dataDir(String folder) throws URISyntaxException {
        URL url = StubServerRule.class.getClassLoader().getResource(folder);
        Path dir = url != null && "file".equals(url.getProtocol()) ? Paths.get(url.toURI()) : Paths.get(folder);
        if (!Files.isDirectory(dir)) throw new IllegalArgumentException("no seed folder " + folder);
        return dir;
    }

    /** What the server recorded under a kind (events, locations, users, coupon_uses, logins...), as JSON texts. */
    public List<String> records(String kind) {
        return StubServer.get().records(kind);
    }

    /** The requests since the last reset, as "METHOD sub /path?query". */
    public List<String> requests() {
        return StubServer.get().requests();
    }

    /** The server's whole state as one JSON text. */
    public String stateJson() {
        return StubServer.get().stateJson();
    }
}
