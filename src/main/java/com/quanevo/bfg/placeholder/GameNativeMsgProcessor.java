/*
 * Queues integer messages from any thread on a lock-free queue, and processMessages drains them to
 * GameCoreLib.onMessage in arrival order.
 */
package com.quanevo.bfg.placeholder;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Messages for native code: pushed on the UI thread, handed on in order on the GL thread. */
public class GameNativeMsgProcessor {
    private final ConcurrentLinkedQueue<Integer> m_Messages = new ConcurrentLinkedQueue<>();

    public void pushMessage(int msg) {
        m_Messages.add(msg);
    }

    public void processMessages() {
        Integer msg;
        // Polls until the queue is empty, so a message added during the drain goes out in the same
        // call.
        while ((msg = m_Messages.poll()) != null) {
            GameCoreLib.onMessage(msg);
        }
    }
}
