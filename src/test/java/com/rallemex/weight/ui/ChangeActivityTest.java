/*
 * Checks ChangeActivity's background grid. marks() reads the check mark of each laid-out cell in
 * child order into a string of 0 and 1, so "10" means the first of two cells is chosen. The test
 * taps the second cell. It expects the mark to move, index 1 to be saved under BACKGROUND and the
 * layout background to become bg1. A newly built ChangeActivity must then read the same choice
 * back.
 */
package com.rallemex.weight.ui;

import static com.rallemex.weight.TestSupport.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rallemex.weight.R;
import com.rallemex.weight.util.MySharedPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeActivityTest {

	/** Which cells show the check mark, e.g. "10". */
	private static String marks(GridView g) {
		String s = "";
		for (int i = 0; i < g.getChildCount(); i++) {
			// Only children that are laid out are read, so the string covers the visible cells,
			// not the whole adapter.
			s += g.getChildAt(i).findViewById(R.id.iv_check).getVisibility() == View.VISIBLE ? "1" : "0";
		}
		return s;
	}

	@Test
	public void chosenBackgroundIsMarkedSavedAndShownAgain() {
		ChangeActivity c = Robolectric.buildActivity(ChangeActivity.class).setup().get();
		GridView g = (GridView) c.findViewById(R.id.gridView);
		// With nothing saved, cell 0 carries the mark.
		assertEquals("10", marks(g));
		// Each cell lays out at its layout's 140dp.
		assertEquals(Math.round(140 * c.getResources().getDisplayMetrics().density), g.getChildAt(0).getHeight());
		assertEquals("海之蓝", ((TextView) g.getChildAt(1).findViewById(R.id.tv_bg_name)).getText().toString());
		tap(g.getChildAt(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the grid clicks once the press has shown
		assertEquals("01", marks(g));
		MySharedPreferences msp = new MySharedPreferences(c);
		// The tapped cell's position is what gets stored.
		assertEquals(1, msp.getInt(msp.BACKGROUND));
		assertEquals(R.drawable.bg1,
				shadowOf(c.findViewById(R.id.ll_change).getBackground()).getCreatedFromResId());

		ChangeActivity again = Robolectric.buildActivity(ChangeActivity.class).setup().get();
		// The mark comes from the saved preference, not from the first activity's state.
		assertEquals("01", marks((GridView) again.findViewById(R.id.gridView)));
	}
}
