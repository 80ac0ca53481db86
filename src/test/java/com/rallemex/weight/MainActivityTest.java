/*
 * Exercises MainActivity's two-page pager and a standalone TestFragment fed readings by a
 * ScaleStandIn. logIn creates two members, and the tests add records straight to WeightServer with
 * NOW-based timestamps. They then check what the pages show, what gets uploaded back, and how the
 * pages follow a member-switch broadcast. Swipes and taps go through TestSupport's touch dispatch.
 * await polls the main looper because server replies arrive asynchronously.
 */
package com.rallemex.weight;

import static com.rallemex.weight.TestSupport.await;
import static com.rallemex.weight.TestSupport.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallemex.weight.bean.TestInfo;
import com.rallemex.weight.bean.User;
import com.rallemex.weight.scale.ScaleStandIn;
import com.rallemex.weight.server.WeightServer;
import com.rallemex.weight.ui.TestFragment;
import com.rallemex.weight.view.DiagramView;
import com.rallemex.weight.view.WaveView;

import java.time.YearMonth;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Seconds, not milliseconds, which is the unit the addWeight timestamps use here. It is fixed
	 * when the class loads, so NOW - 60 is always one minute earlier than NOW.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000;

	/**
	 * Resets the server, creates Ann (position 0, the current member) and Bob under one account,
	 * and returns the role ids that loggedIn filled in from the server.
	 */
	private static String[] logIn() {
		TestSupport.freshServer();
		User ann = TestSupport.member(null, "Ann", "1", "30", "175", "60");
		User bob = TestSupport.member(null, "Bob", "1", "40", "180", "75");
		TestSupport.loggedIn("13500000000", ann, bob);
		return new String[] { ann.roleid, bob.roleid };
	}

	private static String firstWeight(ListView list) {
		return ((TestInfo) list.getAdapter().getItem(0)).weight;
	}

	@Test
	public void pagerShowsScaleAndRecordPagesAndMenusSwitchMember() throws Exception {
		String[] rid = logIn();
		WeightServer.addWeight(rid[0], "61.0", "90", "19.9", "", NOW - 60);
		WeightServer.addWeight(rid[0], "60.5", "90", "19.7", "-0.5", NOW);
		WeightServer.addWeight(rid[1], "80.0", "85", "24.7", "", NOW);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = a.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		// NewTestFragment's ring on the first page; RecordFragment's list (in swipeLayout) on the second.
		assertTrue(pager.findViewById(R.id.circleView).isShown());
		ListView records = pager.findViewById(R.id.swipeLayout).findViewById(R.id.listView);
		assertTrue(a.findViewById(R.id.iv_one).isSelected());

		// Dragging left by 60% of the pager's width passes the page-change threshold and lands on
		// page 1.
		TestSupport.drag(pager, -pager.getWidth() * 0.6f, 0);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("记录", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(a.findViewById(R.id.iv_two).isSelected());
		assertFalse(a.findViewById(R.id.iv_one).isSelected());
		// The count is one more than the member's record count: 3 for Ann's two records here, and
		// 2 for Bob's one after the switch.
		await(() -> records.getAdapter().getCount() == 3);
		// 60.5 carries the later timestamp NOW, so the newest-first order puts it ahead of 61.0.
		assertEquals("60.5", firstWeight(records));

		View left = a.findViewById(R.id.left_menu), right = a.findViewById(R.id.right_menu);
		tap(a.findViewById(R.id.ib_left));
		assertTrue(left.isShown());
		tap(a.findViewById(R.id.ib_left));
		assertFalse(left.isShown());
		tap(a.findViewById(R.id.iv_right));
		assertTrue(right.isShown());
		ListView members = right.findViewById(R.id.listView);
		// Position 1 chooses Bob. The menu closes on its own and MyApp.currentPos changes, and the
		// record page reloads from that.
		members.performItemClick(members.getChildAt(1), 1, members.getItemIdAtPosition(1));
		await(() -> !right.isShown());
		assertEquals(1, MyApp.getInstance().currentPos);
		// The record page follows the member chosen.
		await(() -> records.getAdapter().getCount() == 2 && "80.0".equals(firstWeight(records)));

		TestSupport.drag(pager, pager.getWidth() * 0.6f, 0);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("测量", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void scalePageShowsReadingScorePointerAndMonthChart() throws Exception {
		// Only Ann's role id is needed, since loggedIn leaves her current at position 0.
		String rid = logIn()[0];
		WeightServer.addWeight(rid, "72.0", "88", "23.5", "", NOW);
		ScaleStandIn scale = new ScaleStandIn();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TestFragment page = new TestFragment();
		// commitNow attaches the fragment synchronously, so its views can be looked up straight
		// after.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		ViewGroup chart = host.findViewById(R.id.linear);
		// Once the month's records arrive, the chart holds one DiagramView; the seeded 72.0 shows
		// as the integer 72.
		await(() -> chart.getChildCount() == 1);
		assertEquals(asList(72), ((DiagramView) chart.getChildAt(0)).getValues());

		scale.wake();
		assertTrue(host.findViewById(R.id.iv_blue).isSelected());
		scale.weigh(70.5f);
		TextView weight = host.findViewById(R.id.tv_weight), score = host.findViewById(R.id.tv_score),
				bmi = host.findViewById(R.id.tv_bmiVal);
		assertEquals("70.5", weight.getText().toString());
		assertEquals("身体得分92分", score.getText().toString());
		// BMI from Ann's 175 cm: 70.5 / 1.75² ≈ 23.02, shown with one decimal as 23.0.
		assertEquals("23.0", bmi.getText().toString());
		assertTrue(host.findViewById(R.id.iv_coord).isShown());
		// Wave at wave_sum (50 %) of the score; pointer at the normal band's place (coord_x1).
		assertEquals(46, ((WaveView) host.findViewById(R.id.waveView)).getWater());
		// Awaited rather than asserted at once, because the pointer only reaches 60 after time
		// passes on the looper.
		await(() -> host.findViewById(R.id.iv_coord).getTranslationX() == 60f);
		// Uploaded with no change, then the month chart reloads with the new reading (70.5 -> 71).
		await(() -> "上传数据成功".equals(ShadowToast.getTextOfLatestToast()));
		WeightServer.Weight w = WeightServer.weights(rid).get(0);
		assertEquals(asList("70.5", "92.0", "23.0", "0"), asList(w.weight, w.score, w.bmi, w.changeWeight));
		await(() -> ((DiagramView) chart.getChildAt(0)).getValues().equals(asList(72, 71)));
		// The final frame sent again is not uploaded again; a short frame changes nothing.
		scale.notifyFrame(new byte[] { (byte) 0xFF, 0x42, (byte) 0xC1, 0, 0, 0, 0, 0, 0 });
		scale.notifyFrame(new byte[] { (byte) 0xFF, 0x42 });
		// The real-time sleep and the idle give any frame handling a chance to run before the
		// counts are read.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Two stored readings: the seeded 72.0 and the single upload from the weighing.
		assertEquals(2, WeightServer.weights(rid).size());
		assertEquals("70.5", weight.getText().toString());

		// A new connection clears the reading.
		scale.sleepScale();
		scale.wake();
		assertFalse(weight.isShown() || score.isShown() || bmi.isShown());

		View old = chart.getChildAt(0);
		// bt_left steps back one month. The expected label comes from YearMonth, so it also holds
		// in January, where it rolls back to December of the year before.
		tap(host.findViewById(R.id.bt_left));
		YearMonth before = YearMonth.now().minusMonths(1);
		String month = String.format("%d年%02d月", before.getYear(), before.getMonthValue());
		TextView date = host.findViewById(R.id.tv_date);
		assertEquals(month, date.getText().toString());
		// The chart replaces its child view on reload, so the wait compares identity with the old
		// child.
		await(() -> chart.getChildAt(0) != old);
		// Nothing was seeded for last month, so the new chart has no values.
		assertEquals(Collections.emptyList(), ((DiagramView) chart.getChildAt(0)).getValues());

		// Once the page is gone, neither a member switch nor the scale reaches it.
		scale.sleepScale();
		View blue = host.findViewById(R.id.iv_blue);
		// After removal, the unchanged date label and the unselected iv_blue show that neither
		// broadcast reaches the removed fragment.
		host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
		host.sendBroadcast(new Intent("rightFragment"));
		host.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_CONNECTED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(month, date.getText().toString());
		assertFalse(blue.isSelected());
	}
}
