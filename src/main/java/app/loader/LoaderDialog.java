/*
 * Shows a borderless dialog that holds a progress spinner and an optional message, laid out from a
 * resource layout. All styling happens in onCreate, which reads the public config field. config
 * must therefore be assigned before the dialog is first shown for its message, typeface, size and
 * colour to appear.
 */
package app.loader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.Window;

import pelleza.invitationcardmaker.R;

public final class LoaderDialog extends Dialog {
    private LinearLayout windowLayout;
    /**
     * When true, onCreate paints a white rounded panel behind the spinner and text.
     */
    private boolean showBackground = true;
    /**
     * Read only in onCreate; null leaves the layout's defaults except for the black text colour.
     */
    public LoadingDialogBuilder config;
    private ProgressBar progressBar;
    private TextView messageView;

    public LoaderDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must go before setContentView, which would otherwise make this call
        // throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own panel visible, without the
        // default dialog frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.loader_layout);
        this.progressBar = (ProgressBar) this.findViewById(R.id.loader);
        this.messageView = (TextView) this.findViewById(R.id.loadertext);
        this.windowLayout = (LinearLayout) this.findViewById(R.id.window);
        // Black is the fallback; config, when present, overrides it below.
        this.messageView.setTextColor(Color.BLACK);
        if (this.config != null) {
            // A message that is empty or only whitespace hides the text view instead of showing a
            // blank line; a null message would throw here.
            if (this.config.message.trim().length() == 0) {
                this.messageView.setVisibility(View.GONE);
            } else {
                this.messageView.setText(this.config.message);
            }

            if (this.config.typeface != null) {
                this.messageView.setTypeface(this.config.typeface);
            }

            // Zero or negative keeps the size from the layout; setTextSize takes scaled-pixel
            // units.
            if (this.config.textSize > 0) {
                this.messageView.setTextSize(this.config.textSize);
            }

            // Applied whenever config exists, so config.textColor always replaces the black
            // default.
            this.messageView.setTextColor(this.config.textColor);
        }

        if (this.showBackground) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.WHITE);
            gradientDrawable.setCornerRadius(10.0F);
            gradientDrawable.setStroke(2, Color.WHITE);
            this.windowLayout.setBackgroundDrawable(gradientDrawable);
            // White text on the white panel would be unreadable, so it is forced back to black.
            if (this.config != null && this.config.textColor == Color.WHITE) {
                this.messageView.setTextColor(Color.BLACK);
            }
        }

    }
}
