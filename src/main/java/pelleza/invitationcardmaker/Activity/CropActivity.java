/*
 * Decodes the picked photo once in onCreate and closes the screen with a toast if that fails, so
 * onClick can assume photo is set. The square crop is left in a static field for the editor, and
 * this screen finishes as the editor starts.
 */
package pelleza.invitationcardmaker.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import pelleza.invitationcardmaker.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the photo picked from the gallery (the intent's data). Done cuts the centred square of it
 * into croppedBitmap and opens the editor, whose result goes to this screen's caller.
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {
    public static Bitmap croppedBitmap;
    Bitmap photo;
    ImageView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        photoView = (ImageView) findViewById(R.id.cropimage);
        findViewById(R.id.btncrop).setOnClickListener(this);
        try {
            // Opening or decoding can throw for a bad or absent URI. Any such error is caught and
            // ends in the null check below.
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            photo = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        if (photo == null) {
            Toast.makeText(this, "This photo cannot be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        photoView.setImageBitmap(photo);
    }

    @Override
    public void onClick(View view) {
        // The side is the shorter edge, and the offsets centre the square: a 4000x3000 photo gives
        // a side of 3000, an x offset of 500 and a y offset of 0.
        int side = Math.min(photo.getWidth(), photo.getHeight());
        croppedBitmap = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
        Intent intent = new Intent(this, EditImageActivity.class);
        // FORWARD_RESULT hands this screen's pending result request to the editor, so the editor's
        // answer goes to whichever screen started the crop screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
