/*
 * Holds one shared default-locale NumberFormat, and initFormat must run first or getNumberFormat
 * returns null. The format keeps at most one fraction digit, so 3.0 shows as 3 and 2.46 as 2.5.
 */
package com.jv.bobby.utils;

import java.text.NumberFormat;

public class NumberFormatHelper {

	private static NumberFormatHelper instance;
	public NumberFormat numberFormat;

	public static NumberFormatHelper getInstance() {

		if (instance == null) {
			instance = new NumberFormatHelper();
		}
		return instance;
	}

	public void initFormat() {

		numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(1);
		numberFormat.setMinimumFractionDigits(0);
	}

	public NumberFormat getNumberFormat() {

		return numberFormat;
	}
}
