/*
 * Runs the start path once to be read, with nothing checked: the expansion file, launch, surface,
 * a frame before and after the grant, then a tap and back, each followed by a frame. recordCore is
 * never called, so System.out is not redirected. The core's printed calls and the host: markers
 * therefore appear together, in order.
 */
package com.quanevo.bfg.placeholder;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, with Robolectric as Android: the host's part and no more. Run it with the README's
 * start command; the native core's stand-in prints what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Host.installObb();
        GameActivity activity = Host.launch();
        Host.surface(activity);
        System.out.println("host: frame before the grant");
        Host.frame(activity);
        Host.grant(activity);
        System.out.println("host: storage permission granted");
        Host.frame(activity);
        Host.touch(activity, MotionEvent.ACTION_DOWN, 100, 200);
        Host.touch(activity, MotionEvent.ACTION_UP, 100, 200);
        System.out.println("host: tap");
        Host.frame(activity);
        // Back reaches the core only as a message on the following frame.
        activity.onBackPressed();
        System.out.println("host: back");
        Host.frame(activity);
    }
}
