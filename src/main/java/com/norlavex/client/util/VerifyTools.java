package com.norlavex.client.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.regex.Pattern;

/**
 * Checks and normalisations of text values: empty tests, account formats and the counts shown on
 * timeline items.
 */
public class VerifyTools {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** Mainland mobile numbers: 11 digits starting with 1. */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/**
	 * True for null or "". Whitespace-only text is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static boolean isMobileNO(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	/**
	 * True when there is no count to show: empty text or "0".
	 */
	public static boolean isCountNull(String count) {
		return isEmpty(count) || "0".equals(count);
	}

	/**
	 * A missing count ("" , null or "null") becomes "0"; any other text is kept.
	 */
	public static String getCountZero(String count) {
		return isEmpty(count) || "null".equals(count) ? "0" : count;
	}

	/**
	 * Text of a natural number: a negative or non-numeric count gives "0".
	 */
	public static String getNaturalNumberString(String count) {
		try {
			int n = Integer.parseInt(count.trim());
			return n < 0 ? "0" : String.valueOf(n);
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Index of the count-th occurrence of sub in str, or -1 when there are fewer. For "1.2.3", "."
	 * and 2 it is 3.
	 */
	public static int checkSubStrIndex(String str, String sub, int count) {
		int index = -1;
		for (int i = 0; i < count; i++) {
			index = str.indexOf(sub, index + 1);
			if (index == -1) {
				return -1;
			}
		}
		return index;
	}

	/**
	 * True when the text holds no JSON array entries: empty, "null", "[]" or not an array at all.
	 */
	public static boolean isJsonArrayStrNull(String str) {
		if (isEmpty(str) || "null".equals(str)) {
			return true;
		}
		try {
			return new JSONArray(str).length() == 0;
		} catch (JSONException e) {
			return true;
		}
	}

	public static String getStringBySize(long size) {
		return StringUtils.getStringBySize(size);
	}
}
