/*
 * Shows a grid of other apps read from a cached JSON list, and an exit flow behind the back key.
 * onCreate calls checkExitTime, which takes the age of the last fetch and either calls
 * fetchExitData or parses the cache with parseExitJson. A finished fetch stores the body and the
 * time, then calls checkExitTime again on the main thread, so the cache ends up parsed. The parsed
 * entries go into three static lists, and two links go into AppConfig fields. Back reveals an exit
 * panel: confirming opens a dialog with a native ad, declining returns to MainActivity. onResume
 * may show a rate dialog, driven by a stored count.
 */
package pelleza.invitationcardmaker.Activity;

import adapter.MoreAppsAdapter;

import helpers.AppConfig;
import helpers.AppPrefs;
import helpers.HttpClient;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.view.WindowManager;

import pelleza.invitationcardmaker.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends AppCompatActivity {
    /**
     * The three lists are filled in step, so index i in each names the same app. Being static,
     * they are shared by every instance and outlive it.
     */
    public static ArrayList<String> appIcons = new ArrayList();
    public static ArrayList<String> appNames = new ArrayList();
    public static ArrayList<String> appLinks= new ArrayList();
    RecyclerView moreAppsGrid;
    LinearLayout exitDialogLayout;
    LinearLayout nativeAdContainer;
    private AppPrefs preferences;
    NativeAd nativeAd;
    /**
     * Set only by a fetch response and never reset, so each instance fetches again on empty data
     * at most once after a response.
     */
    private boolean adLoaded=false;
    /**
     * Whole hours since the stored fetch time, truncated. For example, 5 h 59 min gives 5.
     */
    private int hoursSinceExit;


    /**
     * A stored time that is missing or unparsable throws in parse and leaves the age at 0. The
     * cache path is then taken, and parseExitJson fetches if the cache is empty.
     */
    private void checkExitTime() {
        Calendar calendar = Calendar.getInstance();
        // This pattern must match the one fetchExitData writes, or parsing the stored value fails
        // and the age falls back to 0.
        SimpleDateFormat currentFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateTime = currentFormat.format(calendar.getTime());
        String storedDateTimeEXIT = AppPrefs.getString("time_of_get_app_EXIT");

        try {
            // Formatting and parsing back drops milliseconds, so both dates have the same
            // whole-second precision.
            Date currentDate = currentFormat.parse(currentDateTime);
            Date storedDate = currentFormat.parse(storedDateTimeEXIT);
            long diffInMillis = currentDate.getTime() - storedDate.getTime();
            // 1000 * 60 * 60 is 3,600,000 and fits in an int. A difference of 21,600,000 ms gives
            // 6 and refreshes, while 21,599,999 ms gives 5 and uses the cache.
            hoursSinceExit = (int) (diffInMillis / (1000 * 60 * 60)); // Calculate hours difference
        } catch (Exception e) {
            e.printStackTrace();
            hoursSinceExit = 0; // Fallback in case of errors
        }

        // A negative age, where the stored time is later than now, also refreshes. Offline, a
        // stale cache is still parsed.
        if ((hoursSinceExit < 0 || hoursSinceExit >= 6) && isNetworkAvailable()) {
            fetchExitData();
        }
        else {
            parseExitJson();
        }
    }

    /**
     * Fills the shared app lists from the cached JSON and binds them to the grid. An empty or
     * missing cache starts a fetch instead, unless a fetch has already returned.
     */
    private void parseExitJson() {
        String exit_json = AppPrefs.getString("exit_json");
        if (!TextUtils.isEmpty(exit_json)) {
            try {
                JSONObject stringJson = null;
                stringJson = new JSONObject(exit_json);
                // Only non-empty values overwrite the global links, so a reply without a key keeps
                // the earlier link.
                if (stringJson.optString("ac_link") != null && !TextUtils.isEmpty(stringJson.optString("ac_link"))) {
                    AppConfig.acLink = stringJson.optString("ac_link");
                }
                if (stringJson.optString("privacy_link") != null && !TextUtils.isEmpty(stringJson.optString("privacy_link"))) {
                    AppConfig.privacyLink = stringJson.optString("privacy_link");
                }
                // A missing or non-array "data" throws JSONException. The catch below then leaves
                // the lists and the grid unchanged.
                JSONArray dataArray = stringJson.getJSONArray("data");
                if (dataArray.length() == 0) {
                    if (!this.adLoaded) {
                        fetchExitData();
                        return;
                    }
                    return;
                }
                // Clearing happens only after data is known to be non-empty, so an empty reply
                // keeps the previous entries.
                appIcons.clear();
                appNames.clear();
                appLinks.clear();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject appObject = dataArray.getJSONObject(i);
                    // An entry missing any of the three fields throws. That ends parsing before
                    // the adapter is set, with the lists holding only the entries read so far.
                    String appName = appObject.getString("application_name");
                    String appLink = appObject.getString("application_link");
                    String icon = appObject.getString("icon");
                    // The icon is a name relative to the CDN. For example, "a.png" becomes cdnUrl
                    // + "images/a.png".
                    appIcons.add(AppConfig.cdnUrl + "images/" +icon);
                    appNames.add(appName);
                    appLinks.add(appLink);
                }


                final MoreAppsAdapter appListAdapter = new MoreAppsAdapter(this, appLinks, appIcons, appNames);

                // runOnUiThread runs at once when already on the main thread, as in onCreate, and
                // posts to it otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moreAppsGrid.setAdapter(appListAdapter);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (!this.adLoaded) {
            fetchExitData();
        }
    }

    /**
     * A network that is still connecting also counts as available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Runs the request off the main thread. A 200 response is cached, the time is stored, and the
     * cache is then read back through checkExitTime.
     */
    private void fetchExitData() {
        // The request runs on a new thread so the network call does not block the main thread.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                HttpClient.fetch("splash_9/" + AppConfig.splashKey, new HttpClient.FetchCallback() {
                    @Override
                    public void onResponse(int code, String response) {
                        // Marks that a response has arrived, so an empty body or data array from
                        // it will not start another fetch.
                        adLoaded=true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        // An error answer keeps the cached list.
                        if (code == 200) {
                            preferences.putString("exit_json", response);
                        }
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        // The timestamp must be stored before checkExitTime runs. The age then
                        // reads as 0 hours and the fresh cache is parsed instead of being fetched
                        // again. It runs on the main thread, where the grid reads the lists.
                        preferences.putString("time_of_get_app_EXIT", simpleDateFormat.format(calendar.getTime()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkExitTime();
                            }
                        });
                    }
                });
            }
        }).start();
    }
    @Override
    public void onBackPressed() {
        // The back key never closes the activity directly because super is not called. Each press
        // sets the two listeners again, replacing the previous ones.
        exitDialogLayout.setVisibility(View.VISIBLE);
        exitDialogLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_left_slide));
        TextView txtYes =findViewById(R.id.txtYes);
        txtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each Yes tap, with its own ad container.
                final Dialog dialog = new Dialog(BackActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.thanku_app_dialog);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                LinearLayout adsize = dialog.findViewById(R.id.adsize);
                isNetworkAvailable();
                adsize.setVisibility(View.VISIBLE);
                nativeAdContainer = (LinearLayout) dialog.findViewById(R.id.native_ad_container);
                if (isNetworkAvailable()) {
                    nativeAdContainer.setVisibility(View.VISIBLE);
                    // An ad is requested only when online, using the placement id in the native_fb
                    // string resource. Each tap replaces the field, and onDestroy releases the ad
                    // it holds.
                    nativeAd = new NativeAd(BackActivity.this,getResources().getString(pelleza.invitationcardmaker.R.string.native_fb));
                    nativeAd.setAdListener(new NativeAdListener() {
                        @Override
                        public void onMediaDownloaded(Ad ad) {
                            Log.e("TAG", "Native ad finished downloading all assets.");
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            Log.e("TAG", "Native ad failed to load: " + adError.getErrorMessage());
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            Log.d("TAG", "Native ad is loaded and ready to be displayed!");
                            // The container is looked up again from this dialog because the field
                            // may already point at a later tap's dialog.
                            nativeAdContainer = (LinearLayout) dialog.findViewById(R.id.native_ad_container);
                            LayoutInflater inflater = LayoutInflater.from(BackActivity.this);
                            // The view is inflated with attachToRoot false and then added
                            // explicitly to the container.
                            LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                            nativeAdContainer.addView(adView);

                            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                            AdChoicesView adChoicesView = new AdChoicesView(BackActivity.this, nativeAd, true);

                            // Index 0 puts the choices icon before any other child of its
                            // container.
                            adChoicesContainer.addView(adChoicesView, 0);
                            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                            nativeAdTitle.setText(nativeAd.getAdvertiserName());
                            nativeAdBody.setText(nativeAd.getAdBodyText());
                            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                            // INVISIBLE, unlike GONE, keeps the button's space, so the layout does
                            // not shift.
                            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                            // Only the title and the button are passed as click targets. The media
                            // and icon views are passed to registerViewForInteraction as separate
                            // arguments.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdCallToAction);
                            nativeAd.registerViewForInteraction(
                                    adView,
                                    nativeAdMedia,
                                    nativeAdIcon,
                                    clickableViews);
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            Log.d("TAG", "Native ad clicked!");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            Log.d("TAG", "Native ad impression logged!");
                        }
                    });
                    nativeAd.loadAd();
                } else {
                    nativeAdContainer.setVisibility(View.GONE);
                }
                // The dialog shows before the ad loads, and onAdLoaded fills the container later.
                dialog.show();
                TextView ok_click = dialog.findViewById(R.id.btn_exit);
                ok_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        // finishAffinity exists from API 16 and also closes the activities below
                        // this one in the task. On older devices only this activity finishes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            finishAffinity();
                        }
                        dialog.dismiss();
                    }
                });
            }

        });
        TextView txtNo =findViewById(R.id.txtNo);
        txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining opens MainActivity and closes this screen rather than hiding the
                // panel.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        });

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView so the first layout is already full
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //show the activity in full screen
        setContentView(R.layout.activity_back);

        // preferences must be set before checkExitTime, because the fetch callback writes through
        // it.
        preferences =  AppPrefs.getInstance(this);
        this.moreAppsGrid = (RecyclerView) findViewById(R.id.grid_More_Apps);
        // Three columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        this.moreAppsGrid.setLayoutManager(gridLayoutManager);
        this.exitDialogLayout = (LinearLayout) findViewById(R.id.exit_dialog);
        // The grid and its layout manager must exist first, because parseExitJson sets the adapter
        // on the grid.
        checkExitTime();
    }

    @Override
    public void onDestroy() {
        // nativeAd is still null if exit was never confirmed while online.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
    /**
     * Holds the count read from storage. Being static, it is shared across instances.
     */
    static int dialogCount;

    @Override
    public void onResume() {
        super.onResume();

        // After 1 s the rate logic runs. While isRated is stored true, each resume adds one to the
        // stored count and wraps 6 to 1. Starting from 1, the reads give 1, 2, 3, 4, 5, then 1
        // again on the sixth resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showRateDialog) {
                    dialogCount = AppConfig.getInt(BackActivity.this, "dialog_count");
                    // The dialog is scheduled only when the stored count is exactly 1. After
                    // "remind later" or "no thanks" it stays 1, because isRated is false and the
                    // count is not advanced.
                    if (dialogCount == 1) {

                        if (!isFinishing()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the activity may start finishing
                                    // during the 100 ms delay.
                                    if (!isFinishing()) {
                                        final Dialog dialog = new Dialog(BackActivity.this, android.R.style.Theme_Translucent);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        DisplayMetrics displayMetrics = new DisplayMetrics();
                                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                        int heightPixels = displayMetrics.heightPixels;
                                        int widthPixels = displayMetrics.widthPixels;
                                        // The dialog cannot be cancelled with back or an outside
                                        // tap, so one of the three choices must close it.
                                        dialog.setCancelable(false);
                                        dialog.getWindow().setBackgroundDrawableResource(R.color.black_tran1);
                                        dialog.setContentView(R.layout.rate_dialog);
                                        TextView rate = (TextView) dialog.findViewById(R.id.rate);
                                        TextView remindlater = (TextView) dialog.findViewById(R.id.remindlater);
                                        TextView nothanks = (TextView) dialog.findViewById(R.id.nothanks);

                                        // Rate Us
                                        rate.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // A market URI for this package opens its store
                                                // listing. If no app handles it, the toast is shown
                                                // instead.
                                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                // NEW_TASK with CLEAR_TASK opens the store in a
                                                // fresh task of its own.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                try {
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                    Toast.makeText(BackActivity.this,
                                                            "You don't have Google Play installed",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                                // Rating moves the count past 1 and stores isRated,
                                                // so later resumes start the 1..5 cycle.
                                                dialogCount++;
                                                AppConfig.putInt(BackActivity.this, "dialog_count", dialogCount);
                                                AppConfig.putBoolean(BackActivity.this, "isRated", true);
                                                dialog.dismiss();
                                                // With the flag false, the onResume check skips all
                                                // rate logic until the flag is set true again.
                                                AppConfig.showRateDialog = false;
                                            }
                                        });

                                        // Remind me Later
                                        remindlater.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppConfig.showRateDialog = false;
                                                AppConfig.putBoolean(BackActivity.this, "isRated", false);
                                                // The count goes back to 1 with isRated false, so
                                                // the count is no longer advanced.
                                                AppConfig.putInt(BackActivity.this, "dialog_count", 1);
                                                dialog.cancel();

                                                AppConfig.showRateDialog = false;

                                            }

                                        });

                                        // No,Thanks
                                        nothanks.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                AppConfig.putBoolean(BackActivity.this, "isRated", false);
                                                AppConfig.putInt(BackActivity.this, "dialog_count", 1);
                                                dialog.cancel();
                                                AppConfig.showRateDialog = false;

                                            }

                                        });
                                        // The flag is checked again at show time because it may
                                        // have been cleared during the delays.
                                        if (AppConfig.showRateDialog) {

                                            dialog.show();
                                        }

                                    }

                                }
                            }, 100);
                        }
                    }

                    // This runs right after the inner runnable is posted, so the stored count is
                    // advanced before that dialog appears.
                    if (AppConfig.getBoolean(BackActivity.this, "isRated")) {
                        dialogCount++;
                        if (dialogCount == 6) {
                            dialogCount = 1;
                        }
                        AppConfig.putInt(BackActivity.this, "dialog_count", dialogCount);

                    }
                }
            }
        }, 1000);
    }
}
