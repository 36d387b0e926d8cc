package jp.co.ma_go.marketing.bg;

import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;

/**
 * Tests of the SDK's background work against the stand-in server (stub-data/marketing/bg), each in a fresh
 * process of the app.
 */
@RunWith(StubServerTestRunner.class)
@Config(shadows = Jobs.class)
public abstract class BackgroundTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/marketing/bg");

    protected Application app;

    @Before
    public void newProcess() {
        app = Device.newProcess();
    }
}
