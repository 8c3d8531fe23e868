/*
 * Acts as the Java side of the native game core: static native entry points for init, surface
 * changes, rendering, input and integer messages, plus two callbacks that post text-input tasks to
 * the activity's main-thread handler.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

public class GameCoreLib {
    public static native void init(String mainPackagePath, int surfaceWidth, int surfaceHeight);
    public static native void onSurfaceCreated();
    public static native void onSurfaceChanged(int surfaceWidth, int surfaceHeight);
    public static native void render();

    public static native void onInputEvent(int action, int x, int y, int pointerId, int toolType, int buttonState, int time);
    public static native void onInputEventForce(int keyCode, int character);
    public static native void onInputMultitouchEvent(int pointer0State, int pointer0X, int pointer0Y,
            int pointer1State, int pointer1X, int pointer1Y, int action, int pointerCount);

    public static native void onMessage(int msg);

    static {
        // Dependency libraries load before gamecore. The first failure skips every later load and
        // is only logged, so calls to unbound natives then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("bass");

            System.loadLibrary("avformat");
            System.loadLibrary("avcodec");
            System.loadLibrary("avutil");
            System.loadLibrary("swscale");

            System.loadLibrary("gamecore");
        } catch (UnsatisfiedLinkError e) {
            Log.e("JNI", "ERROR: loadLibrary: " + e.getMessage());
        }

        Log.d("TEST_LOG", "gamecore load");
    }

    public static void showTextInput(final String text) {
        // Hops to the UI thread and then posts to commandHandler. hideTextInput posts directly,
        // which Handler allows from any thread.
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.getGameActivity().commandHandler.post(new InputUtils.ShowTextInputTask(text));
            }
        });
    }

    public static void hideTextInput() {
        GameActivity.getGameActivity().commandHandler.post(new InputUtils.HideTextInputTask());
    }
}
