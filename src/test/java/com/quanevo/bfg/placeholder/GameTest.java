/*
 * Robolectric tests of the game's host side, driven through Host: start only after the storage
 * grant, the settings loop for a denial, a missing expansion file, back and exit, touch order, and
 * text input. Each test plays the GL thread by hand with Host.surface and Host.frame. Host.core
 * reads what reached native code and clears it, so each assertion sees only the calls since the
 * previous look.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 1, 2, 3, 8, 9 and 10: the start, the permission gate, the expansion file, back, touch and text. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Test
    public void nativeCoreStartsOnceAfterTheGrant() throws Exception {
        Host.recordCore();
        Host.installObb();
        GameActivity activity = Host.launch();
        Host.surface(activity);
        Host.frame(activity);
        // Before the grant a frame brings no init, only the surface callbacks. The core gets
        // 320x470 although Host.surface passes 0x0, so the size does not come from those
        // arguments.
        assertEquals(Arrays.asList("onSurfaceCreated", "onSurfaceChanged 320x470"), Host.core());
        Host.grant(activity);
        Host.frame(activity);
        // Two frames after the grant still give a single init, so the core starts once.
        Host.frame(activity);
        assertEquals(Arrays.asList("init com/quanevo/bfg/placeholder 320x470"), Host.core());
        // The view turns visible once the core has started.
        assertEquals(View.VISIBLE, activity.mView.getVisibility());
    }

    @Test
    public void deniedPermissionLeadsToSettingsUntilGranted() throws Exception {
        Host.recordCore();
        Host.installObb();
        GameActivity activity = Host.launch();
        // Launching already asks for storage first and shows the toast.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        assertEquals("You must enable this permission to play the game.", ShadowToast.getTextOfLatestToast());
        // -1 is PackageManager.PERMISSION_DENIED for storage, and the second entry is granted; a
        // denial opens the app settings for a result.
        activity.onRequestPermissionsResult(200, asked, new int[] {-1, 0});
        assertSettingsOpened(activity);
        activity.onActivityResult(1, 0, null);
        // Returning from settings still denied opens settings again.
        assertSettingsOpened(activity);
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // Once granted, the same return from settings lets the start go on to init.
        activity.onActivityResult(1, 0, null);
        Host.surface(activity);
        Host.frame(activity);
        assertTrue(Host.core().contains("init com/quanevo/bfg/placeholder 320x470"));
    }

    private static void assertSettingsOpened(GameActivity activity) {
        // Expects the next activity started for a result to be the app's details page in system
        // settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void missingExpansionFileKeepsTheGameHidden() {
        Host.recordCore();
        // installObb is not called, so the expansion file is missing.
        GameActivity activity = Host.launch();
        Host.grant(activity);
        // This toast comes from the downloader client's unlicensed state.
        assertEquals("The game files could not be downloaded: Google Play did not confirm your licence.",
                ShadowToast.getTextOfLatestToast());
        Host.surface(activity);
        Host.frame(activity);
        // Without the file the view stays invisible and no init reaches the core, even after a
        // frame.
        assertEquals(View.INVISIBLE, activity.mView.getVisibility());
        assertFalse(Host.core().toString().contains("init"));
    }

    @Test
    public void backAsksForTheQuitDialogAndExitEndsTheProcess() throws Exception {
        GameActivity activity = Host.started();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // Back does not finish the activity; it becomes message 1001, which reaches the core on
        // the next frame.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Host.frame(activity);
        assertEquals(Arrays.asList("onMessage 1001"), Host.core());

        // ExiGame kills the process and leaves firstrun false in activity_pref.
        activity.ExiGame();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(activity.getSharedPreferences("activity_pref", Context.MODE_PRIVATE).getBoolean("firstrun", true));
        // No longer a first run: a denied permission goes straight to the app settings.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertSettingsOpened(Host.launch());
    }

    @Test
    public void touchesReachTheCoreInOrderOnTheNextFrame() throws Exception {
        GameActivity activity = Host.started();
        Host.touch(activity, MotionEvent.ACTION_DOWN, 10, 20);
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = 30;
        at[1].y = 40;
        long now = SystemClock.uptimeMillis();
        // Pointer 0 is at 0,0 and pointer 1 at 30,40, and 0x100 puts action index 1 into the
        // pointer-index bits, so pointer 1 is the one lifting.
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_UP | 0x100, 2,
                new int[] {0, 1}, at, 0, 1, 1, 0, 0, 0, 0));
        Host.touch(activity, MotionEvent.ACTION_UP, 10, 20);
        // The events are only queued: nothing reaches the core before a frame.
        assertEquals(0, Host.core().size());
        Host.frame(activity);
        String calls = Host.core().toString();
        // The order holds: down (0) at 10,20, then the two-pointer event with pointer 0 held and
        // pointer 1 lifted, action 6 and count 2, then up (1). Tool type, buttons and time vary,
        // hence the wildcards.
        assertTrue(calls, calls.matches("\\[onInputEvent 0 10 20 0 .*, onInputMultitouchEvent 1 0 0 0 30 40 6 2, onInputEvent 1 10 20 0 .*\\]"));
    }

    private static EditText shownField(GameActivity activity) {
        // The show and hide tasks are posted to the main looper, so it is run first.
        Host.idle();
        int last = activity.getLayout().getChildCount() - 1;
        // Child 0 is never taken as the field, so a layout with one child gives null.
        return last > 0 ? (EditText) activity.getLayout().getChildAt(last) : null;
    }

    private static boolean keyboardShown(GameActivity activity) {
        return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    @Test
    public void typedTextReachesTheCoreAsForceInput() throws Exception {
        GameActivity activity = Host.started();
        GameCoreLib.showTextInput("Name");
        EditText field = shownField(activity);
        assertEquals("Name", field.getText().toString());
        assertTrue(field.hasFocus() && keyboardShown(activity));
        // Each append gives one force input with its character, 97 then 98.
        field.getText().append("a");
        field.getText().append("b");
        // Deleting the last character, b at index 5, gives one KEYCODE_DEL, 67.
        field.getText().delete(5, 6);
        assertEquals(Arrays.asList("onInputEventForce 0 97", "onInputEventForce 0 98", "onInputEventForce 67 0"), Host.core());

        GameCoreLib.hideTextInput();
        // Hiding removes both the field and the keyboard, and showing again starts from that
        // state.
        assertEquals(null, shownField(activity));
        assertFalse(keyboardShown(activity));
        GameCoreLib.showTextInput("Again");
        assertEquals("Again", shownField(activity).getText().toString());
        assertTrue(keyboardShown(activity));
    }

    @Test
    public void forceInputWaitsWhileAFrameHoldsTheLock() throws Exception {
        GameInputProcessor input = Host.started().mView.getInputProcessor();
        // The test thread takes the frame lock as the GL thread would.
        input.lockForceInput();
        Thread typing = new Thread(() -> input.sendForceInput(0, 'x'));
        typing.start();
        typing.join(300);
        // After 300 ms the typing thread is still waiting, and nothing has reached the core.
        assertTrue(typing.isAlive());
        assertEquals(0, Host.core().size());
        input.unlockForceInput();
        typing.join();
        // Once the lock is released the input goes through; x is 120.
        assertEquals(Arrays.asList("onInputEventForce 0 120"), Host.core());
    }
}
