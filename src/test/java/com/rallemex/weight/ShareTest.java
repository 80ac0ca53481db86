/*
 * Taps the share button on NewMainActivity and checks the AlertDialog it opens: its message, and
 * an ImageView whose bitmap has the decor view's size, which shows that the picture covers the
 * whole window.
 */
package com.rallemex.weight;

import static com.rallemex.weight.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.rallemex.weight.scale.ScaleStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareButtonShowsTextAndScreenPicture() throws Exception {
		freshServer();
		loggedIn("13800000004", member(null, "Anna", "0", "30", "165", "55"));
		new ScaleStandIn();
		NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		tap(a.findViewById(R.id.iv_share));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("健康分享", shadowOf(d).getMessage());
		ImageView picture = (ImageView) shadowOf(d).getView();
		// The cast requires the dialog's picture to be set as a BitmapDrawable.
		Bitmap b = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// A picture of the whole screen, not only of the button.
		View screen = a.getWindow().getDecorView();
		assertEquals(screen.getWidth(), b.getWidth());
		assertEquals(screen.getHeight(), b.getHeight());
	}
}
