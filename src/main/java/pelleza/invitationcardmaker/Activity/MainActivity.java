/*
 * Home screen activity. It shows a native ad when online, a list of other apps built from a splash
 * JSON, and two buttons that open the card category screen and the saved-cards album. The splash
 * JSON is read from preferences unless it is six or more hours old and a network is up; in that
 * case a background fetch stores a new copy and the time, then chooseSplashSource runs again on
 * the main thread and reads the cache. Each button checks storage permission on API 23 and up,
 * then calls showAdThenOpen, which holds a loading dialog for a fixed delay.
 */
package pelleza.invitationcardmaker.Activity;

import adapter.MoreAppsAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.WindowManager;

import pelleza.invitationcardmaker.R;

import app.loader.LoaderDialog;
import app.loader.LoadingDialogBuilder;

import helpers.AppConfig;
import helpers.AppPrefs;
import helpers.HttpClient;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so it outlives any single activity instance. onCreate empties it each time the home
     * screen is created.
     */
    public static ArrayList<String> selectedCards = new ArrayList<String>();
    /**
     * Three parallel lists: index n of each holds the icon URL, name and link of the same app.
     * They are static, loadCachedSplash refills them together, and the same list objects are
     * passed to MoreAppsAdapter.
     */
    public static ArrayList<String> imageUrls = new ArrayList<String>();
    public static ArrayList<String> appNames = new ArrayList<String>();
    public static ArrayList<String> appLinks = new ArrayList<String>();
    ImageView startButton, creationButton;
    LinearLayout nativeAdContainer, bannerLayout;
    NativeAd nativeAd;
    public RecyclerView moreAppsList;
    LoaderDialog loadingDialog;
    private InterstitialAd interstitialAd;
    /**
     * 1 means the card category screen and 2 means the album. It is stored as a field so the
     * delayed runnable in showAdThenOpen reads the choice when it fires.
     */
    int pendingOption;
    private AppPrefs prefs;
    /**
     * Milliseconds, then whole hours, between the stored splash fetch time and now.
     * chooseSplashSource sets both.
     */
    private long elapsedMillis = 0;
    private int hoursSinceSplash;
    /**
     * Set once a server fetch has returned. It stops an empty cache or an empty cached "data" array
     * from triggering another fetch.
     */
    private boolean splashLoaded = false;
    int retryCount = 0;

    /**
     * Both times are formatted to the second and parsed back. The difference is divided by
     * 3,600,000 and truncated, so 5 h 59 min gives 5 and reads the cache, while 6 h 0 min gives 6
     * and fetches. A missing or unparsable stored time lands in the catch and counts as 0 hours,
     * which reads the cache; loadCachedSplash then fetches if the cache is empty. A negative
     * difference, as after the clock is set back, fetches.
     */
    private void chooseSplashSource() {
        Calendar cStart = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        String end_date = sdf.format(cStart.getTime());
        String start_date = AppPrefs.getString("time_of_get_app_splash");
        try {
            Date date2 = sdf.parse(end_date);
            Date date1 = sdf.parse(start_date);

            elapsedMillis = date2.getTime() - date1.getTime();

            this.hoursSinceSplash = (int) (elapsedMillis / 3600000L);
        } catch (Exception e) {
            e.printStackTrace();
            this.hoursSinceSplash = 0;
        }
        // && binds tighter than ||, so the test is (0 <= hours < 6) or offline. When offline the
        // cache is read whatever its age.
        if (hoursSinceSplash < 6 && hoursSinceSplash >= 0 || !isNetworkAvailable()) {
            loadCachedSplash();
        } else {
            fetchSplashFromServer();
        }
    }

    /**
     * Fills the more-apps lists from the cached JSON. An empty cache or an empty "data" array
     * triggers a fetch only if no fetch has returned yet.
     */
    private void loadCachedSplash() {
        String json = AppPrefs.getString("splash1_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json.toString());

                // optString gives an empty result for a missing key. Each AppConfig link is
                // therefore replaced only when the JSON holds a non-empty value, and the earlier
                // value is kept otherwise.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppConfig.acLink = jsonObject.optString("ac_link");
                }
                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppConfig.privacyLink = jsonObject.optString("privacy_link");
                }

                // getJSONArray throws when "data" is missing or is not an array. The catch below
                // only logs it, and the lists and adapter stay as they were.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    // The lists are cleared only when the new array has entries, so an empty array
                    // leaves the previous lists in place.
                    imageUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    for (int i2 = 0; i2 < jsonArray.length(); i2++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i2);
                        // Each entry needs all three keys. A missing key throws, which ends the
                        // loop: entries added so far stay in the lists and no new adapter is set.
                        String app_name = jsonObject2.getString("application_name");
                        String app_link = jsonObject2.getString("application_link");
                        String app_icon = jsonObject2.getString("icon");
                        // Icon names are relative, so for example "a.png" becomes serverUrl +
                        // "images/a.png".
                        imageUrls.add(AppConfig.serverUrl + "images/" + app_icon);
                        appNames.add(app_name);
                        appLinks.add(app_link);
                    }
                    final MoreAppsAdapter adapter = new MoreAppsAdapter(MainActivity.this, appLinks, imageUrls, appNames);
                    // chooseSplashSource runs on the main thread at each of its call sites, so
                    // this runnable runs at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moreAppsList.setAdapter(adapter);
                        }
                    });
                } else {
                    if (!splashLoaded) {
                        fetchSplashFromServer();
                    }
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!splashLoaded) {
            fetchSplashFromServer();
        }
    }

    /**
     * Fetches on a background thread. The callback stores a 200 body and the time, then re-enters
     * chooseSplashSource on the main thread, which now sees 0 hours and reads the cache.
     */
    private void fetchSplashFromServer() {

        // The request runs on a new thread so the network call does not block the main thread. The
        // callback moves to the main thread with runOnUiThread before any view is touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient.fetch("splash_9/" + AppConfig.splashKey, new HttpClient.FetchCallback() {
                    @Override
                    public void onResponse(int code, String body) {
                        // Set before re-entry so an empty body or "data" array does not start
                        // another fetch.
                        splashLoaded = true;
                        // Only a 200 body replaces the cache; any other code keeps the old JSON.
                        if (code == 200) {
                            prefs.putString("splash1_json", body);
                        }

                        Calendar cStart = Calendar.getInstance();
                        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        String startTime = sdf.format(cStart.getTime());
                        // The time is stored for every response code. A failed fetch therefore
                        // still starts a new six-hour window in which chooseSplashSource reads the
                        // cache.
                        AppPrefs.putString("time_of_get_app_splash", startTime);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chooseSplashSource();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * True when an active network is connected or connecting. It is checked again on each call, so
     * onCreate and showAdThenOpen each see the state at that moment.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        loadingDialog = new LoaderDialog(this);
        selectedCards.clear();
        prefs = AppPrefs.getInstance(MainActivity.this);
        LinearLayout tool = findViewById(R.id.adsize);
        // The adsize block and the ad containers get their visibility only here, from the network
        // state at creation.
        if (isNetworkAvailable()) {
            tool.setVisibility(View.VISIBLE);
        } else {
            tool.setVisibility(View.GONE);
        }
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
        if (isNetworkAvailable()) {
            // When online, the banner layout is hidden but keeps its space. The native ad
            // container is filled once the ad loads.
            bannerLayout.setVisibility(View.INVISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);
            nativeAd = new NativeAd(this, getResources().getString(R.string.native_fb));
            // Set a listener to get notified on changes or when the native ad is clicked.
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                    Log.e("TAG", "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                    Log.e("TAG", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    Log.d("TAG", "Native ad is loaded and ready to be displayed!");
                    // When the ad arrives, ad_unit is inflated into the container, the AdChoices
                    // view is put first in its own container, and the text fields are filled from
                    // nativeAd.
                    nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                    nativeAdContainer.addView(adView);
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(MainActivity.this, nativeAd, true);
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
                    // INVISIBLE rather than GONE keeps the button's space when the ad has no call
                    // to action.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // The media and icon views are passed along with two clickable views, the
                    // title and the call-to-action button.
                    nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    Log.d("TAG", "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                    Log.d("TAG", "Native ad impression logged!");
                }
            });
            nativeAd.loadAd();
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);
        }
        startButton = (ImageView) findViewById(R.id.ivStart);
        creationButton = (ImageView) findViewById(R.id.ivCreation);
        moreAppsList = (RecyclerView) findViewById(R.id.grid_More_Apps);
        // With one span, the more-apps grid shows a single column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(MainActivity.this, 1);
        moreAppsList.setLayoutManager(mLayoutManager);

        // This call must come after setLayoutManager, because the cache path sets the adapter on
        // moreAppsList straight away.
        chooseSplashSource();

        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // From API 23, storage access is requested at run time first. Earlier versions
                // grant it at install, so they go straight on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissionThenOpen("1");
                } else {
                    showAdThenOpen(1);
                }
            }
        });
        creationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissionThenOpen("2");
                } else {
                    showAdThenOpen(2);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Each ad object is released only if it was created. nativeAd stays null when the activity
        // started offline.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new interstitial is requested on every resume, so one may be ready by the time a
        // button is tapped. The one it replaces is destroyed first.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial1));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("TAG", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("TAG", "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("TAG", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("TAG", "Interstitial ad impression logged!");
            }
        });

        interstitialAd.loadAd();
    }

    /**
     * Asks for storage read and write through Dexter. Only when both are granted does it go on,
     * with "1" opening the card category and "2" the album. If either is denied nothing happens,
     * and the button can be tapped again.
     */
    public final void requestPermissionThenOpen(final String option) {
        Dexter.withActivity(this).withPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    if (option.equals("1")) {
                        showAdThenOpen(1);
                    } else if (option.equals("2")) {
                        showAdThenOpen(2);
                    }
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Goes straight on to the system dialog without showing an explanation first.
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Shows a loading dialog the user cannot cancel, then after a delay dismisses it and opens the
     * screen chosen by option. Online, the delay is 5000 ms, which gives the interstitial
     * requested in onResume time to load. Offline, it is 1000 ms and no ad is tried. The Handler
     * is created on the main thread, so the runnable runs there.
     */
    public final void showAdThenOpen(int option) {
        LoadingDialogBuilder builder = new LoadingDialogBuilder(this);
        builder.message = "Please wait...";
        loadingDialog.config = builder;
        loadingDialog.setCancelable(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        loadingDialog.show();
        pendingOption = option;
        if (isNetworkAvailable()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loadingDialog.dismiss();
                    // If there is no ad or it has not loaded, only the screen is opened. Otherwise
                    // the screen is opened first and the interstitial is shown after it.
                    if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                        if (pendingOption == 1) {
                            openCardCategory();
                        } else if (pendingOption == 2) {
                            openMyAlbum();
                        }
                    } else {
                        if (pendingOption == 1) {
                            openCardCategory();
                        } else if (pendingOption == 2) {
                            openMyAlbum();
                        }
                        interstitialAd.show();
                    }
                }
            }, 5000);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loadingDialog.dismiss();
                    if (pendingOption == 1) {
                        openCardCategory();
                    } else if (pendingOption == 2) {
                        openMyAlbum();
                    }
                }
            }, 1000);
        }
    }

    /**
     * MainActivity stays on the back stack, so back from the category screen returns here.
     */
    public final void openCardCategory() {
        startActivity(new Intent(this, CardCategoryActivity.class));
    }

    /**
     * MainActivity is finished here, so MyAlbumActivity's back handler starts a new MainActivity
     * to get back.
     */
    public final void openMyAlbum() {
        startActivity(new Intent(this, MyAlbumActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Sets the shared exit flag before handing over to BackActivity, then this activity
            // finishes.
            AppConfig.exitRequested = true;
        } catch (Exception ee) {
        }
        startActivity(new Intent(this, BackActivity.class));
        finish();
    }
}
