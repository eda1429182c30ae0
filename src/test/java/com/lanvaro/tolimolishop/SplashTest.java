/*
 * Robolectric tests for the splash activity. They check that it is the app's launch target, that
 * it fades its image in with an AlphaAnimation, and that it starts MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes once Config.SPLASH_TIME_MILLIS has passed. They also check
 * that destroying it early stops that start. Time moves only when a test idles the main looper,
 * which lets each test step to an exact millisecond.
 */
package com.lanvaro.tolimolishop;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void launcherSplashFadesInThenOpensMainActivity() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof ApplicationClass);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(splash.class.getName(), launch.getComponent().getClassName());

        // The start time is taken before setup, so the delay is counted from launch. Idling to one
        // millisecond before the deadline must start nothing, and the next millisecond must start
        // MainActivity.
        long start = SystemClock.uptimeMillis();
        splash activity = Robolectric.buildActivity(splash.class, launch).setup().get();
        assertTrue(shadowOf((View) activity.findViewById(R.id.image_view)).getAnimations().get(0) instanceof AlphaAnimation);
        shadowOf(Looper.getMainLooper()).idleFor(start + Config.SPLASH_TIME_MILLIS - 1 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashDestroyedEarlyOpensNothing() {
        ActivityController<splash> controller = Robolectric.buildActivity(splash.class).setup();
        // Destroying the activity before the delay ends and then idling for the full delay must
        // start nothing. This means the pending start is dropped on destroy.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Config.SPLASH_TIME_MILLIS, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
