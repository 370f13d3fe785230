/*
 * Shows the images saved in the app's folder on external storage in a full-screen pager, opened at
 * the "position" intent extra. loadGalleryImages refills the static AlbumLoader.savedImages list;
 * the list is then sorted in descending order and handed to FullScreenImageAdapter. From Android
 * M, loading waits for Dexter to grant the storage permissions; on older versions it happens
 * directly in onCreate.
 */
package pelleza.invitationcardmaker.Activity;

import adapters.FullScreenImageAdapter;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import pelleza.invitationcardmaker.R;
import pelleza.invitationcardmaker.Utils.AlbumLoader;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import helpers.AppConfig;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class FullScreenViewActivity extends AppCompatActivity {
    private ViewPager galleryPager;
    private FullScreenImageAdapter galleryPagerAdapter;
    private AlbumLoader galleryScanner;

    /**
     * Clears the static list first so that repeated loads do not add duplicates, then scans the
     * app folder under external storage.
     */
    static void loadGalleryImages() {
        AlbumLoader.savedImages.clear();
        AlbumLoader.loadImages(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.appFolderName + "/"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen_view);
        galleryPager = (ViewPager) findViewById(R.id.pager);
        galleryScanner = new AlbumLoader(this);
        // From Android M, storage access needs a runtime grant, so the load happens in the Dexter
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(this).withPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // If any permission is denied, nothing is loaded here, and the pager shows
                    // only what the block below found.
                    if (report.areAllPermissionsGranted()) {
                        FullScreenViewActivity.loadGalleryImages();
                        // The check may report after onCreate has set the pager up, so the loaded
                        // images are sorted and handed to it here.
                        Collections.sort(AlbumLoader.savedImages);
                        // Sorting and then reversing leaves the list in descending order.
                        Collections.reverse(AlbumLoader.savedImages);
                        galleryPagerAdapter = new FullScreenImageAdapter(FullScreenViewActivity.this, AlbumLoader.savedImages);
                        galleryPager.setAdapter(galleryPagerAdapter);
                        galleryPager.setCurrentItem(getIntent().getIntExtra("position", 0));
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                    // Continuing lets the system permission dialog appear without showing a
                    // rationale.
                    token.continuePermissionRequest();
                }
            }).check();
        } else {
            loadGalleryImages();
        }
        // This block runs right after the permission check has started. Below M the list was just
        // loaded. On M and later, it uses whatever the static list already holds and may be
        // replaced when the callback fires.
        int currentPosition = getIntent().getIntExtra("position", 0);
        // With an empty list the pager gets no adapter and stays blank.
        if (AlbumLoader.savedImages.size() != 0) {
            Collections.sort(AlbumLoader.savedImages);
            Collections.reverse(AlbumLoader.savedImages);
            galleryPagerAdapter = new FullScreenImageAdapter(this, AlbumLoader.savedImages);
            galleryPager.setAdapter(galleryPagerAdapter);
            galleryPager.setCurrentItem(currentPosition);
        }
    }
}
