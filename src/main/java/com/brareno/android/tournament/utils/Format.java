/*
 * Formats a standings value string by a format key: "integer" drops the fraction, and "decimal_1"
 * to "decimal_3" give that many fixed places. An empty key means integer and an empty value means
 * "0"; an unknown key or an unparsable value yields "0".
 */
package com.brareno.android.tournament.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class Format {

	private static final String TAG = "Format";
	private static final String INTEGER = "integer";
	private static final String DECIMAL_1 = "decimal_1";
	private static final String DECIMAL_2 = "decimal_2";
	private static final String DECIMAL_3 = "decimal_3";
	/**
	 * Patterns built without a locale use the default locale's symbols, so the decimal separator
	 * can differ by device.
	 */
	private static final NumberFormat sDecimal1Format = new DecimalFormat("0.0");
	private static final NumberFormat sDecimal2Format = new DecimalFormat("0.00");
	private static final NumberFormat sDecimal3Format = new DecimalFormat("0.000");
	
	private Format() {
		// No Instance
	}
	
	
	public static String formatStandingsValue(String format, String value) {
		if (TextUtils.isEmpty(format)) {
			format = INTEGER;
		}
		if (TextUtils.isEmpty(value)) {
			value = "0";
		}
		String result;
		try {
			
			if (INTEGER.equals(format)) {
				// Parsed as a double first so "3.7" is accepted; intValue truncates toward zero,
				// giving "3", and "-3.7" gives "-3".
				Integer intValue = Double.valueOf(value).intValue();
				result = intValue.toString();
			}
			else if (DECIMAL_1.equals(format)) {
				result = sDecimal1Format.format(Double.valueOf(value));
			}
			else if (DECIMAL_2.equals(format)) {
				result = sDecimal2Format.format(Double.valueOf(value));
			}
			else if (DECIMAL_3.equals(format)) {
				result = sDecimal3Format.format(Double.valueOf(value));
			}
			else {
				result = "0";
			}

		} catch (final NumberFormatException e) {
			result = "0";
			Log.w(TAG, "for value = " + value, e);

		} catch (final IllegalArgumentException e) {
			result = "0";
			Log.w(TAG, "for value = " + value, e);
		}
		return result;
	}

}
