/*
 * Fills the card's texts from the details extras, then lets the user swap parts through other
 * screens. Each button starts a screen with its own request code, and onActivityResult routes the
 * answer to the design background, the photo or the sticker. A photo takes two hops, picker then
 * crop, before the edited bitmap arrives under REQUEST_PHOTO. Saving first asks for storage
 * permission through Dexter, and the listener then calls onStoragePermissionGranted. That method
 * draws the card view into a bitmap, writes a PNG and shows the interstitial if one is loaded.
 * Closing the ad loads the next one.
 */
package pelleza.invitationcardmaker.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import app.stickers.StickerSelectFragment;
import helpers.AppConfig;
import pelleza.invitationcardmaker.R;
import pelleza.invitationcardmaker.Utils.ImageAssets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The card: the chosen design behind the seven texts of the details screen, with a photo and a
 * sticker. Save writes it as a PNG into the app folder on external storage.
 */
public class MakeCardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The request codes tell onActivityResult which screen is answering, so they must stay
     * distinct.
     */
    static final int REQUEST_DESIGN = 1, REQUEST_GALLERY = 2, REQUEST_PHOTO = 3, REQUEST_STICKER = 4;
    /**
     * The extras of the details screen, in the order of the card's text views.
     */
    static final String[] EXTRAS = {"title", "msg", "from", "to", "date", "time", "vanue"};
    /**
     * Runs parallel to EXTRAS: the text of EXTRAS[i] goes to the view TEXT_IDS[i], so both arrays
     * must keep the same length and order.
     */
    static final int[] TEXT_IDS = {R.id.txttitle, R.id.txtmsg, R.id.txtfrom, R.id.txtto, R.id.txtdate, R.id.txttime, R.id.txtvanue};
    /**
     * Shared with AdReloadListener, which loads a new ad into it after each close.
     */
    InterstitialAd admobAd;
    /**
     * The view whose drawing is saved, so everything inside it ends up in the PNG.
     */
    View card;
    ImageView background, photo, sticker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makecard);
        card = findViewById(R.id.card);
        background = (ImageView) findViewById(R.id.cardbg);
        photo = (ImageView) findViewById(R.id.cardphoto);
        sticker = (ImageView) findViewById(R.id.cardsticker);
        for (int i = 0; i < EXTRAS.length; i++) {
            ((TextView) findViewById(TEXT_IDS[i])).setText(getIntent().getStringExtra(EXTRAS[i]));
        }
        findViewById(R.id.btndesign).setOnClickListener(this);
        findViewById(R.id.btnphoto).setOnClickListener(this);
        findViewById(R.id.btnsticker).setOnClickListener(this);
        findViewById(R.id.btnsave).setOnClickListener(this);

        admobAd = new InterstitialAd(this);
        admobAd.setAdUnitId(getResources().getString(R.string.ads_interstitial));
        // The first ad starts loading as the screen opens, so it can be ready by the first save.
        admobAd.loadAd(new AdRequest.Builder().build());
        admobAd.setAdListener(new AdReloadListener(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btndesign:
                startActivityForResult(new Intent(this, SelectCardActivity.class), REQUEST_DESIGN);
                break;
            case R.id.btnphoto:
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_GALLERY);
                break;
            case R.id.btnsticker:
                startActivityForResult(new Intent(this, StickerActivity.class), REQUEST_STICKER);
                break;
            case R.id.btnsave:
                // The save itself runs later, from the listener, once Dexter reports the
                // permissions.
                Dexter.withActivity(this).withPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").withListener(new StoragePermissionListener(this, "1")).check();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen returns here before data is touched, since data can be null in that
        // case.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_DESIGN) {
            try {
                // The design screen answers with an asset path in the "frame" extra, which is
                // decoded from the assets here.
                InputStream in = getAssets().open(data.getStringExtra("frame"));
                background.setImageBitmap(BitmapFactory.decodeStream(in));
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_GALLERY) {
            // The editor opened by the crop screen answers REQUEST_PHOTO here.
            startActivityForResult(new Intent(this, CropActivity.class).setData(data.getData()), REQUEST_PHOTO);
        } else if (requestCode == REQUEST_PHOTO) {
            // The bitmap arrives through EditImageActivity's static field, not through the intent.
            photo.setImageBitmap(EditImageActivity.editedBitmap);
        } else if (requestCode == REQUEST_STICKER && ImageAssets.stickerSelected) {
            // The flag is cleared once it is used, so a later sticker result applies a bitmap only
            // if the flag is set again.
            ImageAssets.stickerSelected = false;
            sticker.setImageBitmap(StickerSelectFragment.selectedBitmap);
        }
    }

    /**
     * Writes the card as it shows into the app folder, under a name that sorts by time.
     */
    public final void onStoragePermissionGranted() {
        // The bitmap matches the card view's current size in pixels, so the PNG holds exactly what
        // the screen shows.
        Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.appFolderName + "/");
        // mkdirs returns false when the folder already exists. The result is ignored, and the
        // write below reports any real failure.
        folder.mkdirs();
        // Names differ by the millisecond, so repeated saves don't overwrite each other and they
        // sort in save order.
        File file = new File(folder, "Card_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Toast.makeText(this, "Card saved to " + AppConfig.appFolderName, Toast.LENGTH_SHORT).show();
            // The ad shows only after a successful save and only if it has finished loading.
            // Otherwise the save ends with just the toast.
            if (admobAd.isLoaded()) {
                admobAd.show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "The card could not be saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Storage permission result handler for MakeCardActivity. It acts only when every permission is
     * granted and the option is "1"; anything else is ignored.
     */
    static final class StoragePermissionListener implements MultiplePermissionsListener {
        final MakeCardActivity activity;
        final String option;

        StoragePermissionListener(MakeCardActivity activity, String option) {
            this.activity = activity;
            this.option = option;
        }

        @Override
        public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            // Continues the request without showing a rationale.
            token.continuePermissionRequest();
        }

        @Override
        public final void onPermissionsChecked(MultiplePermissionsReport report) {
            if ((report.areAllPermissionsGranted()) && (option.equals("1"))) {
                activity.onStoragePermissionGranted();
            }
        }
    }

    /**
     * Ad listener for MakeCardActivity. Load failures are ignored, and no retry is made from
     * onAdFailedToLoad.
     */
    static final class AdReloadListener extends AdListener {
        final MakeCardActivity activity;

        AdReloadListener(MakeCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {}

        /**
         * Reloading on close means the next save can show a fresh ad.
         */
        @Override
        public final void onAdClosed() {
            // Passes a freshly built AdRequest to admobAd when this callback fires.
            activity.admobAd.loadAd(new AdRequest.Builder().build());
        }

        @Override
        public final void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public final void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public final void onAdOpened() {}
    }
}
