/*
 * Drives GameActivity from tests the way Android, the store and the GL thread would. It launches
 * the activity, places the expansion file, grants the storage permission, calls the renderer
 * directly for the surface and for frames, injects touches and runs the main looper. Native calls
 * are observed by sending System.out into a buffer and keeping the lines that start with core:.
 * recordCore must run before core, or s_Out is null.
 */
package com.quanevo.bfg.placeholder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quanevo.cc5.BuildConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** The host's part around the game: Android's, the store's and the GL thread's. */
class Host {
    /**
     * Buffer that System.out writes into after recordCore; core empties it after each read.
     */
    private static ByteArrayOutputStream s_Out;

    /** Puts the main expansion file where the store puts it at install. */
    static void installObb() throws Exception {
        // Registers external storage with Robolectric first, so getObbDir has somewhere to put the
        // file.
        ShadowEnvironment.addExternalDir("sdcard");
        Application app = RuntimeEnvironment.getApplication();
        // Same name findObb looks for; the file stays empty, since only its presence is checked.
        new File(app.getObbDir(), "main." + BuildConfig.RESOURCE_VERSION + "." + app.getPackageName() + ".obb").createNewFile();
    }

    static GameActivity launch() {
        // setup runs create, start, post-create, resume and visible, so the permission request has
        // already been made when this returns.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Answers the storage permission request with a grant, as the player would. */
    static void grant(GameActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        // Only the first result is set; the rest stay 0, which is PERMISSION_GRANTED too.
        results[0] = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Plays the GL thread: the surface comes. */
    static void surface(GameActivity activity) {
        render(activity).onSurfaceCreated(null, null);
        // Passes null GL objects and a 0x0 size.
        render(activity).onSurfaceChanged(null, 0, 0);
    }

    static void frame(GameActivity activity) {
        render(activity).onDrawFrame(null);
    }

    private static GameViewRender render(GameActivity activity) {
        // Reads the view's mRenderer field by reflection, so each call runs on the test thread,
        // which then plays the GL thread.
        return ReflectionHelpers.getField(activity.mView, "mRenderer");
    }

    /** The game after its start, with what reached the native core recorded from then on. */
    static GameActivity started() throws Exception {
        recordCore();
        installObb();
        GameActivity activity = launch();
        grant(activity);
        surface(activity);
        frame(activity);
        // Called once to drop everything printed during the start.
        core();
        return activity;
    }

    static void touch(GameActivity activity, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x, y with no meta state; dispatchTouchEvent takes it to
        // GameView.onTouchEvent.
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void idle() {
        // Runs every task posted to the main looper, such as the text input tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From now on, what the native core's stand-in prints is kept for core(). */
    static void recordCore() {
        s_Out = new ByteArrayOutputStream();
        // Autoflush puts each println in the buffer at once.
        System.setOut(new PrintStream(s_Out, true));
    }

    /** The calls that reached the native core since the last look, render left out. */
    static List<String> core() {
        List<String> calls = new ArrayList<>();
        for (String line : s_Out.toString().split("\n")) {
            // Render lines come with every frame, so they are left out; the 6 strips the core:
            // prefix.
            if (line.startsWith("core: ") && !line.equals("core: render")) {
                calls.add(line.substring(6));
            }
        }
        // Reset, so the next call sees only newer lines.
        s_Out.reset();
        return calls;
    }
}
