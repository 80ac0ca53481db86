/*
 * Helpers the tests share: WeightServer setup, a polling wait on Robolectric's main looper,
 * MyApp's logged-in state, touch gestures sent through the window, a System.exit catcher, and a
 * minimal media provider. Every gesture goes through touch, which dispatches at the root view so
 * that hit-testing and intercepting parents behave as they do for a finger. touch then idles the
 * looper so handlers run before the caller asserts.
 */
package com.rallemex.weight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rallemex.weight.bean.User;
import com.rallemex.weight.server.WeightServer;

import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** What the tests share: the backend, waiting on the main looper, a login's state, taps. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the backend replacement with nothing in it. */
	public static void freshServer() {
		// start comes first, so a server stopped by an earlier test is up again before reset
		// clears its data.
		WeightServer.start();
		WeightServer.reset();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void await(Callable<Boolean> done) throws Exception {
		// The deadline uses the wall clock, since idling the looper doesn't advance real time. The
		// sleep gives background work such as server replies time to finish.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			// The timeout is checked only while the condition is false, so a condition already
			// true returns at once without idling.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Runs the main looper 700 ms on, past the member forms' row animations. */
	public static void settle() {
		// idleFor moves the looper's clock forward 700 ms, which runs tasks that were posted with
		// delays up to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	/** The text of the TextView with this id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Runs the steps with System.exit stopped; gives the status it was called with, or -1 if not called. */
	public static int exitStatus(Runnable steps) {
		// A one-element array, so the anonymous manager can write the status back.
		int[] status = { -1 };
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// All other permission checks pass, so exit is the only thing blocked.
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkPermission(Permission p, Object context) {
			}

			@Override
			public void checkExit(int s) {
				status[0] = s;
				// Throwing prevents the exit; the exception unwinds out of steps and is caught
				// below. The status was recorded already, so it is returned even if steps catch
				// the exception themselves.
				throw new SecurityException("exit");
			}
		});
		try {
			steps.run();
		} catch (SecurityException e) {
			// System.exit stopped here
		} finally {
			// Restored in finally, so the old manager is back even when steps throw something
			// else.
			System.setSecurityManager(before);
		}
		return status[0];
	}

	/** A member as the login reply gives it (height in cm, target weight in kg, birthday an age). */
	public static User member(String rid, String name, String sex, String age, String height, String target) {
		User u = new User();
		u.roleid = rid;
		u.name = name;
		u.sex = sex;
		u.birthday = age;
		u.height = height;
		u.weight = target;
		u.pic = "";
		return u;
	}

	/**
	 * Creates an account with these members on the server and leaves MyApp as LoginActivity does after a
	 * login with members; gives the uid.
	 */
	public static String loggedIn(String phone, User... members) {
		// Every account gets the same fixed password.
		String uid = WeightServer.addAccount(phone, "123456");
		MyApp app = MyApp.getInstance();
		app.uid = uid;
		// Clears any earlier members, so roleList holds exactly this call's members in order.
		app.roleList.clear();
		for (User u : members) {
			u.userId = uid;
			// The server's role id overwrites whatever rid was passed to member, and callers read
			// roleid only after this call.
			u.roleid = WeightServer.addRole(uid, u.name, u.sex, u.birthday, u.height, u.weight);
			app.roleList.add(u);
		}
		// Position 0 becomes current; callers who want another member set currentPos afterwards.
		app.currentPos = 0;
		return uid;
	}

	/** A tap through the window at the view's place on screen. */
	public static void tap(View v) {
		// Zero steps: a down and an up at the same point, 10 ms apart.
		drag(v, 0, 0, 0);
	}

	/** Drags a wheel with 24sp text by rows (a row is 2 x 24sp); positive rows bring later items. */
	public static void dragRows(View wheel, int rows) {
		// Negative because dragging up brings later items. A row is 48 sp converted to pixels,
		// e.g. 48 px at density 1 with font scale 1, so rows = 2 gives a 96 px drag upward.
		drag(wheel, 0, -rows * 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
				wheel.getResources().getDisplayMetrics()));
	}

	/** Drags the panel's wheel by rows and taps the panel's OK. */
	public static void pick(View panel, int wheelId, int rows) {
		dragRows(panel.findViewById(wheelId), rows);
		tap(panel.findViewById(R.id.bt_ok));
	}

	/**
	 * The host's media provider, as much as a camera intent with a file:// output needs on a target
	 * below 30: its scan of the file gives the content URI the camera gets.
	 */
	public static void mediaProvider() {
		// Registers the provider under MediaStore.AUTHORITY, so requests to that authority reach
		// Media.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
	}

	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return b;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri u) {
			return null;
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** A finger put on the view's middle, moved by (dx, dy) in ten steps and lifted. */
	public static void drag(View v, float dx, float dy) {
		drag(v, dx, dy, 10);
	}

	private static void drag(View v, float dx, float dy, int steps) {
		int[] at = new int[2];
		// Window coordinates, because the events are dispatched at the root view.
		v.getLocationInWindow(at);
		touch(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, dx, dy, steps);
	}

	/** A tap through the window at (x, y), in the window's coordinates. */
	public static void tapAt(View root, float x, float y) {
		touch(root, x, y, 0, 0, 0);
	}

	private static void touch(View root, float x, float y, float dx, float dy, int steps) {
		long t = SystemClock.uptimeMillis();
		// Every event shares downTime t; moves come 20 ms apart and the up 10 ms after the last
		// move.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			// Linear steps: with dx = -600 and 10 steps, the moves land at -60, -120, … -600 from
			// the start.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / steps,
					y + dy * i / steps, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 20 + 10, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Idles the looper so that clicks and scrolls posted by the gesture run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
