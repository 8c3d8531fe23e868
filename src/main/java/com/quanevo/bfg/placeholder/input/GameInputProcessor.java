/*
 * Carries touch input from the UI thread to native code and keeps typed text out of frames.
 * onTouchEvent packs each event into an int array on a lock-free queue, and processInputEvents
 * drains the queue each frame, choosing the native call by array length. Text skips the queue:
 * sendForceInput calls native code at once, but takes a lock that the GL thread holds through each
 * frame with lockForceInput and unlockForceInput.
 */
package com.quanevo.bfg.placeholder.input;

import android.view.MotionEvent;

import com.quanevo.bfg.placeholder.GameCoreLib;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Touch events are queued on the UI thread and handed to native code in order on the GL thread.
 * The action is a MotionEvent.ACTION_* value, the time is in ms, and a pointer's state is 1 while
 * pressed and 0 for the one lifting.
 */
public class GameInputProcessor {
    /**
     * Arrays of length 7 hold action, x, y, pointer id, tool type, button state and time. Arrays
     * of length 8 hold state, x and y for each of two pointers, then the action and the pointer
     * count.
     */
    private final ConcurrentLinkedQueue<int[]> m_Events = new ConcurrentLinkedQueue<>();
    private final ReentrantLock m_ForceInputLock = new ReentrantLock();

    public void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int count = event.getPointerCount();
        // Only the single-pointer form keeps pointer id, tool type, button state and time.
        if (count == 1) {
            m_Events.add(new int[] {action, (int) event.getX(), (int) event.getY(), event.getPointerId(0),
                    event.getToolType(0), event.getButtonState(), (int) event.getEventTime()});
            return;
        }
        // ACTION_UP counts as well, since the last pointer can lift while the count is still above
        // one.
        boolean lifting = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP;
        int[] args = new int[8];
        // Only pointers 0 and 1 are packed; with more, count still gives the real number.
        for (int i = 0; i < 2; i++) {
            // A pointer is 0 only when this event lifts it. With two pointers and the second
            // lifting, ACTION_POINTER_UP at action index 1, the array is 1 x0 y0 0 x1 y1 6 2.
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
            // The length alone tells the two kinds apart.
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
        // Must run on the thread that locked, or ReentrantLock throws
        // IllegalMonitorStateException.
        m_ForceInputLock.unlock();
    }

    /**
     * Sent at once from the UI thread, but only between frames: it waits while a frame holds the
     * lock. The key code is KeyEvent.KEYCODE_DEL for a deletion, else 0 and the character is set.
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
