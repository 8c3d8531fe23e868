package com.quanevo.bfg.placeholder.input;

import android.view.MotionEvent;

import com.quanevo.bfg.placeholder.GameCoreLib;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Touch events are queued on the UI thread and handed to native code in order on the GL thread.
 * Arguments of GameCoreLib.onInputEvent: action (MotionEvent.ACTION_DOWN, _UP, _MOVE, _CANCEL),
 * x, y, pointer id, tool type, button state, event time in ms.
 * Arguments of GameCoreLib.onInputMultitouchEvent: for each of the first two pointers its state
 * (1 pressed, 0 the one lifting), x and y, then the action and the number of pointers down.
 */
public class GameInputProcessor {
    private final ConcurrentLinkedQueue<int[]> m_Events = new ConcurrentLinkedQueue<>();
    private final ReentrantLock m_ForceInputLock = new ReentrantLock();

    public void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int count = event.getPointerCount();
        if (count == 1) {
            m_Events.add(new int[] {action, (int) event.getX(), (int) event.getY(), event.getPointerId(0),
                    event.getToolType(0), event.getButtonState(), (int) event.getEventTime()});
            return;
        }
        boolean lifting = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP;
        int[] args = new int[8];
        for (int i = 0; i < 2; i++) {
            args[3 * i] = lifting && event.getActionIndex() == i ? 0 : 1;
            args[3 * i + 1] = (int) event.getX(i);
            args[3 * i + 2] = (int) event.getY(i);
        }
        args[6] = action;
        args[7] = count;
        m_Events.add(args);
    }

    /** GL thread, each frame. */
    public void processInputEvents() {
        int[] a;
        while ((a = m_Events.poll()) != null) {
            if (a.length == 7) {
                GameCoreLib.onInputEvent(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
            } else {
                GameCoreLib.onInputMultitouchEvent(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]);
            }
        }
    }

    /** Held by the GL thread for a whole frame. */
    public void lockForceInput() {
        m_ForceInputLock.lock();
    }

    public void unlockForceInput() {
        m_ForceInputLock.unlock();
    }

    /**
     * Sent at once from the UI thread, but only between frames: it waits while a frame holds the
     * lock. Arguments: key code (KeyEvent.KEYCODE_DEL for a deletion, 0 for a character) and the
     * character typed (0 for a deletion).
     */
    public void sendForceInput(int keyCode, int character) {
        m_ForceInputLock.lock();
        try {
            GameCoreLib.onInputEventForce(keyCode, character);
        } finally {
            m_ForceInputLock.unlock();
        }
    }
}
