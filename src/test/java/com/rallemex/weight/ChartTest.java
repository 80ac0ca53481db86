/*
 * Checks the month chart. Weights are seeded for December, the January after it and the current
 * month, then NewMainActivity is opened and switched from the ring to the chart. The test steps
 * through months with the arrow buttons, checking the month label and the DiagramView's values
 * each time. Each month replaces the chart view, so step waits for a new child before checking.
 * Values are expected as whole kilos in day order, and a month without data gives an empty list.
 */
package com.rallemex.weight;

import static com.rallemex.weight.TestSupport.await;
import static com.rallemex.weight.TestSupport.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallemex.weight.scale.ScaleStandIn;
import com.rallemex.weight.server.WeightServer;
import com.rallemex.weight.view.DiagramView;

import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	private NewMainActivity a;
	private ViewGroup chart;
	private TextView date;

	/** Weights taken on days 1, 2, ... of the month. */
	private static void seed(String rid, YearMonth ym, String... kg) {
		for (int i = 0; i < kg.length; i++) {
			// Each weight is stored at 08:00 local time on day i + 1, so storage order matches day
			// order; the other fields are the same for every entry.
			long s = ym.atDay(i + 1).atTime(8, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
			WeightServer.addWeight(rid, kg[i], "90", "21.0", "", s);
		}
	}

	/** Taps a month button and waits for the new chart. */
	private void step(int button) throws Exception {
		// The current chart view is remembered so await passes only once it has been replaced,
		// never on a stale chart.
		View old = chart.getChildAt(0);
		tap(a.findViewById(button));
		await(() -> chart.getChildAt(0) != old);
	}

	private void assertMonth(YearMonth ym, List<Integer> weights) {
		// The month is zero-padded, so March reads 03月.
		assertEquals(String.format("%d年%02d月", ym.getYear(), ym.getMonthValue()), date.getText().toString());
		assertEquals(weights, ((DiagramView) chart.getChildAt(0)).getValues());
	}

	@Test
	public void monthChartStepsAcrossTheYearShowingThatMonthsWeightsInOrder() throws Exception {
		TestSupport.freshServer();
		TestSupport.loggedIn("13600000000", TestSupport.member(null, "Ann", "1", "30", "175", "60"));
		String rid = MyApp.getInstance().roleList.get(0).roleid;
		// dec is this year's December and jan the January after it, so stepping right crosses the
		// year boundary.
		YearMonth now = YearMonth.now(), dec = YearMonth.of(now.getYear(), 12), jan = dec.plusMonths(1);
		// Rounded half up: 61.5 -> 62, 59.5 -> 60.
		seed(rid, dec, "60.2", "61.5", "59.5");
		seed(rid, jan, "58.4");
		// When the current month is December its weights are already seeded, and seeding again
		// would add entries.
		if (!now.equals(dec)) {
			seed(rid, now, "70.4", "71.6");
		}
		List<Integer> decKg = asList(60, 62, 60);
		new ScaleStandIn();
		a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		chart = a.findViewById(R.id.linear);
		date = a.findViewById(R.id.tv_date);
		View lineView = a.findViewById(R.id.lineView), ring = a.findViewById(R.id.circleView);
		// The chart starts hidden; iv_chart swaps it with the ring.
		assertEquals(View.GONE, lineView.getVisibility());
		tap(a.findViewById(R.id.iv_chart));
		assertEquals(View.VISIBLE, lineView.getVisibility());
		assertEquals(View.GONE, ring.getVisibility());
		// The first chart arrives asynchronously, so the test waits for it.
		await(() -> chart.getChildCount() == 1);
		assertMonth(now, now.equals(dec) ? decKg : asList(70, 72));

		// Steps right until the label ends in 12月; when the current month is December the loop
		// does not run.
		while (!date.getText().toString().endsWith("12月")) {
			step(R.id.bt_right);
		}
		assertMonth(dec, decKg);
		step(R.id.bt_right);
		assertMonth(jan, asList(58));
		step(R.id.bt_right);
		// The month after jan has no weights, yet the chart is still replaced, now with an empty
		// list.
		assertMonth(jan.plusMonths(1), Collections.<Integer>emptyList());
		// Stepping back reloads earlier months and shows the same values again.
		step(R.id.bt_left);
		assertMonth(jan, asList(58));
		step(R.id.bt_left);
		assertMonth(dec, decKg);

		tap(a.findViewById(R.id.iv_chart));
		assertEquals(View.GONE, lineView.getVisibility());
		assertEquals(View.VISIBLE, ring.getVisibility());
	}
}
