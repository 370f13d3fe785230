/*
 * Lets the user reshape the cropped photo held in CropActivity.croppedBitmap and hands the result
 * back through the static editedBitmap. onCreate binds the views and passes this activity as the
 * listener to the frame and shape adapters; onMove draws a framed version and onSelect draws a
 * shaped version, optionally bordered. Both always start from the unedited crop, so a frame and a
 * shape never stack; the preview simply shows whichever was applied last. selectedIndex and
 * borderColor carry the shape and color between onSelect and the color bar listener. The
 * transparency bar only dims the view until Done bakes its value into the pixels.
 */
package pelleza.invitationcardmaker.Activity;

import adapters.FrameAdapter;
import adapters.ShapeAdapter;

import app.listeners.OnMoveListener;
import app.listeners.OnSelectListener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import pelleza.invitationcardmaker.ColorSeekBar.ColorSeekBar;
import pelleza.invitationcardmaker.R;
import pelleza.invitationcardmaker.Utils.ImageAssets;

public class EditImageActivity extends AppCompatActivity implements OnMoveListener, OnSelectListener, View.OnClickListener {
    /**
     * Written only when the done animation ends, just before finishing with RESULT_OK,
     * so the caller should read it after that result.
     */
    public static Bitmap editedBitmap = null;
    RecyclerView frameList;

    FrameAdapter frameAdapter;
    ImageView childCloseButton;
    LinearLayout frameButton, shapeButton, transparencyButton, optionsPanel;
    LinearLayout frameOptions, shapeOptions, transparencyOptions;
    ImageView backButton, doneButton, previewImage;
    RecyclerView shapeList;
    ShapeAdapter shapeAdapter;
    ColorSeekBar borderColorBar;
    Checkable borderCheckBox;
    SeekBar transparencyBar;
    ImageView frameIcon, shapeIcon, transparencyIcon;
    TextView frameLabel, shapeLabel, transparencyLabel;
    Animation jumpAnimation;
    /**
     * Last shape position passed to onSelect; the color bar listener reuses it to redraw, and it
     * stays 0 until a shape is picked.
     */
    int selectedIndex;
    String defaultColorHex = "#FF0000";
    /**
     * Default red border color, replaced only by color bar reports at positions above 0.
     */
    int borderColor = Color.parseColor(defaultColorHex);

    /**
     * Turns all three tab icons and labels white, so each tab case in onClick can then highlight
     * just its own tab in border1.
     */
    private void resetTabColors() {
        frameLabel.setTextColor(getResources().getColor(R.color.white));
        shapeLabel.setTextColor(getResources().getColor(R.color.white));
        transparencyLabel.setTextColor(getResources().getColor(R.color.white));

        frameIcon.setColorFilter(getResources().getColor(R.color.white));
        shapeIcon.setColorFilter(getResources().getColor(R.color.white));
        transparencyIcon.setColorFilter(getResources().getColor(R.color.white));
    }

