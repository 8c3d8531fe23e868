/*
 * GL view that hosts the game. It owns one renderer and one touch queue, hands the queue and the
 * message processor to the renderer, and passes the permission and expansion-file readiness
 * signals on to it. Touches are queued on the UI thread for the renderer to drain.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

public class GameView extends GLSurfaceView {
    private final GameViewRender m_Render = new GameViewRender();
    private final GameInputProcessor m_GameInputProcessor = new GameInputProcessor();

    public GameView(Context context) {
        super(context);
        m_Render.SetGameViewInputProcessor(m_GameInputProcessor);
        // setRenderer starts the GL thread, so the renderer is given the input processor before
        // that.
        setRenderer(m_Render);
    }

    public GameInputProcessor getInputProcessor() {
        return m_GameInputProcessor;
    }

    public void SetGameNativeMsgProcessor(GameNativeMsgProcessor arg) {
        m_Render.SetGameNativeMsgProcessor(arg);
    }

    public void onViewPermissionReady() {
        m_Render.onPermissionReady();
    }

    public void onObbResourceReady() {
        m_Render.onResourcesReady();
    }

    /**
     * Native code draws over the real display size, system bars included, so the bars are hidden
     * again whenever focus comes back.
     */
    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Sticky immersive mode lets a swipe show the bars briefly without the layout moving
            // under the game.
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        m_GameInputProcessor.onTouchEvent(event);
        // Every touch is claimed, so the view keeps getting the rest of a gesture after
        // ACTION_DOWN.
        return true;
    }
}
