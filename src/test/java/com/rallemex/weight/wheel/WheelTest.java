/*
 * Checks the wheel pickers set up by both AbWheelUtil classes, this package's and
 * com.example.wheel's: the rows each one shows, the birthday wheels' day limits, and the listener
 * calls a drag makes. The wheels are first laid out in a real activity. This is needed because
 * shown() draws each wheel into a bitmap of its measured size and reads the drawn texts back from
 * Robolectric's canvas shadow.
 */
package com.rallemex.weight.wheel;

import static com.rallemex.weight.TestSupport.dragRows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {

	/** The texts the wheel draws: its rows top to bottom, then its label. */
	private static String shown(AbWheelView w) {
		Canvas c = new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888));
		w.draw(c);
		ShadowCanvas sc = shadowOf(c);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < sc.getTextHistoryCount(); i++) {
			l.add(sc.getDrawnTextEvent(i).text.trim());
		}
		return String.join(" ", l);
	}

	private static String current(AbWheelView w) {
		return w.getAdapter().getItem(w.getCurrentItem());
	}

	@Test
	public void pickersOfBothPackages() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout box = new LinearLayout(a);
		AbWheelView[] w = new AbWheelView[6];
		for (int i = 0; i < w.length; i++) {
			w[i] = new AbWheelView(a);
			box.addView(w[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		a.setContentView(box);
		com.example.wheel.AbWheelUtil.initWheelWeightPicker(w[0], 30, 150);
		com.example.wheel.AbWheelUtil.initWheelAgePicker(w[1], 0, 100);
		AbWheelUtil.initWheelWorkPicker(w[2], Arrays.asList("教师", "医生", "工人"));
		AbWheelView year = w[3], month = w[4], day = w[5];
		AbWheelUtil.initWheelBirthdayPicker(a, year, 1950, 2010, month, day);
		// Running the main looper lets layout happen, so the wheels have a size to draw at.
		shadowOf(Looper.getMainLooper()).idle();
		// Seven rows are drawn with the current item in the fourth: 90 kg, age 20 and year 1980.
		// The three-item job list repeats to fill its rows.
		assertEquals("87 88 89 90 91 92 93 kg", shown(w[0]));
		assertEquals("17 18 19 20 21 22 23 岁", shown(w[1]));
		assertEquals("医生 工人 教师 医生 工人 教师 医生", shown(w[2]));
		// The year wheel does not wrap; month and day start on January 1.
		assertEquals("1977 1978 1979 1980 1981 1982 1983 年", shown(year));
		assertEquals("1/1", current(month) + "/" + current(day));

		final List<String> changes = new ArrayList<String>();
		year.addChangingListener(new AbOnWheelChangedListener() {
			public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}

			public void onStringChanged(AbWheelView wheel, String oldValue, String newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		// Dragging the day wheel up one row from the 1st wraps round to the 31st of January.
		dragRows(day, -1);
		assertEquals("31", current(day));
		// February of 1980 has 29 days, so the 31st becomes the 29th; in 1981 the 28th.
		dragRows(month, 1);
		assertEquals(29, day.getAdapter().getItemsCount());
		assertEquals("29", current(day));
		dragRows(year, 1);
		assertEquals("28", current(day));
		// onChanged reports item indexes and onStringChanged the texts, so one year step adds
		// 30>31 (1980 is index 30 counting from 1950) and then 1980>1981.
		assertEquals("[30>31, 1980>1981]", changes.toString());
		// Fifty rows back from 1981 would pass 1950, but the year wheel stops at its first item.
		dragRows(year, -50);
		assertEquals("1950", current(year));
		changes.clear();
		// A drag that cannot move the year calls neither listener method.
		dragRows(year, -1);
		assertTrue(changes.isEmpty());
		dragRows(month, 2);
		// Two months on from February is April, whose 30 days the day wheel now holds.
		assertEquals("4/30", current(month) + "/" + day.getAdapter().getItemsCount());
	}
}
