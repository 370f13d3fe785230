/*
 * Tests the saved-cards album and the full-screen viewer against PNG files that save() writes into
 * the app folder on external storage. Each card is one solid colour, so colour() can tell which
 * card a view holds from its top-left pixel. The @Before hook grants both storage permissions, so
 * a test that wants the refused path must deny them itself. shown() picks out the single ViewPager
 * page whose left edge matches the scroll offset, which is the page actually on screen.
 */
package pelleza.invitationcardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.karumi.dexter.DexterActivity;

import helpers.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import pelleza.invitationcardmaker.Activity.FullScreenViewActivity;
import pelleza.invitationcardmaker.Activity.MainActivity;
import pelleza.invitationcardmaker.Activity.MyAlbumActivity;

public class MyCreationsTest extends AppTestBase {
    @Before
    public void grantStorage() {
        // Robolectric refuses runtime permissions until they are granted, so without this no test
        // could read the folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Writes a 20x20 PNG filled with one colour, creating the folder if it is missing; the tests
     * give later saves higher numbers in the name and expect those first in the list.
     */
    static void save(String name, int colour) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.appFolderName);
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Every pixel of a saved card has the same colour, so pixel (0,0) alone identifies the card; a
     * drawable that is not a BitmapDrawable throws ClassCastException here.
     */
    static int colour(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * The colour of the one page in view.
     */
    static int shown(ViewPager pager) {
        // A page is in view when its left edge equals the pager's scroll offset; for example, with
        // 480 px pages, item 1 sits at left 480 and is on screen when scrollX is 480.
        int shown = 0;
        int colour = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                colour = colour((ImageView) pager.getChildAt(i));
                shown++;
            }
        }
        // Exactly one page must match; none or two means the pager has not settled on one page,
        // and the test fails here.
        assertEquals(1, shown);
        return colour;
    }

    @Test
    public void savedCardsListNewestFirstAndATapOpensTheViewerOnThatCard() throws Exception {
        save("Card_1000.png", Color.RED);
        save("Card_2000.png", Color.BLUE);
        MyAlbumActivity album = Robolectric.setupActivity(MyAlbumActivity.class);
        RecyclerView list = album.findViewById(R.id.recycler_view);
        // Runs whatever the album posted to the main thread during setup before the list is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, album.findViewById(R.id.noimg).getVisibility());
        // Blue is Card_2000, the later save, so it must come first: newest first.
        assertEquals(Color.BLUE, colour((ImageView) list.getChildAt(0)));

        // Tapping the second row (red, Card_1000) must pass its list index 1 as "position", and
        // the viewer must open on that same index.
        list.getChildAt(1).performClick();
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("position", -1));
        // The viewer is built from the captured intent, just as the system would receive it.
        FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class, viewer).setup().get();
        ViewPager pager = full.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Reads the pixels on screen as well as getCurrentItem, so the pager must really have
        // scrolled to page 1.
        assertEquals(Color.RED, shown(pager));
    }

    @Test
    public void cardsSavedSinceTheLastVisitShowOnceReadAccessIsGranted() throws Exception {
        String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // The first visit lists only Card_1000; Card_2000 is saved after it, so only a fresh load
        // can show it.
        save("Card_1000.png", Color.RED);
        Robolectric.setupActivity(MyAlbumActivity.class);
        save("Card_2000.png", Color.BLUE);
        // With access refused, the new album cannot list the folder when it is created; the grant
        // delivered below for request code 101 must make it reload and show both cards.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        MyAlbumActivity album = Robolectric.setupActivity(MyAlbumActivity.class);
        RecyclerView list = album.findViewById(R.id.recycler_view);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The callback carries only the read permission, and that alone must be enough to trigger
        // the reload.
        album.onRequestPermissionsResult(101, new String[]{storage[0]}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Color.BLUE, colour((ImageView) list.getChildAt(0)));

        // Card_3000 is saved after the album loaded, and the viewer then starts without access,
        // asking for position 0.
        save("Card_3000.png", Color.GREEN);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class, new Intent().putExtra("position", 0)).setup().get();
        // Without access the viewer starts Dexter's permission activity; running that activity
        // once access is granted reports the grant back, after which the viewer must hold three
        // cards.
        Intent request = shadowOf(full).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        Robolectric.buildActivity(DexterActivity.class, request).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = full.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Green at position 0 shows the viewer also lists newest first and keeps the requested
        // position after reloading.
        assertEquals(Color.GREEN, shown(pager));
    }

    @Test
    public void noFolderShowsTheEmptyImageAndBackGoesHome() {
        // No card is saved, so the app folder does not exist; the album must show the noimg
        // placeholder and hide the list.
        MyAlbumActivity album = Robolectric.setupActivity(MyAlbumActivity.class);
        assertEquals(View.VISIBLE, album.findViewById(R.id.noimg).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.recycler_view).getVisibility());

        // Back must start MainActivity and also finish the album.
        album.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        assertTrue(album.isFinishing());
    }
}
