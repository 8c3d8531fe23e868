/*
 * Keeps the process's Application in a static field at creation, so code without a Context, such
 * as JProxy, can reach system services; getApp returns null before onCreate.
 */
package com.quanevo.bfg.placeholder;

import android.app.Application;

public class App extends Application {
    private static App app;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }
}
