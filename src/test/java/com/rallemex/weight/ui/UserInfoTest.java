/*
 * Checks the member editing screen: how it shows a stored member, what it refuses and what a save
 * changes. The first test reaches it from the main screen's left menu and saves a new name, sex
 * and height. It then checks WeightServer, MyApp's member list, and the main screen and menu,
 * which learn of the change through a broadcast. The second test edits a member whose role id the
 * server does not know, so the save fails and nothing changes anywhere.
 */
package com.rallemex.weight.ui;

import static com.rallemex.weight.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.NewMainActivity;
import com.rallemex.weight.R;
import com.rallemex.weight.bean.User;
import com.rallemex.weight.scale.ScaleStandIn;
import com.rallemex.weight.server.WeightServer;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	@Test
	public void editFromLeftMenuSavesAndRefreshesOtherScreens() throws Exception {
		freshServer();
		String uid = loggedIn("13800000011", member(null, "Anna", "2", "30", "165", "55"));
		// Its constructor makes Bluetooth LE present and switched on before the main screen
		// starts.
		new ScaleStandIn();
		NewMainActivity m = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		tap(m.findViewById(R.id.ib_left));
		View left = m.findViewById(R.id.left_menu);
		tap(left.findViewById(R.id.rl_modified));
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());

		// Built from the captured intent, so whatever the menu put in it reaches the screen.
		UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
		View root = u.getWindow().getDecorView();
		assertEquals("Anna", text(root, R.id.et_name));
		assertEquals("30岁", text(root, R.id.tv_birthday));
		assertEquals("165cm", text(root, R.id.tv_height));
		assertEquals("55kg", text(root, R.id.tv_target));
		// Sex "2" selects iv_gril; in the second test "1" selects iv_man.
		assertTrue(u.findViewById(R.id.iv_gril).isSelected() && !u.findViewById(R.id.iv_man).isSelected());

		// The wheel opens on the member's height: three rows on is 168.
		tap(u.findViewById(R.id.rl_height));
		pick(u.findViewById(R.id.dialog_height), R.id.wheelHeight, 3);
		settle();
		assertEquals("168cm", text(root, R.id.tv_height));
		((EditText) u.findViewById(R.id.et_name)).setText("Anne");
		tap(u.findViewById(R.id.ll_man));
		tap(u.findViewById(R.id.bt_ok));
		await(u::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		WeightServer.Role r = WeightServer.roles(uid).get(0);
		// Only the birthday and weight stay as stored; the name, the sex (1 after tapping ll_man)
		// and the height carry the edits.
		assertEquals("Anne/1/30/168/55", r.name + "/" + r.sex + "/" + r.birthday + "/" + r.height + "/" + r.weight);
		assertEquals("168", MyApp.getInstance().roleList.get(0).height);
		// The "userInfoActivity" broadcast renames the member on the main screen and in the left menu.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Anne", text(m.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("Anne", text(left, R.id.tv_name));
	}

	@Test
	public void birthDateShownAsAgeAndRefusedSaves() throws Exception {
		freshServer();
		String uid = loggedIn("13800000012", member(null, "Ben", "1", "1990-05-01", "200", "55"));
		User stored = MyApp.getInstance().roleList.get(0);
		stored.roleid = "999"; // gone from the server
		UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		View root = u.getWindow().getDecorView();
		// A birth date is shown as an age from the years alone: this year minus 1990, whatever the
		// month and day.
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1990) + "岁", text(root, R.id.tv_birthday));
		assertEquals("200cm", text(root, R.id.tv_height));
		assertTrue(u.findViewById(R.id.iv_man).isSelected());

		((EditText) u.findViewById(R.id.et_name)).setText(" ");
		tap(u.findViewById(R.id.bt_ok));
		// A blank name is refused before any request is made, so the toast is checked straight
		// after the tap.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) u.findViewById(R.id.et_name)).setText("Bo");
		tap(u.findViewById(R.id.bt_ok));
		await(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(u.isFinishing());
		assertEquals(View.GONE, u.findViewById(R.id.progress).getVisibility());
		// The failed save leaves the very same User object in MyApp's list, and the server keeps
		// the old name.
		assertSame(stored, MyApp.getInstance().roleList.get(0));
		assertEquals("Ben", WeightServer.roles(uid).get(0).name);
	}
}
