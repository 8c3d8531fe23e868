/*
 * Runs GameActivity under Robolectric to check four things: the unlock item is stored and reaches
 * the native core only when a store reports it owned, lifecycle calls reach billing observers, and
 * rating and store-page actions start the expected intents. Host helpers start activities, run
 * frames and return the core calls, which are compared as strings. Ownership lives in a static set
 * in the StoreBilling stub and is shared across tests, so every test clears it afterwards.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quanevo.bfg.placeholder.UI.MoreGames;
import com.quanevo.bfg.placeholder.billing.Billing;
import com.quanevo.bfg.placeholder.billing.BillingAmazon;
import com.quanevo.cc5.BuildConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appstore.StoreBilling;

/** Jobs 4, 5, 6 and 7: the unlock through each store, lifecycle to billing, rating and store pages. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static final String UNLOCK = "com.quanevo.cc5.unlock";

    /**
     * The owned set is static and outlives each test. An item left owned here would make later
     * tests find the unlock already stored at startup, so both stores are cleared whatever a test
     * set.
     */
    @After
    public void unpaid() {
        StoreBilling.setOwned("google", UNLOCK, false);
        StoreBilling.setOwned("amazon", UNLOCK, false);
    }

    private static int storedCount() {
        // The unlock is kept in the activity's shared preferences under the item name. The value
        // is 0 when it was never stored.
        return GameActivity.m_SharedPreferences.getInt(UNLOCK, 0);
    }

    @Test
    public void unlockThroughGooglePlayReachesTheCoreOnceAndAtTheNextStart() throws Exception {
        // Before the store owns the item, an unlock request stores nothing, and the next frame
        // sends nothing to the core.
        GameActivity activity = Host.started();
        activity.unlockGame();
        Host.frame(activity);
        assertEquals(Arrays.asList(), Host.core());
        assertEquals(0, storedCount());

        StoreBilling.setOwned("google", UNLOCK, true);
        // Two requests while owned still give a count of 1 and a single onMessage 1000, so a
        // repeated unlock is not counted twice.
        activity.unlockGame();
        activity.unlockGame();
        Host.frame(activity);
        assertEquals(Arrays.asList("onMessage 1000"), Host.core());
        assertEquals(1, storedCount());

        // A fresh launch reads the stored unlock and sends onMessage 1000 only after surface setup
        // and init; 320x470 is the surface size Host provides.
        GameActivity next = Host.launch();
        Host.surface(next);
        Host.frame(next);
        assertEquals(Arrays.asList("onSurfaceCreated", "onSurfaceChanged 320x470",
                "init com/quanevo/bfg/placeholder 320x470", "onMessage 1000"), Host.core());
    }

    @Test
    public void ownedItemsAreRestoredBeforeNativeInit() throws Exception {
        // The item is owned before start, and no unlock call is made. A count of 1 therefore shows
        // that the restore happens during startup itself.
        StoreBilling.setOwned("google", UNLOCK, true);
        Host.started();
        assertEquals(1, storedCount());
    }

    @Test
    public void amazonStoreUnlocksOnlyWhatItSold() throws Exception {
        GameActivity activity = Host.started();
        Billing amazon = new BillingAmazon();
        amazon.onCreate(activity);
        // The Google item is owned, but the Amazon query must ignore it, so the count stays 0.
        StoreBilling.setOwned("google", UNLOCK, true);
        amazon.getPurchases();
        assertEquals(0, storedCount());
        StoreBilling.setOwned("amazon", UNLOCK, true);
        // In the stub, a purchase reaches the listener only when that store owns the item, so only
        // now does the count become 1.
        amazon.purchase(UNLOCK, "");
        assertEquals(1, storedCount());
    }

    @Test
    public void unlockMessageRules() throws Exception {
        GameActivity activity = Host.started();
        // Null and empty arrays must store nothing and must not throw.
        activity.UnlockMessage(null);
        activity.UnlockMessage(new String[0]);
        assertEquals(0, storedCount());
        // The same item twice in one message, and then once more, still stores 1 and gives one
        // onMessage 1000 at the next frame.
        activity.UnlockMessage(new String[] {UNLOCK, UNLOCK});
        activity.UnlockMessage(new String[] {UNLOCK});
        Host.frame(activity);
        assertEquals(1, storedCount());
        assertEquals(Arrays.asList("onMessage 1000"), Host.core());
    }

    @Test
    public void lifecycleEventsReachBilling() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        final List<String> seen = new ArrayList<>();
        // The observer overrides only three hooks, so stop leaves no entry. The result comes first
        // because onActivityResult is called before the pause, stop and destroy chain.
        controller.get().m_Observable.addObserver(new Billing("test") {
            @Override public void onPause() { seen.add("pause"); }
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { seen.add("result"); }
            @Override public void onDestroy() { seen.add("destroy"); }
        });
        controller.get().onActivityResult(7, 0, null);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("result", "pause", "destroy"), seen);
    }

    private static final String WEB_PAGE = "https://play.google.com/store/apps/details?id=com.quanevo.cc5";

    private static String nextPage(GameActivity activity) {
        // Getting the next started intent also removes it, so each call sees only intents started
        // since the last call. The result is null when none was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private static void rateDialog(GameActivity activity, int button) {
        activity.rateDialog();
        Host.idle();
        // The dialog exists only after queued main-looper work runs, so idle comes before looking
        // it up. The button's effect also needs a second idle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.idle();
    }

    /** No store app is installed: only the given web page finds an app. */
    private static void onlyBrowser(GameActivity activity, String url) {
        // With activity checks on, starting an intent that no installed activity resolves fails
        // instead of being recorded. Only the given url gets a resolver here, so market links and
        // other pages find no app.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    @Test
    public void ratingLaterNeverAndNow() throws Exception {
        GameActivity activity = Host.started();
        shadowOf(activity).clearNextStartedActivities();
        // Neutral leaves the app unrated. Negative marks it rated but opens nothing. Positive then
        // opens the market link.
        rateDialog(activity, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(activity.isAppRated());
        rateDialog(activity, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isAppRated());
        assertNull(nextPage(activity));
        rateDialog(activity, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.quanevo.cc5", nextPage(activity));
        onlyBrowser(activity, WEB_PAGE);
        // With no market app available, rateApp falls back to the web page of the same app.
        activity.rateApp();
        assertEquals(WEB_PAGE, nextPage(activity));
    }

    @Test
    public void storePagesOpenOrDoNothing() throws Exception {
        GameActivity activity = Host.started();
        // Intents started during startup, such as the MoreGames screen, are dropped so that only
        // the page calls below are seen.
        shadowOf(activity).clearNextStartedActivities();
        activity.showMoreGames("menu");
        assertEquals("https://play.google.com/store/apps/developer?id=Quanevo", nextPage(activity));
        activity.showDominiAppPage("menu");
        assertEquals("https://play.google.com/store/apps/details?id=com.quanevo.mt6", nextPage(activity));
        activity.showPage("https://vendor.example/news");
        assertEquals("https://vendor.example/news", nextPage(activity));
        activity.sendMail("support@vendor.example");
        // sendMail does not start the mail intent directly. It wraps it as EXTRA_INTENT of the
        // intent it starts.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        onlyBrowser(activity, WEB_PAGE);
        activity.showMoreGames("menu");
        activity.showDominiAppPage("menu");
        // These store links are not the page the browser resolves, so nothing starts. The calls
        // also throw nothing and fall back to no other page.
        assertNull(nextPage(activity));
    }

    @Test
    public void moreGamesOpensBeforeInitOnlyWhenOnline() throws Exception {
        // On the first start, with Robolectric's default connected network, MoreGames is started
        // without any user action.
        Intent moreGames = shadowOf(Host.started()).getNextStartedActivity();
        assertEquals(MoreGames.class.getName(), moreGames.getComponent().getClassName());
        MoreGames screen = Robolectric.buildActivity(MoreGames.class, moreGames).setup().get();
        // The web view is taken as the first child of the content view.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(BuildConfig.MORE_GAMES_URL, shadowOf(web).getLastLoadedUrl());

        GameActivity offline = Host.launch();
        // Removing the active network before the surface and the first frame makes this launch
        // count as offline.
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(offline).clearNextStartedActivities();
        Host.surface(offline);
        Host.frame(offline);
        // Intents from the launch itself were cleared, so this checks only what surface setup and
        // the first frame start.
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}
