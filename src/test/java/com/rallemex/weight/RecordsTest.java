/*
 * Tests paging, reloading and row rendering of weight records in NewMainActivity's list, in
 * RecordFragment and in NewRecordAdapter. logIn runs before each test with Ann and Bob, and seed
 * gives one member numbered weights, so ordering and page edges can be read from the weights. The
 * numbers asserted imply pages of 10 in the main list and 30 in RecordFragment, newest first. A
 * footer view in each list shows loading or the end of the data.
 */
package com.rallemex.weight;

import static com.rallemex.weight.TestSupport.await;
import static com.rallemex.weight.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallemex.weight.adapter.NewRecordAdapter;
import com.rallemex.weight.bean.TestInfo;
import com.rallemex.weight.scale.ScaleStandIn;
import com.rallemex.weight.server.WeightServer;
import com.rallemex.weight.ui.RecordFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	/**
	 * 100 hours before now, in seconds. Every seeded record at T0 + i × 60 lies in the past and a
	 * larger i is newer, and the reading added at T0 + 99 h is newer than all of them.
	 */
	private static final long T0 = System.currentTimeMillis() / 1000 - 100 * 3600;

	@Before
	public void logIn() {
		TestSupport.freshServer();
		TestSupport.loggedIn("13900000000", TestSupport.member(null, "Ann", "1", "30", "175", "60"),
				TestSupport.member(null, "Bob", "1", "30", "180", "70"));
	}

	/** n records of member pos weighing 51, 52, ... kg, a minute apart. */
	private static String seed(int pos, int n) {
		// Reads the role id from MyApp's role list, so logIn must already have run.
		String rid = MyApp.getInstance().roleList.get(pos).roleid;
		for (int i = 1; i <= n; i++) {
			// For example, n = 12 gives 51.0 through 62.0, and 62.0 has the latest timestamp.
			WeightServer.addWeight(rid, (50 + i) + ".0", "90", "20.0", "", T0 + i * 60);
		}
		return rid;
	}

	private static View footer(ListView list) {
		// The footer sits at the last adapter position, and getView there returns the footer view
		// the list shows, so visibility checks on it see the real footer.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	private static int rows(ListView list) {
		// Counts only the record rows by leaving out header and footer views.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String weightAt(ListView list, int row) {
		// Offsets by the header count so that row 0 is the first record.
		return text(list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list), R.id.tv_weight);
	}

	@Test
	public void mainListShowsNewestFirstAndMoreAddsNextPage() throws Exception {
		seed(0, 12);
		new ScaleStandIn();
		NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listView);
		View more = footer(list), spinner = more.findViewById(R.id.progressBar);
		await(() -> rows(list) == 10);
		assertEquals("体重 : 62.0kg", weightAt(list, 0));
		// Worked: 12 records, newest first, so page one runs from 62.0 at row 0 down to 53.0 at
		// row 9.
		assertEquals("体重 : 53.0kg", weightAt(list, 9));
		assertEquals("62.0", MyApp.getInstance().lastWei);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals("加载更多", ((TextView) ((ViewGroup) more).getChildAt(1)).getText().toString());

		more.performClick();
		// The spinner shows as soon as more is clicked, before the reply comes.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		await(() -> rows(list) == 12);
		assertEquals("体重 : 51.0kg", weightAt(list, 11));
		// The second page holds only 2 rows (fewer than 10), so more hides.
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(View.GONE, spinner.getVisibility());
		// lastWei keeps the newest weight; loading an older page leaves it alone.
		assertEquals("62.0", MyApp.getInstance().lastWei);
	}

	@Test
	public void moreAfterExactPagesHidesAndEmptyOrUnknownMemberShowsNothing() throws Exception {
		seed(0, 10);
		new ScaleStandIn();
		NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listView);
		View more = footer(list);
		await(() -> rows(list) == 10);
		assertEquals(View.VISIBLE, more.getVisibility());
		// A full last page: the next page is empty (code 3), the rows stay and "more" goes.
		more.performClick();
		await(() -> more.getVisibility() == View.GONE);
		assertEquals(10, rows(list));

		// Bob has no records (code 2): the list empties.
		MyApp.getInstance().currentPos = 1;
		a.sendBroadcast(new Intent("rightFragment"));
		await(() -> rows(list) == 0);
		assertEquals(View.GONE, more.getVisibility());

		// A member the server does not know.
		MyApp.getInstance().roleList.get(1).roleid = "999";
		a.sendBroadcast(new Intent("rightFragment"));
		await(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recordPagesLoadAtListEndAndSwipeReloads() throws Exception {
		String rid = seed(0, 35);
		FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		RecordFragment records = new RecordFragment();
		act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, records)
				.commitNow();
		ListView list = act.findViewById(R.id.listView);
		SwipeRefreshLayout swipe = act.findViewById(R.id.swipeLayout);
		View end = footer(list), spinner = end.findViewById(R.id.load_more_progressBar),
				noMore = end.findViewById(R.id.no_more_textView);
		await(() -> rows(list) == 30);
		// 35 seeded records run from 51.0 to 85.0, and 85.0 is the newest.
		assertEquals("体重 : 85.0kg", weightAt(list, 0));
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(View.GONE, noMore.getVisibility());

		// Selecting the second-to-last position brings the footer into view, which asks for the
		// next page: 5 more rows (35 − 30). The same step repeated asks for a page that comes back
		// empty, and noMore shows.
		list.setSelection(list.getCount() - 2);
		await(() -> rows(list) == 35);
		assertEquals("体重 : 51.0kg", weightAt(list, 34));
		list.setSelection(list.getCount() - 2);
		await(() -> noMore.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(35, rows(list));
		// No toast at the end of the data; only the footer says so, unlike an empty history.
		assertNull(ShadowToast.getTextOfLatestToast());

		// A new weighing, then a pull down at the top reloads page 1.
		WeightServer.addWeight(rid, "49.5", "90", "20.0", "", T0 + 99 * 3600);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A 600 px downward drag from the middle of a list scrolled to the top starts the pull to
		// refresh.
		TestSupport.drag(list, 0, 600);
		assertTrue(swipe.isRefreshing());
		// Robolectric never ends the spinner's view animation, whose end hands the pull to the listener.
		records.onRefresh();
		await(() -> "体重 : 49.5kg".equals(weightAt(list, 0)) && !swipe.isRefreshing());
		// The reload replaces the list with page one: 30 rows of the 36 records now stored, with
		// 49.5 newest.
		assertEquals(30, rows(list));
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(View.GONE, noMore.getVisibility());

		// Another member is chosen and the list is scrolled before that member's reply comes.
		MyApp.getInstance().currentPos = 1;
		act.sendBroadcast(new Intent("rightFragment"));
		shadowOf(Looper.getMainLooper()).idle();
		// The drag comes before Bob's empty reply, and the list still ends with 0 rows.
		TestSupport.drag(list, 0, -300);
		await(() -> "没有记录信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list));
	}

	@Test
	public void emptyHistorySaysSoAndAsksForNoMore() throws Exception {
		// Set before the fragment is built, so its first load is for Bob, who has no records.
		MyApp.getInstance().currentPos = 1;
		FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecordFragment())
				.commitNow();
		ListView list = act.findViewById(R.id.listView);
		await(() -> "没有记录信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, footer(list).findViewById(R.id.no_more_textView).getVisibility());
		assertEquals(0, rows(list));
	}

	@Test
	public void rowsTellTheChangeAndTheBand() {
		// Pairs of BMI and change. "-0.5" should read as a decrease of 0.5, "0" as unchanged,
		// "1.20" as an increase of 1.2 with the trailing zero dropped, and an empty change as
		// empty text. The BMIs 18.4, 22.0, 27.0 and 32.0 pick the four band icons in order.
		String[][] in = { { "18.4", "-0.5" }, { "22.0", "0" }, { "27.0", "1.20" }, { "32.0", "" } };
		String[] said = { "比上次减少0.5公斤哦", "和上次体重持平哦", "比上次增加1.2公斤哦", "" };
		int[] icon = { R.drawable.thiner, R.drawable.standard, R.drawable.fatter, R.drawable.fat };
		List<TestInfo> infos = new ArrayList<TestInfo>();
		for (String[] r : in) {
			TestInfo t = new TestInfo();
			t.weight = "60.0";
			t.timestamp = "" + T0;
			t.bmi = r[0];
			t.changeWeight = r[1];
			infos.add(t);
		}
		NewRecordAdapter adapter = new NewRecordAdapter(RuntimeEnvironment.getApplication(), infos);
		for (int i = 0; i < in.length; i++) {
			// Rows are built with a null parent, straight from the adapter, with no ListView
			// involved.
			View row = adapter.getView(i, null, null);
			assertEquals(said[i], text(row, R.id.tv_reduce));
			assertEquals("BMI : " + in[i][0], text(row, R.id.tv_bmi));
			ImageView band = row.findViewById(R.id.iv_result);
			assertEquals(icon[i], shadowOf(band.getDrawable()).getCreatedFromResId());
		}
	}
}
