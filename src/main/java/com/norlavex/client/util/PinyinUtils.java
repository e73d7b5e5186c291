package com.norlavex.client.util;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Pinyin keys of names, for pinyin search and the A-Z sections of contact lists.
 */
public class PinyinUtils {

	private static final Pattern HANZI = Pattern.compile("[\u4e00-\u9fa5]");
	private static Transliterator sHanToLatin;

	public static boolean isHasHanzi(String text) {
		return HANZI.matcher(text).find();
	}

	/**
	 * The lower-case letters and digits of the text, with each Chinese character written as its
	 * pinyin without tones: "张三 Li" gives "zhangsanli". Platforms before Android 10 have no
	 * Han-Latin transliterator; there Chinese characters are kept as they are.
	 */
	public static synchronized String getFullPinyin(String text) {
		if (text == null) {
			return "";
		}
		String latin = text;
		if (isHasHanzi(text) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (sHanToLatin == null) {
				sHanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			}
			latin = sHanToLatin.transliterate(text);
		}
		StringBuilder sb = new StringBuilder();
		for (char c : latin.toLowerCase(Locale.US).toCharArray()) {
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * First letter of the text's pinyin, or the text itself when it has no letters, e.g. "#".
	 */
	public static String pinyinFirstLetter(String text) {
		String pinyin = getFullPinyin(text);
		return pinyin.length() > 0 ? pinyin.substring(0, 1) : text;
	}
}
