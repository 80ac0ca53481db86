/*
 * Walks through password recovery. The login link must start GetPwdActivity, which is then built
 * directly. An empty phone only toasts, and no countdown appears. An unknown phone hides the
 * button and shows a 75-second countdown in its place, and the screen stays open. Main-looper time
 * is then advanced until the countdown ends and the button returns. A known phone closes the
 * screen.
 */
package com.rallemex.weight.ui;

import static com.rallemex.weight.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallemex.weight.R;
import com.rallemex.weight.server.WeightServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetPwdTest {

	/**
	 * Password recovery from the login screen: an empty phone is refused; a request runs the countdown in place of the
	 * button (an unknown phone leaves it running until it ends); a known phone closes the screen.
	 */
	@Test
	public void recoverPasswordFromLogin() throws Exception {
		freshServer();
		WeightServer.addAccount("13800000005", "123456");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login.findViewById(R.id.tv_getpwd));
		assertEquals(GetPwdActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Robolectric only records the started intent, so the screen is built here to continue.
		Activity a = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
		View button = a.findViewById(R.id.bt_getPwd), progress = a.findViewById(R.id.progress);
		TextView time = a.findViewById(R.id.tv_time);
		tap(button);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, time.getVisibility());

		((EditText) a.findViewById(R.id.et_name)).setText("13900000000");
		tap(button);
		assertEquals(View.INVISIBLE, button.getVisibility());
		assertEquals(View.VISIBLE, time.getVisibility());
		// The countdown starts at 75 seconds as soon as the request is sent.
		assertEquals("获取短信时间大概(75秒)", time.getText().toString());
		// Waits for the server's answer before advancing time, so the reply cannot arrive
		// mid-countdown.
		await(() -> progress.getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(a.isFinishing());
		// Ten seconds of looper time take the count from 75 to 65.
		assertEquals("获取短信时间大概(65秒)", time.getText().toString());
		// Another 66 s makes 76 in all, past the 75-second count, so the countdown ends and the
		// button returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(View.INVISIBLE, time.getVisibility());

		((EditText) a.findViewById(R.id.et_name)).setText("13800000005");
		tap(button);
		await(a::isFinishing);
		// The button is back and the countdown hidden when the screen finishes after a known
		// phone.
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(View.INVISIBLE, time.getVisibility());
	}
}
