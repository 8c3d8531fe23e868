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
    public static void onInputEvent(int a0, int a1, int a2, int a3, int a4, int a5, int a6) {
        print("onInputEvent " + a0 + " " + a1 + " " + a2 + " " + a3 + " " + a4 + " " + a5 + " " + a6);
    }

    @Implementation
    public static void onInputEventForce(int a0, int a1) {
        print("onInputEventForce " + a0 + " " + a1);
    }

    @Implementation
    public static void onInputMultitouchEvent(int a0ms, int a0x, int a0y, int a1ms, int a1x, int a1y, int a2, int filled) {
        print("onInputMultitouchEvent " + a0ms + " " + a0x + " " + a0y + " " + a1ms + " " + a1x + " " + a1y
                + " " + a2 + " " + filled);
    }

    @Implementation
    public static void onMessage(int msg) {
        print("onMessage " + msg);
    }
}
