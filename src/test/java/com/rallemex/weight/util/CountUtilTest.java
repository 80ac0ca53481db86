/*
 * Unit tests of CountUtil's BMI arithmetic: the current member's BMI, the score from a BMI, the
 * band a BMI falls in, rounding, and moving the pointer views to a band. The BMI test reads
 * MyApp's member list and currentPos, so it sets both first.
 */
package com.rallemex.weight.util;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;
import android.widget.TextView;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountUtilTest {

	@Test
	public void bmiUsesCurrentMembersHeightInCentimetres() {
		MyApp app = MyApp.getInstance();
		app.roleList.add(TestSupport.member("1", "A", "1", "30", "175", "60"));
		app.roleList.add(TestSupport.member("2", "B", "1", "30", null, "60"));
		app.currentPos = 0;
		// Height is taken in centimetres: 70 / (1.75 × 1.75) = 22.857. A member with no height
		// gives 0.
		assertEquals(22.857f, CountUtil.getBmi("70"), 0.001f);
		app.currentPos = 1;
		assertEquals(0f, CountUtil.getBmi("70"), 0f);
	}

	@Test
	public void scoreIsHundredAtCentreAndEightyAtBandEdges() {
		// The band 18.5 to 25 has its centre at 21.75 and a half width of 3.25, which spreads over
		// 20 points, so one point is 0.1625.
		assertEquals(100f, CountUtil.getScore("21.75"), 0f);
		// Inside the band: one rounded point per 0.1625 either side (7.69 -> 8).
		assertEquals(92f, CountUtil.getScore("23"), 0f);
		assertEquals(92f, CountUtil.getScore("20.5"), 0f);
		assertEquals(80f, CountUtil.getScore("25"), 0f);
		assertEquals(80f, CountUtil.getScore("18.5"), 0f);
		// Outside: one point per 0.2, not clamped.
		assertEquals(70f, CountUtil.getScore("27"), 0.001f);
		assertEquals(70f, CountUtil.getScore("16.5"), 0.001f);
		assertEquals(-20f, CountUtil.getScore("45"), 0.001f);
		assertEquals(0f, CountUtil.getScore("NaN"), 0f);
	}

	@Test
	public void bandBoundariesBelongToTheLowerBand() {
		float[] bmi = { 18.4f, 18.5f, 25f, 25.1f, 30f, 30.1f, 35f, 35.1f, Float.NaN };
		// The bands these pairs show: below 18.5 is 0, 18.5 through 25 is 1, up to 30 is 2, up to
		// 35 is 3, above that is 4, and NaN is 5.
		int[] band = { 0, 1, 1, 2, 2, 3, 3, 4, 5 };
		for (int i = 0; i < bmi.length; i++) {
			assertEquals("bmi " + bmi[i], band[i], CountUtil.getBmiIndex(bmi[i]));
		}
	}

	@Test
	public void roundingIsHalfAwayFromZeroAndWaveIsPercentOfScore() {
		assertEquals(8, CountUtil.floatToInt(7.69f));
		assertEquals(2, CountUtil.floatToInt(2.4f));
		assertEquals(3, CountUtil.floatToInt(2.5f));
		assertEquals(-3, CountUtil.floatToInt(-2.5f));
		assertEquals(0, CountUtil.floatToInt(0f));
		// wave_sum is 50 (%): 92 -> 46, 93 -> 46.5 -> 47.
		assertEquals(46, CountUtil.getValue("92"));
		assertEquals(47, CountUtil.getValue("93"));
	}

	@Test
	public void pointerMovesToItsBandBeforeDrawing() {
		TextView val = new TextView(RuntimeEnvironment.getApplication());
		ImageView coord = new ImageView(RuntimeEnvironment.getApplication());
		ImageView scale = new ImageView(RuntimeEnvironment.getApplication());
		CountUtil.changeIndex(val, coord, scale, 2);
		// The pointer moves on the scale image's pre-draw pass, so the test fires that pass by
		// hand.
		scale.getViewTreeObserver().dispatchOnPreDraw();
		assertEquals(120f, coord.getTranslationX(), 0f);
		assertEquals(120f, val.getTranslationX(), 0f);
		// Index 5 (no band) leaves them where they are.
		ImageView scale5 = new ImageView(RuntimeEnvironment.getApplication());
		CountUtil.changeIndex(val, coord, scale5, 5);
		// Set after changeIndex but before the pre-draw pass, so a pass that moved the pointer
		// would overwrite it.
		coord.setTranslationX(7);
		scale5.getViewTreeObserver().dispatchOnPreDraw();
		assertEquals(7f, coord.getTranslationX(), 0f);
	}
}
