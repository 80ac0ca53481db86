/*
 * Every test first logs in a member and creates ScaleStandIn, so the main screens start normally.
 * shown() asserts that the latest dialog is the visible exit confirmation. cancel() closes it and
 * expects the screen to stay. ok() confirms and expects exit status 0 with the screen finishing.
 * back() sends a full back press, key down then key up. The tests apply these to the back key of
 * both main screens and to the left menu's exit entry.
 */
package com.rallemex.weight.ui;

import static com.rallemex.weight.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.KeyEvent;
import android.widget.TextView;

import com.rallemex.weight.MainActivity;
import com.rallemex.weight.NewMainActivity;
import com.rallemex.weight.R;
import com.rallemex.weight.scale.ScaleStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The exit dialogs of the main screens and of the left menu. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

	@Before
	public void logIn() {
		freshServer();
		loggedIn("13800000006", member("", "Anna", "0", "30", "165", "55"));
		new ScaleStandIn();
	}

	/** The exit dialog just opened, asking to confirm. */
	private static Dialog shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("确定退出吗？", ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
		return d;
	}

	private static void cancel(Activity a) {
		Dialog d = shown();
		d.findViewById(R.id.bt_dialog_cancle).performClick();
		assertFalse(d.isShowing() || a.isFinishing());
	}

	/** Clicks ok: the app exits with status 0 (the exit itself is stopped) and the screen finishes. */
	private static void ok(Activity a) {
		assertEquals(0, exitStatus(() -> shown().findViewById(R.id.bt_dialog_ok).performClick()));
		assertTrue(a.isFinishing());
	}

	private static void back(Activity a) {
		// Sends down then up, as a real press does, so the screen's handler runs whichever of the
		// two it reacts to.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Back never leaves at once: cancel stays, ok switches Bluetooth off and exits. */
	@Test
	public void backOnMainScreensAsksBeforeExiting() {
		for (Class<? extends Activity> type : java.util.Arrays.asList(NewMainActivity.class, MainActivity.class)) {
			Activity a = Robolectric.buildActivity(type).setup().get();
			// Enabled before the back press so the later check shows it was the ok click that
			// turned Bluetooth off.
			BluetoothAdapter.getDefaultAdapter().enable();
			back(a);
			cancel(a);
			back(a);
			ok(a);
			// The screen's name is the message, so a failure tells which screen kept Bluetooth on.
			assertFalse(type.getSimpleName(), BluetoothAdapter.getDefaultAdapter().isEnabled());
		}
	}

	@Test
	public void leftMenuExitAsksBeforeExiting() {
		Activity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		tap(a.findViewById(R.id.ib_left));
		tap(a.findViewById(R.id.rl_exit));
		// Cancel leaves the menu usable, so the same exit entry can be tapped again for the ok
		// path.
		cancel(a);
		tap(a.findViewById(R.id.rl_exit));
		ok(a);
	}
}
