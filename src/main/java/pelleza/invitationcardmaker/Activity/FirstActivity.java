/*
 * Home screen that runs a one-time launch task, shows a grid of other apps built from cached JSON,
 * and opens the main editor, policy page, store page or more-apps link. onCreate records a "gm"
 * flag so that FirstLaunchTask runs once while online, then calls checkSplashTime. That either
 * reads the cached JSON through loadSplashJson or calls fetchSplashData. The fetch runs on a
 * background thread, stores the answer and a timestamp in AppPrefs, and calls checkSplashTime
 * again on the UI thread. The static appLinks, appNames and iconUrls lists are shared with
 * MoreAppsAdapter, and splashLoaded stops repeated fetches.
 */
package pelleza.invitationcardmaker.Activity;

import adapter.MoreAppsAdapter;

import helpers.AppConfig;
import helpers.AppPrefs;
import helpers.FirstLaunchTask;
import helpers.HttpClient;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.view.Window;
import android.view.WindowManager;

import pelleza.invitationcardmaker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * appLinks, appNames and iconUrls are parallel lists, where one index describes one app;
     * loadSplashJson clears and refills all three together.
     */
    public static ArrayList<String> appLinks = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> pendingItems = new ArrayList<>();
    static SharedPreferences.Editor prefsEditor;
    RecyclerView moreAppsList;
    ImageView moreButton, policyButton, rateButton;
    LinearLayout startAppButton;
    AppPrefs configHelper;
    /**
     * Set by the first server answer. loadSplashJson then stops fetching again when the cache is
     * empty or its data array is empty; otherwise an empty answer would fetch, re-check and fetch
     * without end.
     */
    private boolean splashLoaded = false;
    private String gmFlag;
    private long elapsedMillis = 0;
    private int elapsedHours = 0;
    private SharedPreferences prefs;
    int launchState = 0;

    /**
     * Instead of the default back action, this sets the exit flag, opens BackActivity and finishes
     * this screen.
     */
    @Override
    public void onBackPressed() {
        try {
            AppConfig.exitRequested = Boolean.valueOf(true);
        } catch (Exception exception) {
        }
        startActivity(new Intent(this, BackActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_first);
        pendingItems.clear();

        configHelper = AppPrefs.getInstance(this);

        String appName = getResources().getString(R.string.app_name);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // An empty "gm" means the app has never run; "0" marks that first run, and commit writes
        // it synchronously so the re-read sees it.
        gmFlag = prefs.getString("gm", "");
        if (launchState == 0 && gmFlag.equals("")) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("gm", "0");
            prefsEditor.commit();
            gmFlag = prefs.getString("gm", "");
        }
        if (isNetworkAvailable()) {
            try {
                // The launch task runs only while "gm" is "0" and the network is up; if offline,
                // the flag stays "0" and the task is tried on the next launch. The flag becomes
                // "1" as soon as the task is started, not when it finishes.
                if (gmFlag.equals("0")) {
                    new FirstLaunchTask(getApplicationContext()).execute(new String[]{appName});
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {
            }

        }

        startAppButton = (LinearLayout) findViewById(R.id.ivStartApp);
        policyButton = (ImageView) findViewById(R.id.ivPolicy);

        rateButton = (ImageView) findViewById(R.id.ivRate);
        moreButton = (ImageView) findViewById(R.id.ivMore);

        startAppButton.setOnClickListener(this);
        policyButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        moreAppsList = (RecyclerView) findViewById(R.id.grid_More_Apps);
        // The more-apps grid has three columns.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        moreAppsList.setLayoutManager(mLayoutManager);

        // Called after the grid is bound, because loadSplashJson sets the grid's adapter.
        checkSplashTime();
    }

    // Uses the cached splash data unless it is at least 6 hours old and the network is available.
    private void checkSplashTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // The current time is formatted and parsed again so that both dates go through the same
        // seconds-precision format.
        String currentTime = simpleDateFormat.format(calendar.getTime());

        String savedTime = AppPrefs.getString("time_of_get_app_splash");
        try {
            Date CurrentDate = simpleDateFormat.parse(currentTime);
            // A missing or unparsable saved time throws here, which sets the age to 0. On first
            // run, that leads to loadSplashJson, which finds no cache and fetches.
            Date UpdatedDate = simpleDateFormat.parse(savedTime);
            elapsedMillis = CurrentDate.getTime() - UpdatedDate.getTime();
            // Integer division truncates, so an age of 5h59m counts as 5 hours and does not
            // trigger a refetch.
            elapsedHours = (int) (elapsedMillis / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            elapsedHours = 0;
        }
        // A negative age, such as a saved time later than the device clock, also triggers a
        // refetch.
        if ((elapsedHours < 0 || elapsedHours >= 6) && isNetworkAvailable()) {
            fetchSplashData();

        } else {
            loadSplashJson();
        }
    }

    /**
     * Each link is overwritten only when the cached value is non-empty, so an earlier value stays
     * in AppConfig otherwise.
     */
    private void loadSplashJson() {
        String json1 = AppPrefs.getString("splash1_json");
        if (!TextUtils.isEmpty(json1)) {
            try {
                JSONObject obj = new JSONObject(json1);
                if (obj.optString("ac_link") != null && !TextUtils.isEmpty(obj.optString("ac_link"))) {
                    AppConfig.acLink = obj.optString("ac_link");
                }
                if (obj.optString("privacy_link") != null && !TextUtils.isEmpty(obj.optString("privacy_link"))) {
                    AppConfig.privacyLink = obj.optString("privacy_link");
                }
                // A missing "data" key throws JSONException, which is caught below: the lists stay
                // as they were and no fetch happens.
                JSONArray m_jArry = obj.getJSONArray("data");
                if (m_jArry.length() == 0) {
                    if (!splashLoaded) {
                        fetchSplashData();
                    }
                    return;
                }
                iconUrls.clear();
                appNames.clear();
                appLinks.clear();
                for (int i = 0; i < m_jArry.length(); i++) {
                    JSONObject jsonObj = m_jArry.getJSONObject(i);
                    String appName = jsonObj.getString("application_name");
                    String appLink = jsonObj.getString("application_link");
                    String iconPath = jsonObj.getString("icon");
                    // Each icon URL is the server URL, then "catalog/images/", then the icon path
                    // from the JSON.
                    String iconUrl = (AppConfig.serverUrl + "catalog/images/").concat(String.valueOf(iconPath));
                    iconUrls.add(iconUrl);
                    appNames.add(appName);
                    appLinks.add(appLink);
                }
                final MoreAppsAdapter adapter = new MoreAppsAdapter(FirstActivity.this, appLinks, iconUrls, appNames);
                // When called on the UI thread, as both callers of checkSplashTime do here,
                // runOnUiThread runs this immediately.
                runOnUiThread(new Runnable() {
                    public void run() {
                        moreAppsList.setAdapter(adapter);
                    }
                });
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else if (!splashLoaded) {
            fetchSplashData();
        }
    }

    /**
     * Requests "splash_9/" plus the splash key on a new background thread; the callback refreshes
     * the cache and re-runs checkSplashTime.
     */
    private void fetchSplashData() {
        new Thread(new Runnable() {
            public void run() {
                HttpClient.fetch("splash_9/" + AppConfig.splashKey, new HttpClient.FetchCallback() {
                    @Override
                    public void onResponse(int code, String response) {
                        // Set before the status check, so even a failed answer stops
                        // loadSplashJson from fetching again.
                        splashLoaded = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        // An error answer keeps the cached list.
                        if (code == 200) {
                            AppPrefs.putString("splash1_json", response);
                        }
                        // The timestamp is written for error answers too, so a failed fetch still
                        // postpones the next one by 6 hours.
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        String selectedDate = simpleDateFormat.format(calendar.getTime());
                        // Stamping the time before checkSplashTime makes the re-check see an age
                        // of 0 and read the cache just stored. The re-check runs on the UI thread,
                        // where the grid reads the lists it refills.
                        AppPrefs.putString("time_of_get_app_splash", selectedDate);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                checkSplashTime();
                            }
                        });
                    }
                });
            }
        }).start();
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
     * Each case returns right after starting its activity or showing its toast.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivStartApp:
                startActivity(new Intent(this, MainActivity.class));
                return;
            case R.id.ivPolicy:
                if (isNetworkAvailable()) {
                    startActivity(new Intent(getApplicationContext(), WebActivity.class));
                    return;
                } else {
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.ivRate:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
                // The store page opens in a new task, and CLEAR_TASK clears that task first.
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    startActivity(goToMarket);
                    return;
                } catch (ActivityNotFoundException e) {
                    // A market URI with no app to handle it throws ActivityNotFoundException,
                    // which shows this toast instead.
                    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivMore:
                if (isNetworkAvailable()) {
                    // Opens the link last read from the cached JSON, or whatever AppConfig.acLink
                    // already held.
                    Uri uri1 = Uri.parse(AppConfig.acLink);
                    Intent goToMarket1 = new Intent("android.intent.action.VIEW", uri1);
                    try {
                        startActivity(goToMarket1);
                        return;
                    } catch (ActivityNotFoundException e1) {
                        Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }
}
