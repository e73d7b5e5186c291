/*
 * Shortens text: subString keeps the first length characters plus "..." when the text is longer,
 * so ("abcdef", 3) gives "abc...".
 */
package com.norlavex.client.util;

public class StrUtils
{
	private StrUtils()
	{
		throw new IllegalStateException("Can not initial the class");
	}
	public static String subString(String str, int length)
	{
		String strResult = str;
		if (str.length() > length)
		{
			strResult = str.substring(0, Math.max(length, 0)) + "...";
		}

		return strResult;
	}

}
