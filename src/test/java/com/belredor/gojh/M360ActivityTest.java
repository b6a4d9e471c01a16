/*
 * Drives M360Activity's static jobs under Robolectric against the stub Matrix and records every
 * script event as "code:payload" through CustomMainActivity.callback. The helper started takes the
 * next intent the application started and checks its function_code, so each test reads the screen
 * its job opened. The reply tests replace Matrix with a static mock that only keeps the
 * IDispatcherCallback handed to it. They then feed chosen reply strings into that callback and
 * compare the events that come out. JUnit builds a fresh instance per test, so events starts empty
 * each time.
 */
package com.belredor.gojh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.matrix.Matrix;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class M360ActivityTest {
	private final List<String> events = new ArrayList<>();
	private ActivityController<M360Activity> controller;

	@Before
	public void start() {
		// Set before setup() so events fired while the activity is created are caught too, and
		// every call is checked to use the function name onEvent.
		CustomMainActivity.callback = (function, args) -> {
			assertEquals("onEvent", function);
			events.add(args[0] + ":" + args[1]);
		};
		// setup() runs the activity through create and resume, so it is already the instance when
		// a test body starts.
		controller = Robolectric.buildActivity(M360Activity.class).setup();
	}

	private Bundle started(int functionCode) {
		// getNextStartedActivity removes the intent it returns, so two calls read two successive
		// starts. A job that started nothing gives null, and the next line then throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// An intent without function_code reads as 0 and fails here, since no test expects 0.
		assertEquals(functionCode, intent.getIntExtra("function_code", 0));
		return intent.getExtras();
	}

	private String code(String event) {
		// The whole event is returned, not just the code, so two sign-ins can be compared as
		// strings.
		assertTrue(event, event.startsWith("1102:{\"code\":\""));
		return event;
	}

	@Test
	public void startMakesTheActivityTheInstance() {
		assertSame(controller.get(), CustomMainActivity.getInstance());
		assertSame(controller.get(), CustomMainActivity.getContext());
	}

	@Test
	public void loginOpensTheLoginScreenAfter200msAndSignsIn() {
		M360Activity.login();
		// The main looper runs delayed work only as its clock is advanced: after 199 ms nothing
		// has run, and the extra 1 ms reaches the 200 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
		assertEquals(0, events.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("code", started(1).getString("response_type"));
		code(events.get(0));
		assertEquals(1, events.size());
	}

	@Test
	public void logoutSwitchesAccountAndSignsInWithANewCode() {
		M360Activity.logout();
		// Matrix answers each switch with a fresh random code, so the two sign-in payloads must
		// differ. Only the first switch-account intent is read here; the second stays queued.
		M360Activity.logout();
		started(14);
		assertNotEquals(code(events.get(0)), code(events.get(1)));
	}

	@Test
	public void payHandsOnTheOrderAndUnpaidFails() {
		M360Activity.pay("token", "u1", "600", "10", "gems", "p1", "http://notify", "game", "name", "a1", "o1");
		Bundle order = started(2);
		String[] keys = { "access_token", "qihoo_user_id", "amount", "rate", "product_name", "product_id",
				"notify_uri", "app_name", "app_user_name", "app_user_id", "app_order_id" };
		String[] values = { "token", "u1", "600", "10", "gems", "p1", "http://notify", "game", "name", "a1", "o1" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], values[i], order.getString(keys[i]));
		}
		// The stub answers function 2 as unpaid, and that reply gives 1104 with an empty payload.
		assertEquals(Arrays.asList("1104:"), events);
	}

	@Test
	public void antiWithNoIdentityInformationGivesNoInfo() {
		M360Activity.anti("u1", "token");
		assertEquals("u1", started(11).getString("qihoo_user_id"));
		assertEquals(Arrays.asList("1108:"), events);
	}

	@Test
	public void realNameRegistrationOpensItsScreen() {
		M360Activity.doSdkRealNameRegister(true, false, "u1");
		assertEquals("u1", started(10).getString("qihoo_user_id"));
		// Matrix still calls back with an empty reply for code 10, yet no event is expected.
		assertEquals(0, events.size());
	}

	@Test
	public void quitChosenQuitsTheGame() {
		M360Activity.quit();
		started(9);
		assertEquals(Arrays.asList("1107:"), events);
	}

	@Test
	public void showSettingsOpensTheSettingsScreen() {
		M360Activity.showSettings();
		started(20);
	}

	@Test
	public void destroyReleasesTheSdk() {
		// With no answer set, the static mock does nothing on each call but records it, and verify
		// checks that destroy received the activity itself.
		try (MockedStatic<Matrix> matrix = mockStatic(Matrix.class)) {
			controller.destroy();
			matrix.verify(() -> Matrix.destroy(controller.get()));
		}
	}

	// The callback that a job hands to Matrix, fed with replies below.
	private IDispatcherCallback callbackOf(Runnable job) {
		IDispatcherCallback[] handed = new IDispatcherCallback[1];
		// Every Matrix static call in the block is answered by this lambda, which keeps the third
		// argument. init, invokeActivity and execute all take their callback there. If the job
		// makes several calls, only the last callback is kept; if it makes none, null is returned.
		try (MockedStatic<Matrix> matrix = mockStatic(Matrix.class, call -> {
			handed[0] = call.getArgument(2);
			return null;
		})) {
			job.run();
		}
		return handed[0];
	}

	private List<String> replies(IDispatcherCallback callback, String... data) {
		for (String reply : data) {
			// Replies go into one callback in order and events keeps growing, so the list compares
			// one event per reply, minus any reply that emits nothing.
			callback.onFinished(reply);
		}
		return events;
	}

	@Test
	public void loginRepliesWithoutACodeAreNotLoggedIn() {
		// Five replies give five 1101 events: a nonzero errno, no data, data without a code, an
		// empty string and text that is not JSON all count as not signed in.
		assertEquals(Arrays.asList("1101:", "1101:", "1101:", "1101:", "1101:"),
				replies(callbackOf(M360Activity::doLogin), "{\"errno\":1,\"data\":{\"code\":\"c\"}}",
						"{\"errno\":0}", "{\"errno\":0,\"data\":{}}", "", "not json"));
	}

	@Test
	public void payRepliesMapToTheirEvents() {
		IDispatcherCallback pay = callbackOf(
				() -> M360Activity.pay("t", "u", "1", "1", "n", "p", "uri", "a", "an", "ai", "o"));
		// Six replies give only four events, so two of these replies must emit nothing.
		assertEquals(Arrays.asList("1105:", "1104:", "1104:", "1106:"),
				replies(pay, "{\"error_code\":0}", "{\"error_code\":1}", "{\"error_code\":-1}",
						"{\"error_code\":-2,\"error_msg\":\"m\"}", "{\"error_code\":3}", "{}"));
	}

	@Test
	public void antiRepliesMapToTheirEvents() {
		IDispatcherCallback anti = callbackOf(() -> M360Activity.anti("u", "t"));
		// Seven replies give six events, and the last reply is null, so the anti callback must
		// take a null reply without throwing.
		assertEquals(Arrays.asList("1110:", "1109:", "1108:", "1108:", "1108:", "1108:"),
				replies(anti, "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":1}]}}",
						"{\"error_code\":0,\"content\":{\"ret\":[{\"status\":2}]}}",
						"{\"error_code\":0,\"content\":{\"ret\":[{\"status\":5}]}}",
						"{\"error_code\":0,\"content\":{\"ret\":[]}}", "{\"error_code\":3}", "not json", null));
	}

	@Test
	public void quitRepliesOtherThanTwoStay() {
		// Three replies give a single 1107, so two of them must emit nothing.
		assertEquals(Arrays.asList("1107:"),
				replies(callbackOf(M360Activity::quit), "{\"which\":1}", "{}", "{\"which\":2}"));
	}
}
