/*
 * Drives registration from the login screen's register button through RegisterActivity, against a
 * fresh WeightServer. The submit helper fills the three fields, taps register and returns the
 * toast text. This lets each form rule be tried with one faulty field at a time, in the order the
 * screen checks them.
 */
package com.rallemex.weight.ui;

import static com.rallemex.weight.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.R;
import com.rallemex.weight.util.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private Activity a;

	private String submit(String phone, String pwd, String repeat) {
		// Clearing the toasts first keeps a toast from an earlier submit from being returned for
		// this one.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.et_registername)).setText(phone);
		((EditText) a.findViewById(R.id.et_registerpwd)).setText(pwd);
		((EditText) a.findViewById(R.id.et_sureregisterpwd)).setText(repeat);
		tap(a.findViewById(R.id.bt_register));
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Registration from the login screen: each wrong field is refused with its toast; success opens
	 * AddUserActivity; the phone is then taken.
	 */
	@Test
	public void registerFromLogin() throws Exception {
		freshServer();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login.findViewById(R.id.bt_register));
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The register screen is built directly; the intent the login screen started is only
		// checked for its target.
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View repeat = a.findViewById(R.id.et_sureregisterpwd);
		// The repeat-password field stays hidden until the password field takes focus.
		assertNotEquals(View.VISIBLE, repeat.getVisibility());
		a.findViewById(R.id.et_registerpwd).requestFocus();
		assertEquals(View.VISIBLE, repeat.getVisibility());

		assertEquals("请输入正确的手机号", submit("", "123456", "123456"));
		// Ten digits are too few for a phone, so this is refused like an empty one.
		assertEquals("请输入正确的手机号", submit("1380000000", "123456", "123456"));
		assertEquals("新密码不能为空", submit("13800000003", "", ""));
		// Five characters fall one short of the minimum of six.
		assertEquals("密码长度不小于6", submit("13800000003", "12345", "12345"));
		assertEquals("请再输入一次密码", submit("13800000003", "123456", ""));
		assertEquals("两次输入的密码不同", submit("13800000003", "123456", "123457"));

		// The valid submit goes to the server, so its outcome is awaited through the screen
		// finishing rather than read from submit's return value.
		submit("13800000003", "123456", "123456");
		await(a::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(AddUserActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Registering also saves the phone and password, as a login does, and sets the uid in
		// MyApp.
		MySharedPreferences msp = new MySharedPreferences(a);
		assertEquals("13800000003", msp.getInfo(msp.PHONE));
		assertEquals("123456", msp.getInfo(msp.PWD));
		assertNotNull(MyApp.getInstance().uid);

		// The account reached the server: registering its phone again is refused.
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		submit("13800000003", "654321", "654321");
		await(() -> "手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
