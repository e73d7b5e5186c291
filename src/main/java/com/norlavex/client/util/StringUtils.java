package com.norlavex.client.util;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class StringUtils {

	/** 根据文件大小获得KB\MB的大小 */
	public static String getStringBySize(long size) {
		String str = null;

		// Integer division truncates at each step, so 1536 gives "1 KB", and 1,572,864 gives 1536
		// KB, shown as "1.50 MB". Anything under 1024, negatives included, stays in bytes.
		if (size / 1024 >= 1) {
			size = size / 1024;
			if (size / 1024 >= 1) {
				double size_double = size * 1.0 / 1024;
				DecimalFormat df = new DecimalFormat("#.00");
				str = df.format(size_double) + " MB";
			} else {
				str = size + " KB";
			}
		} else {
			str = size + " B";
		}

		return str;
	}

	public static String safeTrim(String src) {
		return src != null ? src.trim() : src;
	}

	public static String emptyIfNull(String src) {
		return src == null ? "" : src;
	}

	public static String setValueIfNull(String src, String defaultValue) {
		// A null src yields defaultValue, the literal "null" yields null, and anything else is
		// returned unchanged.
		if (src == null) {
		} else if ("null".equals(src)) {
			defaultValue = null;
		} else {
			defaultValue = src;
		}
		return defaultValue;
	}

	public static boolean isBlank(StringBuffer value) {
		return isBlank(value == null ? null : value.toString());
	}

	public static boolean isBlank(String value) {
		if (value == null || value.trim().length() == 0) {
			return true;
		}

		return false;
	}

	public static int findIndex(String[] arr, String val) {
		for (int i = 0; i < arr.length; ++i) {
			// Calls equals on each element, so a null element throws NullPointerException. Returns
			// the first matching index, or -1 if none matches.
			if (arr[i].equals(val)) {
				return i;
			}
		}

		return -1;
	}

	public static boolean isStickBlank(String value) {
		if (isBlank(value) || "null".equals(value)) {
			return true;
		}
		return false;
	}

	public static String emptyIfStrickBlank(String value) {
		return isStickBlank(value) ? "" : value;
	}

	public static String emptyIfBlank(String value) {
		return isBlank(value) ? "" : value;
	}

	public static boolean hasText(String text) {
		return text != null && text.length() > 0;
	}

	/**
	 * 截取时，中文一个字符作为两字节计数
	 */
	public static String interception(String content, int BytesLength) {
		if (!hasText(content)) {
			return "";
		} else {
			// 将字符串转为字符数组
			String[] array = new String[content.length()];
			for (int i = 0; i < content.length(); i++) {
				array[i] = content.substring(i, i + 1);
			}
			// 判断截取的长度
			int bytes = 0, index = content.length();
			String isZH = "[\u4e00-\u9fa5]";// 判断是否是中文字符
			for (int i = 0; i < array.length; i++) {
				if (array[i].matches(isZH)) {
					bytes += 2;
				} else {
					bytes += 1;
				}
				if (bytes >= BytesLength) {
					index = i;
					break;
				}
			}

			return content.substring(0, index);
		}
	}
	
	/**
	 * 截取后面几个字
	 */
	public static String interceptionEnd(String content, int BytesLength) {
		if (!hasText(content)) {
			return "";
		} else {
			// 将字符串转为字符数组
			String[] array = new String[content.length()];
			for (int i = 0; i < content.length(); i++) {
				array[i] = content.substring(i, i + 1);
			}
			// 判断截取的长度
			int bytes = 0, index = content.length();
			String isZH = "[\u4e00-\u9fa5]";// 判断是否是中文字符
			for (int i = 0; i < array.length; i++) {
				if (array[i].matches(isZH)) {
					bytes += 2;
				} else {
					bytes += 1;
				}
				if (bytes >= BytesLength) {
					index = i;
					break;
				}
			}
			
			// The returned tail counts characters, not weights, so ("ab中文", 2) gives "中文".
			if(BytesLength<content.length()){
			return content.substring(content.length()-BytesLength,content.length());
			}
			
			return content;
		}
	}

	/**
	 * 获取这个字符串的按照GBK编码所得的字节长度
	 * 
	 * @param content
	 * @return
	 */
	public static int getByteLength(String content) {
		if (!hasText(content)) {
			// Returns -1 for null or empty text, and also when GBK encoding is unavailable.
			return -1;
		} else {
			try {
				return content.getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return -1;
		}
	}

	/**
	 * 
	 * 判断一个字符串是否为空、null、"null"
	 * @param str
	 */
	public static boolean isNull(String str) {
		// The check ignores case, so "NULL" and "Null" also count as null.
		return !hasText(str) || str.equalsIgnoreCase("null")? true : false;
	}
}
