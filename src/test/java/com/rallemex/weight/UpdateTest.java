/*
 * Runs the app's update check against WeightServer under Robolectric. check() seeds a logged-in
 * member and sets the version the server reports. It then opens the main screen and taps the left
 * menu's update entry, returning the offer dialog or null. accept() verifies the offer's texts,
 * taps update and returns the download dialog that replaces it. The tests follow a download
 * through to an install intent, a same-version answer that only toasts, and a download that fails
 * because the server was stopped after the offer.
 */
package com.rallemex.weight;

import static com.rallemex.weight.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.rallemex.weight.scale.ScaleStandIn;
import com.rallemex.weight.server.WeightServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Set by check() and read by accept() and the tests, so check() must run before either.
	 */
	private NewMainActivity main;

	/** Taps the left menu's update check with the server naming this version; gives the offer, if any. */
	private AlertDialog check(String version) throws Exception {
		freshServer();
		WeightServer.setVersion(version);
		loggedIn("13800000003", member(null, "Anna", "0", "30", "165", "55"));
		new ScaleStandIn();
		main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		tap(main.findViewById(R.id.ib_left));
		tap(main.findViewById(R.id.rl_update));
		// The server's answer may already have followed it.
		assertTrue(ShadowToast.showedToast("正在检查更新.."));
		// Either outcome ends the wait: a second toast after the checking one (the up-to-date
		// answer) or an offer dialog. When only toasts appear, the latest dialog is null and
		// check() returns null.
		await(() -> ShadowToast.shownToastCount() == 2 || ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private AlertDialog accept(AlertDialog offer) {
		ShadowAlertDialog s = shadowOf(offer);
		assertEquals(main.getString(R.string.soft_update_title), s.getTitle());
		assertEquals(main.getString(R.string.soft_update_info), s.getMessage());
		assertEquals(main.getString(R.string.soft_update_updatebtn), offer.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(main.getString(R.string.soft_update_later), offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click so the download dialog exists before it is read as the
		// latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog download = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog must replace the offer; getting the offer back would mean the click opened
		// nothing.
		assertNotSame(offer, download);
		assertFalse(offer.isShowing());
		return download;
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		AlertDialog download = accept(check("1.1"));
		assertEquals(main.getString(R.string.soft_update_title), shadowOf(download).getTitle());
		ProgressBar bar = (ProgressBar) download.findViewById(R.id.update_progress);
		// The download dialog closes when the transfer ends, and only then is the bar expected at
		// 100.
		await(() -> !download.isShowing());
		assertEquals(100, bar.getProgress());
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		// The file named by the install intent's data must hold the full 32 * 1024 bytes.
		assertEquals(32 * 1024, new File(i.getData().getPath()).length());
	}

	@Test
	public void sameVersionIsUpToDate() throws Exception {
		assertNull(check(WeightServer.DEFAULT_VERSION));
		assertEquals(main.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadToastsAndInstallsNothing() throws Exception {
		AlertDialog offer = check("2.0");
		// Stopped only after the offer arrived, so the check succeeds and just the download fails;
		// the finally block restarts it for later tests.
		WeightServer.stop();
		try {
			AlertDialog download = accept(offer);
			await(() -> !download.isShowing());
			assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			WeightServer.start();
		}
	}
}
