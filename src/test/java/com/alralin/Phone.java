package com.alralin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.R;
import com.alralin.wxhg.single.HttpInfo;

import stubserver.StubServer;

/** Small helpers for the tests: the stand-in server, waiting for worker threads, reading the screen. */
public final class Phone {

	private Phone() {
	}

	/** Starts the stand-in server once, gives it its data file's state again, and forgets the last session. */
	public static void server() {
		StubServer.start();
		StubServer.reset();
		// Each test starts logged out, whatever the previous test did.
		HttpInfo.netinfo = null;
	}

	/**
	 * Runs the main looper until the condition holds (worker threads answer through handlers). A condition
	 * that throws, as it may while a worker is still filling a list, is asked again.
	 */
	public static void until(Callable<Boolean> condition) {
		// The wait allows 15 s. When it times out, the last exception the condition threw becomes
		// the failure's cause.
		long end = System.currentTimeMillis() + 15000;
		Exception last = null;
		while (true) {
			// Posted handler messages run before each check, so a worker's results are on screen
			// when the condition is asked.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting", last);
			}
			try {
				// Real time passes here, and worker threads, which the looper does not run, make
				// progress meanwhile.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// This advances the looper clock by 30 ms so that delayed messages also come due.
			ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Waits, without running the main looper, until a worker thread has posted the message to the handler, so a
	 * test can look at the screen's data between the worker's end and the handler's turn.
	 */
	public static void posted(Handler handler, int what) {
		long end = System.currentTimeMillis() + 15000;
		// hasMessages only looks at the queue. The message stays queued until the looper next
		// runs.
		while (!handler.hasMessages(what)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no message " + what + " posted");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Pulls the list down from its top and lets go. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The two moves are 190 and 200 px down, so at 1.8 the header reaches 105 px and then 216
		// px. The release refreshes if 216 px passes the header content's height.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Every text that a visible TextView (or Button) under the view shows, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its children too, so the walk stops at it.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so unfilled fields add no entries.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Logs in through the log-in screen, as a person does, and waits until it closes. */
	public static void logIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_login_user)).setText(phone);
		((EditText) login.findViewById(R.id.edit_login_pass)).setText(password);
		login.findViewById(R.id.userlogin_login).performClick();
		// The log-in screen finishes itself once the server accepts the log-in.
		until(() -> login.isFinishing());
	}

	/** Starts the activity that the given one fired last. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null intent is reported as "got null" in the message instead of causing a
		// NullPointerException.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
