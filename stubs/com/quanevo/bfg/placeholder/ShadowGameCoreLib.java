package com.quanevo.bfg.placeholder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native game core (libgamecore with the bass and ffmpeg libraries), which is not
 * rebuilt here: a Robolectric shadow of GameCoreLib, named in robolectric.properties, that prints
 * each call it receives with its arguments and computes nothing else.
 */
@Implements(GameCoreLib.class)
public class ShadowGameCoreLib {
    private static void print(String call) {
        System.out.println("core: " + call);
    }

    @Implementation
    public static void init(String mainPackagePath, int surfaceWidth, int surfaceHeight) {
        print("init " + mainPackagePath + " " + surfaceWidth + "x" + surfaceHeight);
    }

    @Implementation
    public static void onSurfaceCreated() {
        print("onSurfaceCreated");
    }

    @Implementation
    public static void onSurfaceChanged(int surfaceWidth, int surfaceHeight) {
        print("onSurfaceChanged " + surfaceWidth + "x" + surfaceHeight);
    }

    @Implementation
    public static void render() {
        print("render");
    }

    @Implementation
    public static void onInputEvent(int action, int x, int y, int pointerId, int toolType, int buttonState, int time) {
        print("onInputEvent " + action + " " + x + " " + y + " " + pointerId + " " + toolType + " " + buttonState + " " + time);
    }

    @Implementation
    public static void onInputEventForce(int keyCode, int character) {
        print("onInputEventForce " + keyCode + " " + character);
    }

    @Implementation
    public static void onInputMultitouchEvent(int pointer0State, int pointer0X, int pointer0Y,
            int pointer1State, int pointer1X, int pointer1Y, int action, int pointerCount) {
        print("onInputMultitouchEvent " + pointer0State + " " + pointer0X + " " + pointer0Y + " " + pointer1State
                + " " + pointer1X + " " + pointer1Y + " " + action + " " + pointerCount);
    }

    @Implementation
    public static void onMessage(int msg) {
        print("onMessage " + msg);
    }
}
