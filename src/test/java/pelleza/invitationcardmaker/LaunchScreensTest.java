/*
 * Drives the launch, home, exit and web screens under Robolectric. It covers the more-apps list,
 * filled either from the server or from a cached answer in shared preferences, plus the store and
 * policy buttons, the exit flow and the rate prompt's visit counter. cacheSplash stores a JSON
 * answer with a fetch time set some hours back, so the age rule can be tested without waiting.
 * count treats a list with no adapter as empty.
 */
package pelleza.invitationcardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import helpers.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import pelleza.invitationcardmaker.Activity.BackActivity;
import pelleza.invitationcardmaker.Activity.FirstActivity;
import pelleza.invitationcardmaker.Activity.MainActivity;
import pelleza.invitationcardmaker.Activity.WebActivity;

public class LaunchScreensTest extends AppTestBase {
    /**
     * A two-app answer, so a cache hit can be told from a fetch, which gives three apps. It
     * carries a privacy link but no more-apps link, which checks that a missing key leaves
     * AppConfig.acLink as set.
     */
    static final String CACHED = "{\"privacy_link\":\"http://policy.example/p\",\"data\":["
            + "{\"application_name\":\"A\",\"application_link\":\"market://details?id=a\",\"icon\":\"a.png\"},"
            + "{\"application_name\":\"B\",\"application_link\":\"market://details?id=b\",\"icon\":\"b.png\"}]}";

