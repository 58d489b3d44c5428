/*
 * Checks that tapping the launcher's view starts the Main activity of another app's package and
 * finishes the launcher.
 */
package com.braronia.dnasdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void tapOnTheViewStartsTheOtherAppAndFinishes() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same time and point form the tap. Robolectric records the intent
		// it starts rather than launching it.
		main.mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		main.mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent started = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals("net.pelratra.android.sushi_ja", started.getComponent().getPackageName());
		assertEquals("net.pelratra.android.sushi_ja.Main", started.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