    // Draws the shaped bitmap over a 20px border filled with the selected border color.
    public final Bitmap applyFrame(Bitmap bitmap, int maskIndex) {
        // inSampleSize 1 decodes the mask at full size, so its dimensions match the bitmap that
        // applyShape produced from the same resource.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(), ImageAssets.shapeImages[maskIndex], options);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps what is already on the canvas only where the mask is opaque, scaling it by
        // the mask's alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // The border canvas is 20px larger on each side; for example, a 300x400 mask gives a
        // 340x440 canvas.
        Bitmap borderBitmap = Bitmap.createBitmap(maskBitmap.getWidth() + 40, maskBitmap.getHeight() + 40, Bitmap.Config.ARGB_8888);
        Canvas borderCanvas = new Canvas(borderBitmap);
        borderCanvas.drawColor(borderColor);
        // Stretching the mask over the whole border canvas, with DST_IN, leaves the border color
        // only inside a slightly larger copy of the shape.
        borderCanvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), new Rect(0, 0, maskBitmap.getWidth() + 40, maskBitmap.getHeight() + 40), paint);

        Bitmap mask = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        maskCanvas.drawBitmap(bitmap, 0, 0, null);
        // The input is drawn unscaled at 0,0 and cut to the unstretched shape; anything beyond the
        // mask size is clipped.
        maskCanvas.drawBitmap(maskBitmap, 0, 0, paint);

        Bitmap result = Bitmap.createBitmap(borderBitmap.getWidth(), borderBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);
        resultCanvas.drawBitmap(borderBitmap, 0, 0, null);
        // The 20px offset centers the 300x400 shape inside the 340x440 colored silhouette, so the
        // color shows as a band where the stretched shape reaches past it.
        resultCanvas.drawBitmap(mask, 20, 20, null);

        return result;
    }

    /**
     * Scales the input to the mask's exact size without keeping its aspect ratio, then uses DST_IN
     * to cut it to the shape; for example, a 1000x500 photo and a 300x300 mask give a squashed
     * 300x300 result.
     */
    public final Bitmap applyShape(Bitmap bitmap, int index) {
        // index must be a valid position in shapeImages; the same index is used by applyFrame.
        Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(), ImageAssets.shapeImages[index]);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maskBitmap.getWidth(), maskBitmap.getHeight(), true);

        Bitmap result = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(scaledBitmap, 0, 0, null);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return result;
    }

    @Override
    public final void onMove(int position) {
        // Position 0 means no frame: the preview goes back to the plain crop.
        if (position == 0) {
            previewImage.setImageBitmap(null);
            previewImage.setImageBitmap(CropActivity.croppedBitmap);
            return;
        }

        Bitmap croppedBitmap = CropActivity.croppedBitmap;
        // The mask and the frame artwork are taken from the same position in two parallel arrays.
        Bitmap shapeBitmap = BitmapFactory.decodeResource(getResources(), ImageAssets.frameMasks[position]);
        Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), ImageAssets.frameImages[position]);

        // The crop is stretched to the mask size; the result canvas has that same size.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, shapeBitmap.getWidth(), shapeBitmap.getHeight(), true);
        Bitmap result = Bitmap.createBitmap(shapeBitmap.getWidth(), shapeBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(scaledBitmap, 0, 0, null);
        canvas.drawBitmap(shapeBitmap, 0, 0, paint);
        // The frame is drawn last and unscaled, so its artwork lies over the masked photo.
        canvas.drawBitmap(frameBitmap, 0, 0, null);
        previewImage.setImageBitmap(result);
    }

    /**
     * Rebuilds the preview from the original crop each time, so picking shapes in turn never
     * compounds earlier edits.
     */
    @Override
    public final void onSelect(int position) {
        selectedIndex = position;

        if (borderCheckBox.isChecked()) {
            // With the border checked, the shaped bitmap is wrapped by applyFrame using the same
            // index, so the border silhouette matches the shape.
            previewImage.setImageBitmap(applyFrame(applyShape(CropActivity.croppedBitmap, selectedIndex), selectedIndex));
        } else {
            previewImage.setImageBitmap(applyShape(CropActivity.croppedBitmap, selectedIndex));
        }
    }

    /**
     * Dispatches on the clicked view's id; the six views are registered in onCreate.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivback:
                backButton.startAnimation(jumpAnimation);
                // Both buttons share jumpAnimation, so this replaces any listener set by the other
                // button; the button tapped last decides what happens when the bounce ends.
                jumpAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Leaving waits until the bounce has finished.
                        onBackPressed();
                    }
                });
                break;
            case R.id.ivdone:
                doneButton.startAnimation(jumpAnimation);
                jumpAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Reads back the bitmap that was last set on the preview, whether it came
                        // from the frame, the shape or the initial crop.
                        Bitmap bitmap = ((BitmapDrawable) previewImage.getDrawable()).getBitmap();
                        // Bake the chosen transparency into the returned bitmap.
                        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(result);
                        Paint paint = new Paint();
                        // Progress runs from 0 to 255 and is used directly as the paint alpha; for
                        // example, 128 draws the image at about half opacity.
                        paint.setAlpha(transparencyBar.getProgress());
                        canvas.drawBitmap(bitmap, 0, 0, paint);
                        // editedBitmap is set before setResult and finish, so it is ready when the
                        // caller receives RESULT_OK.
                        editedBitmap = result;
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                break;
            // Highlights the frame tab and shows the options panel with only the frame list
            // visible.
            case R.id.lyt_framebtn:
                resetTabColors();

                frameIcon.setColorFilter(getResources().getColor(R.color.border1));
                frameLabel.setTextColor(getResources().getColor(R.color.border1));

                optionsPanel.setVisibility(View.VISIBLE);
                frameOptions.setVisibility(View.VISIBLE);
                shapeOptions.setVisibility(View.GONE);
                transparencyOptions.setVisibility(View.GONE);
                break;
            case R.id.ivchildclose:
                // Hides the whole panel but leaves the tab highlight and the visible sub-panel as
                // they were, so reopening a tab resets them.
                optionsPanel.setVisibility(View.GONE);
                break;
            // Same pattern for the shape tab: only the shape options, including the border
            // controls, are shown.
            case R.id.lyt_shapebtn:
                resetTabColors();

                shapeIcon.setColorFilter(getResources().getColor(R.color.border1));
                shapeLabel.setTextColor(getResources().getColor(R.color.border1));

                optionsPanel.setVisibility(View.VISIBLE);
                frameOptions.setVisibility(View.GONE);
                shapeOptions.setVisibility(View.VISIBLE);
                transparencyOptions.setVisibility(View.GONE);
                break;
            // Same pattern for the transparency tab.
            case R.id.lyt_transparencybtn:
                resetTabColors();

                transparencyIcon.setColorFilter(getResources().getColor(R.color.border1));
                transparencyLabel.setTextColor(getResources().getColor(R.color.border1));

                optionsPanel.setVisibility(View.VISIBLE);
                frameOptions.setVisibility(View.GONE);
                shapeOptions.setVisibility(View.GONE);
                transparencyOptions.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Binds every view, registers this activity for six click targets, shows the unedited crop,
     * and then wires up the color bar, the transparency bar and the two horizontal lists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editimage);
        jumpAnimation = AnimationUtils.loadAnimation(this, R.anim.jump);

        backButton = (ImageView) findViewById(R.id.ivback);
        doneButton = (ImageView) findViewById(R.id.ivdone);
        previewImage = (ImageView) findViewById(R.id.imageview);

        frameButton = (LinearLayout) findViewById(R.id.lyt_framebtn);
        shapeButton = (LinearLayout) findViewById(R.id.lyt_shapebtn);
        transparencyButton = (LinearLayout) findViewById(R.id.lyt_transparencybtn);

        frameIcon = (ImageView) findViewById(R.id.ivframe);
        shapeIcon = (ImageView) findViewById(R.id.ivshape);
        transparencyIcon = (ImageView) findViewById(R.id.ivtrans);

        frameLabel = (TextView) findViewById(R.id.tvframe);
        shapeLabel = (TextView) findViewById(R.id.tvshape);
        transparencyLabel = (TextView) findViewById(R.id.tvtrans);

        optionsPanel = (LinearLayout) findViewById(R.id.lyt_child);
        childCloseButton = (ImageView) findViewById(R.id.ivchildclose);

        frameOptions = (LinearLayout) findViewById(R.id.lyt_frame);
        shapeOptions = (LinearLayout) findViewById(R.id.lyt_shape);
        transparencyOptions = (LinearLayout) findViewById(R.id.lyt_transparency);

        frameList = (RecyclerView) findViewById(R.id.framelistview);
        shapeList = (RecyclerView) findViewById(R.id.shapelistview);

        borderColorBar = (ColorSeekBar) findViewById(R.id.seekbordercolor);
        // No change listener is set on the checkbox, so toggling it affects the preview only at
        // the next shape pick or border color change.
        borderCheckBox = (CheckBox) findViewById(R.id.chkborder);
        transparencyBar = (SeekBar) findViewById(R.id.seektransparency);

        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        transparencyButton.setOnClickListener(this);
        childCloseButton.setOnClickListener(this);

        // The starting preview is the plain crop, the same image as frame position 0.
        previewImage.setImageBitmap(CropActivity.croppedBitmap);
        borderColorBar.setBarHeight(8.0f);
        borderColorBar.setThumbHeight(30.0f);

        borderColorBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int position, int color) {
                // A report at position 0 is ignored and keeps the previous color. When the border
                // is unchecked, the new color is only stored for the next onSelect. When it is
                // checked, the preview is redrawn with selectedIndex, which is shape 0 if no shape
                // has been picked yet.
                if (position > 0) {
                    borderColor = color;
                    if (borderCheckBox.isChecked()) {
                        previewImage.setImageBitmap(applyFrame(applyShape(CropActivity.croppedBitmap, selectedIndex), selectedIndex));
                    }
                }
            }
        });

        // A 0 to 255 range matches the paint alpha used on Done; starting at 255 means an
        // untouched slider returns a fully opaque image.
        transparencyBar.setMax(255);
        transparencyBar.setProgress(255);

        transparencyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to a view alpha between 0 and 1, so 128 gives about 0.502; only
                // the view is dimmed here, not the bitmap.
                previewImage.setAlpha((float) (progress / 255.0d));
            }
        });

        frameList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        frameList.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets frameImages, the same array that onMove indexes, so list positions line
        // up with the frame resources.
        frameAdapter = new FrameAdapter(this, ImageAssets.frameImages, this);
        frameList.setAdapter(frameAdapter);

        shapeList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        shapeList.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets shapeImages, the array applyShape and applyFrame index, so a tapped
        // position selects the matching mask.
        shapeAdapter = new ShapeAdapter(this, ImageAssets.shapeImages, this);
        shapeList.setAdapter(shapeAdapter);
    }
}
