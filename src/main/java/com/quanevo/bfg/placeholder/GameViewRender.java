/*
 * Drives the native core from the GL render thread. Native init is held back until resources,
 * surface and permission are all flagged ready and the screen is interactive. After init, each
 * frame processes input, drains native messages and renders while the force-input lock is held.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameViewRender implements GLSurfaceView.Renderer {

    public GameViewRender() {
    }

    private GameInputProcessor m_GameInputProcessor;
    private GameNativeMsgProcessor m_GameNativeMsgProcessor;
    private boolean m_bResourcesReady = false;
    private boolean m_bSurfaceReady = false;
    private boolean m_bNativeInited = false;
    private boolean m_bPermissionReady = false;
    private int    m_nSurfaceWidth = 0;
    private int    m_nSurfaceHeight = 0;

    public void SetGameViewInputProcessor(GameInputProcessor arg) {
        m_GameInputProcessor = arg;
    }

    public void SetGameNativeMsgProcessor(GameNativeMsgProcessor arg) {
        m_GameNativeMsgProcessor = arg;
    }

    public void onResourcesReady() {
        m_bResourcesReady = true;
    }

    public void onPermissionReady() {
        m_bPermissionReady = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d("GameViewRender", "onSurfaceCreated");
        GameCoreLib.onSurfaceCreated();
        Display display = GameActivity.getGameActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Uses the display's real full size rather than the GL surface size.
        display.getRealSize(size);

        m_nSurfaceWidth = size.x;
        m_nSurfaceHeight = size.y;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("GameViewRender", "onSurfaceChanged");
        m_bSurfaceReady = true;

        // Passes the display size saved in onSurfaceCreated, not the width and height given to
        // this callback.
        GameCoreLib.onSurfaceChanged(m_nSurfaceWidth, m_nSurfaceHeight);
    }

    public boolean isInteractive() {
        PowerManager powerManager = (PowerManager) App.getApp().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        // isInteractive exists from API 20 (KITKAT_WATCH) on; older levels use isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isScreenOn();
        }
        return isScreenOn;
    }

    /**
     * Checked on every frame until init succeeds. Each flag must already be set and the screen on,
     * otherwise the frame is skipped and the check runs again next frame. Just before init it asks
     * billing for purchases and, when connected, opens more games.
     */
    private void checkForNativeInit() {
        if (m_bNativeInited) {
            return;
        }
        if (!m_bResourcesReady) {
            return;
        }
        if (!m_bSurfaceReady) {
            return;
        }
        if (!m_bPermissionReady) {
            return;
        }
        if (!isInteractive()) {
            return;
        }
        GameActivity.getGameActivity().m_BillingService.getPurchases();

        if (JProxy.hasConnection()) {
           GameActivity.getGameActivity().showMoreGames();
        }
        initNative();
    }

    private void initNative() {
        // Native code resolves its Java classes under this package path
        GameCoreLib.init("com.quanevo.bfg.placeholder".replace('.', '/'), m_nSurfaceWidth, m_nSurfaceHeight);

        m_bNativeInited = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            // The lock covers init and the whole frame and is released in finally. Exceptions are
            // logged so the render loop keeps running.
            m_GameInputProcessor.lockForceInput();
            try {
                checkForNativeInit();

                if (m_bNativeInited) {
                    m_GameInputProcessor.processInputEvents();
                    m_GameNativeMsgProcessor.processMessages();
                    GameCoreLib.render();
                }
            } finally {
                m_GameInputProcessor.unlockForceInput();
            }
        } catch (Exception e) {
            Log.e("App", "Exception: " + Log.getStackTraceString(e));
        }
    }
 }
