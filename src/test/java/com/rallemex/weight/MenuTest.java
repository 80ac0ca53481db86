/*
 * Checks NewMainActivity's sliding menus. Each menu opens beside the content and shifts it by the
 * menu's width, and closes through the same button or a tap on the exposed strip of content.
 * Choosing a member in the right menu updates MyApp.currentPos, the shown name and the record
 * list. Each of the two members has one record on the server, so the list's record tells whose
 * data is shown.
 */
package com.rallemex.weight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallemex.weight.bean.TestInfo;
import com.rallemex.weight.bean.User;
import com.rallemex.weight.scale.ScaleStandIn;
import com.rallemex.weight.server.WeightServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void menusOpenBesideContentAndSwitchMember() throws Exception {
		TestSupport.freshServer();
		User anna = TestSupport.member(null, "Anna", "0", "30", "165", "55");
		User ben = TestSupport.member(null, "Ben", "1", "40", "180", "75");
		TestSupport.loggedIn("13800000000", anna, ben);
		// Timestamps are in seconds, matching the other tests' use of addWeight.
		WeightServer.addWeight(anna.roleid, "55.5", "80", "20.4", "0", System.currentTimeMillis() / 1000);
		WeightServer.addWeight(ben.roleid, "80.5", "70", "24.8", "0.5", System.currentTimeMillis() / 1000);

		new ScaleStandIn();
		NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		ListView records = (ListView) a.findViewById(R.id.listView);
		// Waits for the first load, so the later wait for 80.5 can only pass after a reload.
		waitForFirstRecord(records, "55.5");
		View content = a.getSlidingMenu().getContent();
		View left = a.findViewById(R.id.left_menu), right = a.findViewById(R.id.right_menu);
		assertFalse(left.isShown() || right.isShown());
		assertEquals(0, content.getLeft());

		TestSupport.tap(a.findViewById(R.id.ib_left));
		assertTrue(left.isShown());
		// The content's left edge equals the left menu's width, so the menu pushes the content
		// aside rather than covering it.
		assertEquals(content.getLeft(), left.getWidth());
		assertTrue(left.getWidth() > 0);
		TestSupport.tap(a.findViewById(R.id.ib_left));
		assertFalse(left.isShown());
		assertEquals(0, content.getLeft());

		TestSupport.tap(a.findViewById(R.id.iv_right));
		assertTrue(right.isShown() && a.getSlidingMenu().isSecondaryMenuShowing());
		// The right menu moves the content left by its own width, which makes the offset negative.
		assertEquals(-right.getWidth(), content.getLeft());

		// A tap on the strip of content beside the menu closes it; the member stays.
		int[] at = new int[2];
		right.getLocationInWindow(at);
		// x is half of the menu's window x, which is the middle of the content strip left of the
		// menu; y is the menu's vertical middle.
		TestSupport.tapAt(right.getRootView(), at[0] / 2f, at[1] + right.getHeight() / 2f);
		assertFalse(right.isShown() || left.isShown());
		assertEquals(0, content.getLeft());
		assertEquals(0, MyApp.getInstance().currentPos);
		assertEquals("Anna", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
		TestSupport.tap(a.findViewById(R.id.iv_right));

		ListView members = (ListView) right.findViewById(R.id.listView);
		assertEquals(2, members.getCount());
		members.performItemClick(members.getChildAt(1), 1, members.getItemIdAtPosition(1));
		// Runs the close and reload work that the item click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(right.isShown() || left.isShown());
		assertEquals(0, content.getLeft());
		assertEquals(1, MyApp.getInstance().currentPos);
		assertEquals("Ben", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());

		// The main list reloads with the chosen member's records.
		waitForFirstRecord(records, "80.5");
	}

	/**
	 * The main list holds three entries for one record, with the record itself at adapter position
	 * 1, so the wait reads that position.
	 */
	private static void waitForFirstRecord(ListView records, String weight) throws Exception {
		TestSupport.await(() -> records.getAdapter().getCount() == 3
				&& weight.equals(((TestInfo) records.getAdapter().getItem(1)).weight));
	}
}
