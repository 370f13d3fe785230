/*
 * Before each test a server is started on a free port, and the static AppConfig fields get fixed
 * values; after each test the server is stopped. Subclasses call waitUntil to let background work
 * reach the main looper.
 */
package pelleza.invitationcardmaker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import helpers.AppConfig;
import moreapps.MoreAppsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Runs each test with the more-apps stand-in server on this machine and the app's statics as the
 * app starts with them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MoreAppsServer server;

    @Before
    public void startServer() throws Exception {
        server = new MoreAppsServer(new File("stubs/moreapps/catalog.json"));
        // Port 0 lets the system pick a free port; the returned base URL serves both the API and
        // icon URLs.
        AppConfig.serverUrl = server.start(0);
        AppConfig.cdnUrl = AppConfig.serverUrl;
        AppConfig.splashKey = "invitationcardmaker";
        AppConfig.acLink = "market://search?q=pub:Pelleza";
        AppConfig.showRateDialog = true;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, for at most about five seconds.
     */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 25 ms make the five seconds. The condition is checked before each round,
        // so a true one returns at once. A false one returns silently after the limit, leaving the
        // caller's assert to fail.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
