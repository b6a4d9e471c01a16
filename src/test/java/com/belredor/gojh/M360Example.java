/*
 * Runs every job once, in order, against Matrix, printing each event and, through ShadowLog, each
 * log line to standard output. Nothing is asserted, so the run passes unless a job throws.
 */
package com.belredor.gojh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The start: Android launches M360Activity, then the game's script calls each job and prints the events it hears.
@RunWith(RobolectricTestRunner.class)
public class M360Example {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		ActivityController<M360Activity> android = Robolectric.buildActivity(M360Activity.class).setup();
		// Set after setup(), so events fired while the activity is created are not printed.
		CustomMainActivity.callback = (function, args) -> System.out.println(function + " " + args[0] + " " + args[1]);
		M360Activity.login();
		// Advancing 200 ms lets the delayed login open its screen before logout runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		M360Activity.logout();
		M360Activity.pay("token", "10001", "600", "10", "60 gems", "gems60", "https://example.com/notify", "gojh",
				"player", "p1", "order-1");
		M360Activity.anti("10001", "token");
		M360Activity.doSdkRealNameRegister(false, true, "10001");
		M360Activity.showSettings();
		M360Activity.quit();
		// Ending the lifecycle reaches Matrix.destroy.
		android.destroy();
	}
}
