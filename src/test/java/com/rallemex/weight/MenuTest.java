package com.rallemex.weight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallemex.weight.bean.TestInfo;
import com.rallemex.weight.bean.User;
import com.rallemex.weight.scale.ScaleStandIn;
import com.rallemex.weight.server.WeightServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static User user(String uid, String rid, String name) {
		User u = new User();
		u.userId = uid;
		u.roleid = rid;
		u.name = name;
		u.pic = "";
		return u;
	}

	/** A tap through the window at the view's place on screen, so it must reach the content. */
	private static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menusOpenBesideContentAndSwitchMember() throws Exception {
		WeightServer.start();
		WeightServer.reset();
		String uid = WeightServer.addAccount("13800000000", "123456");
		String ridA = WeightServer.addRole(uid, "Anna", "0", "30", "165", "55");
		String ridB = WeightServer.addRole(uid, "Ben", "1", "40", "180", "75");
		WeightServer.addWeight(ridA, "55.5", "80", "20.4", "0", System.currentTimeMillis() / 1000);
		WeightServer.addWeight(ridB, "80.5", "70", "24.8", "0.5", System.currentTimeMillis() / 1000);
		// As LoginActivity leaves it after a login with members.
		MyApp.getInstance().uid = uid;
		List<User> roles = new ArrayList<User>();
		roles.add(user(uid, ridA, "Anna"));
		roles.add(user(uid, ridB, "Ben"));
		MyApp.getInstance().roleList = roles;
		MyApp.getInstance().currentPos = 0;

		new ScaleStandIn();
		NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		ListView records = (ListView) a.findViewById(R.id.listView);
		waitForFirstRecord(records, "55.5");
		View content = a.getSlidingMenu().getContent();
		View left = a.findViewById(R.id.left_menu), right = a.findViewById(R.id.right_menu);
		assertFalse(left.isShown() || right.isShown());
		assertEquals(0, content.getLeft());

		tap(a.findViewById(R.id.ib_left));
		assertTrue(left.isShown());
		assertEquals(content.getLeft(), left.getWidth());
		assertTrue(left.getWidth() > 0);
		tap(a.findViewById(R.id.ib_left));
		assertFalse(left.isShown());
		assertEquals(0, content.getLeft());

		tap(a.findViewById(R.id.iv_right));
		assertTrue(right.isShown() && a.getSlidingMenu().isSecondaryMenuShowing());
		assertEquals(-right.getWidth(), content.getLeft());

		ListView members = (ListView) right.findViewById(R.id.listView);
		assertEquals(2, members.getCount());
		members.performItemClick(members.getChildAt(1), 1, members.getItemIdAtPosition(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(right.isShown() || left.isShown());
		assertEquals(0, content.getLeft());
		assertEquals(1, MyApp.getInstance().currentPos);
		assertEquals("Ben", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());

		// The main list reloads with the chosen member's records.
		waitForFirstRecord(records, "80.5");
	}

	private static void waitForFirstRecord(ListView records, String weight) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!(records.getAdapter().getCount() == 3 && weight.equals(((TestInfo) records.getAdapter().getItem(1)).weight))
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(weight, ((TestInfo) records.getAdapter().getItem(1)).weight);
	}
}
