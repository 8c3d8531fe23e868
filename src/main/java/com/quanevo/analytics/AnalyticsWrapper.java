/*
 * Reports app sessions to Flurry. The agent is built lazily by the first call that needs it, and a
 * static flag limits that to one build per process. requestDeepLink records the launching link as
 * the session origin, and onResume and onPause open and close a session around each time the
 * activity is in front.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.net.Uri;

import com.flurry.android.FlurryAgent;
import com.quanevo.cc5.BuildConfig;

/** Analytics over Flurry, started once with BuildConfig.FLURRY_API_KEY. */
public class AnalyticsWrapper {
    /**
     * Set after the first build and static, so it holds across activities for the whole process.
     */
    private static boolean s_bStarted = false;

    private static void start(Activity activity) {
        if (!s_bStarted) {
            new FlurryAgent.Builder().build(activity.getApplicationContext(), BuildConfig.FLURRY_API_KEY);
            s_bStarted = true;
        }
    }

    /** The deep link that launched the activity, when there is one, is the session's origin. */
    public static void requestDeepLink(Activity activity) {
        start(activity);
        Uri link = activity.getIntent().getData();
        if (link != null) {
            // The link's host becomes the origin name and the full link its detail; a launch
            // intent without data sets no origin.
            FlurryAgent.setSessionOrigin(link.getHost(), link.toString());
        }
    }

    public static void onResume(Activity activity) {
        start(activity);
        FlurryAgent.onStartSession(activity);
    }

    public static void onPause(Activity activity) {
        FlurryAgent.onEndSession(activity);
    }

    public static void shutdown(Activity activity) {
        // Ends a session only if one is still open, so it can follow onPause without ending a
        // second one.
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.onEndSession(activity);
        }
    }
}
