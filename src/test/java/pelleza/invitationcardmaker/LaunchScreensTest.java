package pelleza.invitationcardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import helpers.AppConfig;
import moreapps.MoreAppsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import pelleza.invitationcardmaker.Activity.FirstActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreensTest {
    MoreAppsServer server;

    @Before
    public void startServer() throws Exception {
        server = new MoreAppsServer(new File("stubs/moreapps/catalog.json"));
        AppConfig.serverUrl = server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launchScreenFillsMoreAppsFromFetch() throws Exception {
        FirstActivity activity = Robolectric.setupActivity(FirstActivity.class);
        RecyclerView list = activity.findViewById(R.id.grid_More_Apps);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(list.getAdapter());
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
