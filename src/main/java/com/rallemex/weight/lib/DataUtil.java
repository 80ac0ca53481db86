/*
 * Converts weight text from kilograms to pounds.
 */
package com.rallemex.weight.lib;

import java.util.Locale;

public class DataUtil {

	private static final float LB_PER_KG = 2.2046226f;

	/** Kilograms as text, e.g. "56.4", to pounds as text with one decimal, e.g. "124.3". */
	public static String kgTolb(String kg) {
		// Locale.US keeps the decimal dot on every device. Text that is not a number throws
		// NumberFormatException.
		return String.format(Locale.US, "%.1f", Float.parseFloat(kg) * LB_PER_KG);
	}
}