    static void cacheSplash(String json, long ageHours) {
        Context context = RuntimeEnvironment.getApplication();
        // ageHours 5 puts the stored time 18,000,000 ms back and 6 puts it 21,600,000 ms back,
        // written as dd-MM-yyyy HH:mm:ss.
        String time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - ageHours * 3600000L));
        // The preferences file is named after the package, and commit writes it synchronously, so
        // the values are in place before the activity is built.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("splash1_json", json).putString("time_of_get_app_splash", time).commit();
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void launchScreenFillsItsListFromAFetchAndReportsTheFirstLaunch() throws Exception {
        FirstActivity activity = Robolectric.setupActivity(FirstActivity.class);
        final RecyclerView list = activity.findViewById(R.id.grid_More_Apps);
        // Waits for both the three-item list and exactly one first-launch report; the asserts
        // below fail if five seconds pass first.
        waitUntil(() -> count(list) == 3 && server.requests("first_launch/Invitation Card Maker") == 1);
        assertEquals(3, count(list));
        assertEquals(1, server.requests("first_launch/Invitation Card Maker"));
        final ImageView icon = list.getChildAt(0).findViewById(R.id.icon);
        // The icon is awaited on its own, since a row can be bound before its image arrives.
        waitUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());

        // The second row's click must open the store link taken from the fetched data.
        list.getChildAt(1).performClick();
        assertEquals("market://details?id=pelleza.weddingcard", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void launchScreenButtonsOpenHomeTheStoreAndTheExitScreen() {
        FirstActivity activity = Robolectric.setupActivity(FirstActivity.class);
        activity.findViewById(R.id.ivStartApp).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ivRate).performClick();
        assertEquals("market://details?id=pelleza.invitationcardmaker", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.ivMore).performClick();
        assertEquals(AppConfig.acLink, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        assertEquals(BackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppConfig.exitRequested);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeListComesFromACacheUnderSixHoursOldAndKeepsAMissingLink() {
        // 5 hours is under the six-hour limit, so the two cached apps are used and no splash
        // request reaches the server.
        cacheSplash(CACHED, 5);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(2, count(activity.moreAppsList));
        assertEquals(0, server.requests("splash_9/invitationcardmaker"));
        assertEquals("market://search?q=pub:Pelleza", AppConfig.acLink);
        assertEquals("http://policy.example/p", AppConfig.privacyLink);

        activity.onBackPressed();
        assertEquals(BackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCacheSixHoursOldIsFetchedAgain() throws Exception {
        // Six hours is already too old, so the cache is kept only while strictly under six hours,
        // and one fetch replaces the two cached apps with three.
        cacheSplash(CACHED, 6);
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> count(activity.moreAppsList) == 3);
        assertEquals(3, count(activity.moreAppsList));
        assertEquals(1, server.requests("splash_9/invitationcardmaker"));
    }

    @Test
    public void anEmptyListIsFetchedOnlyOnce() throws Exception {
        // A key the server has no entry for gives an empty list. Waiting for a second request that
        // must never come checks that an empty answer is not retried.
        AppConfig.splashKey = "unknownapp";
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> server.requests("splash_9/unknownapp") > 1);
        assertEquals(1, server.requests("splash_9/unknownapp"));
        assertEquals(0, count(activity.moreAppsList));
    }

    @Test
    public void anEmptyAnswerIsFetchedOnlyOnceByEachScreen() throws Exception {
        // A separate server answers every splash path with status 200 and no body (length -1) and
        // counts the hits.
        final AtomicInteger fetches = new AtomicInteger();
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/splash_9/", exchange -> {
            fetches.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        // Overrides the base URL set by AppTestBase; the next test's setup sets it again.
        AppConfig.serverUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        Robolectric.setupActivity(FirstActivity.class);
        // Each screen gets five seconds to make a second fetch, so counts of 1, 2 and 3 show each
        // screen fetches once and none retries the empty answer.
        waitUntil(() -> fetches.get() > 1);
        assertEquals(1, fetches.get());
        Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> fetches.get() > 2);
        assertEquals(2, fetches.get());
        Robolectric.setupActivity(BackActivity.class);
        waitUntil(() -> fetches.get() > 3);
        assertEquals(3, fetches.get());
        empty.stop(0);
    }

    @Test
    public void privacyOpensThePageOnlineAndToastsOffline() {
        FirstActivity activity = Robolectric.setupActivity(FirstActivity.class);
        // The test network starts online, so the policy button opens the web screen, whose WebView
        // must load AppConfig.privacyLink.
        activity.findViewById(R.id.ivPolicy).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AppConfig.privacyLink, shadowOf(view).getLastLoadedUrl());

        // Clearing the active network makes the screen look offline; the same button then only
        // toasts and starts nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.ivPolicy).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exitScreenNoGoesHomeAndYesExits() {
        BackActivity activity = Robolectric.setupActivity(BackActivity.class);
        // Back reveals the exit panel instead of leaving. No goes home and finishes, and Yes shows
        // a thank-you dialog whose button finishes the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exit_dialog).getVisibility());
        activity.findViewById(R.id.txtNo).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(BackActivity.class);
        activity.onBackPressed();
        activity.findViewById(R.id.txtYes).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        thanks.findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptShowsOnAFreshInstallAndComesBackEveryFifthVisitOnceRated() {
        ActivityController<BackActivity> controller = Robolectric.buildActivity(BackActivity.class).setup();
        BackActivity activity = controller.get();
        // 1.2 seconds of looper time let the delayed rate prompt appear before the latest dialog
        // is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.rate));
        assertTrue(rate.isShowing());

        rate.findViewById(R.id.rate).performClick();
        assertFalse(rate.isShowing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // After rating on this first visit, the stored flag is set and the visit counter reads 2.
        assertTrue(AppConfig.getBoolean(activity, "isRated"));
        assertEquals(2, AppConfig.getInt(activity, "dialog_count"));

        AppConfig.showRateDialog = true;
        // With the counter at 5, the next resume wraps it to 1 and shows nothing. The following
        // resume counts 2 and shows the prompt again, so a rated user sees it once every five
        // visits.
        AppConfig.putInt(activity, "dialog_count", 5);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200));
        assertEquals(1, AppConfig.getInt(activity, "dialog_count"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Second resume of the cycle: the counter goes from 1 to 2 and the prompt is back.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, AppConfig.getInt(activity, "dialog_count"));
    }
}
