/*
 * Exercises the scale path using ScaleStandIn frames under Robolectric. Before each test the
 * server is reset and a member is logged in whose last weighing, 72.0, is dated one day back. The
 * main test sends live and final frames and checks the main screen's judge, weight and BMI texts.
 * It also checks the upload and its change against the last weight, the score ring and list, and
 * the Bluetooth receiver across pause and resume. The other tests cover a member with no history
 * and a phone without Bluetooth LE.
 */
package com.rallemex.weight.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.NewMainActivity;
import com.rallemex.weight.R;
import com.rallemex.weight.TestSupport;
import com.rallemex.weight.bean.TestInfo;
import com.rallemex.weight.bean.User;
import com.rallemex.weight.scale.ScaleStandIn;
import com.rallemex.weight.server.WeightServer;
import com.rallemex.weight.ui.TestFragment;
import com.rallemex.weight.view.MyCircleView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScaleTest {

	private String rid;

	@Before
	public void logIn() {
		TestSupport.freshServer();
		User ann = TestSupport.member(null, "Ann", "2", "30", "175", "60");
		TestSupport.loggedIn("13700000000", ann);
		rid = ann.roleid;
		// Dated 86400 seconds back, so the new weighing has a previous one to compare with: 70.5 -
		// 72.0 gives the expected -1.5.
		WeightServer.addWeight(rid, "72.0", "88.0", "23.5", "", System.currentTimeMillis() / 1000 - 86400);
	}

	@Test
	public void weighingReachesMainScreenAndIsUploaded() throws Exception {
		ScaleStandIn scale = new ScaleStandIn();
		ActivityController<NewMainActivity> screen = Robolectric.buildActivity(NewMainActivity.class).setup();
		NewMainActivity activity = screen.get();
		// Waits until the app has loaded the previous weight; frames sent before that would have
		// nothing to compare against.
		TestSupport.await(() -> "72.0".equals(MyApp.getInstance().lastWei));
		TextView judge = activity.findViewById(R.id.tv_judge);
		View panel = (View) judge.getParent(); // list rows have a tv_weight and tv_bmi too
		TextView weight = panel.findViewById(R.id.tv_weight);
		TextView bmi = panel.findViewById(R.id.tv_bmi);

		scale.wake();
		assertEquals("蓝牙连接完成", judge.getText().toString());
		scale.weighing(51.7f); // low byte 5 is padded to "05": 0x205
		assertEquals("51.7kg", weight.getText().toString());
		scale.notifyFrame(new byte[] {(byte) 0xFF, 2, 5}); // a high byte below 16 shows nothing
		assertEquals("51.7kg", weight.getText().toString());
		scale.weighing(70.4f);
		assertEquals("70.4kg", weight.getText().toString());
		// Live frames update only the weight; the BMI line stays hidden until a final weighing.
		assertFalse(bmi.isShown());

		scale.weigh(70.5f);
		assertEquals("70.5kg", weight.getText().toString());
		// BMI is 70.5 / 1.75² = 23.02, shown with one decimal as 23.0 and judged normal for this
		// member.
		assertEquals("BMI 23.0 正常", bmi.getText().toString());
		// The server holds the day-old record plus the new one, and index 0 is the newest.
		TestSupport.await(() -> WeightServer.weights(rid).size() == 2);
		WeightServer.Weight w = WeightServer.weights(rid).get(0);
		assertEquals("70.5", w.weight);
		assertEquals("-1.5", w.changeWeight);
		assertEquals("92.0", w.score);
		MyCircleView ring = activity.findViewById(R.id.circleView);
		// The ring shows the server's score of 92 once the upload answer is handled.
		TestSupport.await(() -> ring.getProgress() == 92);
		ListView list = activity.findViewById(R.id.listView);
		// The first data row comes after the list's header views, so its index is the header
		// count.
		TestSupport.await(() -> "70.5".equals(((TestInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).weight));
		// The final frame sent again is not uploaded again.
		scale.notifyFrame(new byte[] { (byte) 0xFF, 0x42, (byte) 0xC1, 0, 0, 0, 0, 0, 0 });
		// Gives any repeated upload time to reach the server before the count is checked.
		Thread.sleep(500);
		assertEquals(2, WeightServer.weights(rid).size());

		scale.sleepScale();
		assertEquals("请踩亮秤，等待秤连接", judge.getText().toString());

		// Each resume registers the Bluetooth state receiver once and each pause releases it.
		Intent connected = new Intent("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		// Two pause/resume cycles: a count of 1 shows each pause released what the previous resume
		// registered.
		screen.pause().resume().pause().resume();
		assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(connected).size());
		screen.pause();
		assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(connected));
	}

	@Test
	public void firstWeighingOfNewMemberIsUploadedWithoutChange() throws Exception {
		User bob = TestSupport.member(null, "Bob", "1", "40", "180", "80");
		TestSupport.loggedIn("13700000001", bob);
		ScaleStandIn scale = new ScaleStandIn();
		Robolectric.buildActivity(NewMainActivity.class).setup();
		scale.weigh(80.2f);
		TestSupport.await(() -> WeightServer.weights(bob.roleid).size() == 1);
		// With no earlier weighing, the change is sent as an empty string rather than a number.
		assertEquals("", WeightServer.weights(bob.roleid).get(0).changeWeight);
	}

	@Test
	public void testFragmentOnPhoneWithoutBluetoothLeShowsInitError() throws Exception {
		// Set before the fragment exists, so its Bluetooth set-up sees a phone without LE and
		// toasts.
		ScaleStandIn.setBluetoothLe(false);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TestFragment())
				.commitNow();
		TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该手机不支持蓝牙4.0", ShadowToast.getTextOfLatestToast());
	}
}
