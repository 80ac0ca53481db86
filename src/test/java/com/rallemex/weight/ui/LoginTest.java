/*
 * Drives the login screen under Robolectric against WeightServer, whose accounts and members each
 * test sets up after freshServer. Each test fills the form and taps login. It then checks the
 * toast, the activity the screen starts, and the uid and member list left in MyApp. The server's
 * answer comes back after the click returns, so those outcomes are awaited through a toast or the
 * screen finishing. Local form checks are asserted straight after the tap.
 */
package com.rallemex.weight.ui;

import static com.rallemex.weight.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.NewMainActivity;
import com.rallemex.weight.R;
import com.rallemex.weight.server.WeightServer;
import com.rallemex.weight.util.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Login from the launcher: saved login prefilled, an account with members opens the main screen. */
	@Test
	public void launcherLoginWithMembersOpensMain() throws Exception {
		freshServer();
		String uid = WeightServer.addAccount("13800000001", "secret1");
		WeightServer.addRole(uid, "Anna", "0", "30", "165", "55");
		// The login is saved before the screen is built, so it is already stored when the screen
		// fills its form on creation.
		MySharedPreferences msp = new MySharedPreferences(RuntimeEnvironment.getApplication());
		msp.setInfo(msp.PHONE, "13800000001");
		msp.setInfo(msp.PWD, "secret1");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolving the launcher intent through the package manager checks that the manifest makes
		// LoginActivity the entry screen.
		assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0).activityInfo.name);
		Activity a = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals("13800000001", ((EditText) a.findViewById(R.id.et_phone)).getText().toString());
		assertEquals("secret1", ((EditText) a.findViewById(R.id.et_pwd)).getText().toString());

		tap(a.findViewById(R.id.bt_login));
		// The reply is awaited through the screen finishing, and the intent it left behind names
		// the screen it went to.
		await(a::isFinishing);
		assertEquals(NewMainActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(uid, MyApp.getInstance().uid);
		assertEquals(1, MyApp.getInstance().roleList.size());
		assertEquals("Anna", MyApp.getInstance().roleList.get(0).name);
	}

	/**
	 * Empty fields, a network failure and a wrong password are refused; the right one without members opens
	 * AddUserActivity.
	 */
	@Test
	public void formChecksWrongPasswordAndNoMembers() throws Exception {
		freshServer();
		String uid = WeightServer.addAccount("13800000002", "secret2");
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = a.findViewById(R.id.et_phone), pwd = a.findViewById(R.id.et_pwd);
		// Nothing was saved in this test, so the phone field starts empty and the first tap trips
		// the phone check.
		assertEquals("", phone.getText().toString());
		pwd.setText("secret2");
		tap(a.findViewById(R.id.bt_login));
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

		phone.setText("13800000002");
		// A password of a single space is refused like an empty one.
		pwd.setText(" ");
		tap(a.findViewById(R.id.bt_login));
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		// No server: the network error is shown and the progress hidden.
		WeightServer.stop();
		pwd.setText("wrong1");
		// performClick is used here and the progress bar is checked at once, before the await lets
		// the failed request come back.
		a.findViewById(R.id.bt_login).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
		await(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
		WeightServer.start();

		tap(a.findViewById(R.id.bt_login));
		await(() -> "手机号密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password keeps the user on the login screen.
		assertFalse(a.isFinishing());

		pwd.setText("secret2");
		tap(a.findViewById(R.id.bt_login));
		await(a::isFinishing);
		assertEquals(AddUserActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(uid, MyApp.getInstance().uid);
		// After the earlier failed attempts, it is the successful login's phone and password that
		// end up saved.
		MySharedPreferences msp = new MySharedPreferences(a);
		assertEquals("13800000002", msp.getInfo(msp.PHONE));
		assertEquals("secret2", msp.getInfo(msp.PWD));
	}
}
