/*
 * Starts the app only to capture its first screen and asserts nothing. It serves the catalog from
 * a local MoreAppsServer and points AppConfig at it, then launches the manifest's launcher
 * activity. Before drawing the window, it lets the main looper and the server run for about two
 * seconds.
 */
package pelleza.invitationcardmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import helpers.AppConfig;
import moreapps.MoreAppsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the manifest's launcher activity with the more-apps
 * stand-in server running and writes the screen to target/launch-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MoreAppsServer server = new MoreAppsServer(new File("stubs/moreapps/catalog.json"));
        // Port 0 lets the system choose a free port, and the CDN address reuses the same server,
        // so icon requests reach its images handler as well.
        AppConfig.serverUrl = server.start(0);
        AppConfig.cdnUrl = AppConfig.serverUrl;
        // Reading the launcher from the package manager keeps the start correct even if the
        // manifest names a different launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Forty rounds of a 50 ms sleep and a looper idle, about two seconds, let background
        // requests finish and their posted results run on the main thread.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a view of width or height 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/launch-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        server.stop();
        System.out.println("Started " + activity.getClass().getName() + "; screen written to target/launch-screen.png");
    }
}
