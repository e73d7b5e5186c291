/*
 * Static helpers that turn @names, #topics#, e-mail addresses and short web links in a TextView
 * into in-app links. They also build Chinese relative date labels and date-format patterns, parse
 * and format GMT dates, prepare camera, gallery and crop intents, decode scaled bitmaps, name and
 * delete files, and build static-map URLs. autoLink must set the shared groupId before its topic
 * pass, because the topic transform filter reads that field when it builds each link. parseDate,
 * getGMTFromDate and parseDate1 share one cache of English-locale GMT formatters keyed by pattern,
 * and each locks its formatter while using it.
 */
package com.norlavex.client.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.network.exception.WeiboException;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Scheme prefix for topic links; Linkify appends the output of TRENDS_TRANSFORM_FILTER to it.
	 */
	public static final String TRENDS_URL = "melvenix://topic_timeline_jump_frag_activity/";
	public static final String NAME_URL = "melvenix://person_info_activity/";
	public static final String AT_ALL_GROUP_URL = "melvenix://all_group_members_activity/";
	public static final String AT_ALL_URL = "melvenix://all_colleague_activity/";
	/**
	 * Here "hh" is the 12-hour field and the pattern has no AM/PM marker, so 1 a.m. and 1 p.m.
	 * print alike.
	 */
	public static final String DATE_DISPLAY_FORMAT = "yyyy/MM/dd hh:mm:ss";

	/**
	 * Prefix of the link that getAmapMapUrl builds.
	 */
	public static final String AMAP_MAP_PREFIX = "http://www.amap.com/";
	public static final String SOSO_MAP_PREFIX = "http://st.map.soso.com/api";

	/**
	 * Formatter cache keyed by pattern string and shared by parseDate, getGMTFromDate and
	 * parseDate1. Every entry uses Locale.ENGLISH and GMT, so one pattern always gives the same
	 * zone no matter which of the three methods created it.
	 */
	private static Map<String, SimpleDateFormat> formatMap = Collections
			.synchronizedMap(new HashMap<String, SimpleDateFormat>());

	/**
	 * Placeholder inserted by tool_n. It is nine characters: a '#', seven characters of prompt and
	 * a closing '#'.
	 */
	private static final String insertTitle = "#请插入话题名称#";
	/**
	 * Inserted by tool_at; it is one character long, and the selection math there depends on that.
	 */
	private static final String insertAt = "@";

	// 找到"@"开头的字符串，作为他人标识符
	private static final Pattern NAME_MATCHER = Pattern
			.compile("@[^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$，；：“”。！、？]+");
	/**
	 * Drops the leading '@' from a NAME_MATCHER match before Linkify appends it to NAME_URL.
	 */
	private static final Linkify.TransformFilter NAME_TRANSFORM_FILTER = new Linkify.TransformFilter() {
		public final String transformUrl(final Matcher match, String url) {
			return url.substring(1, url.length());
		}
	};

	// 添加超链对短连接的支持
	private static final Pattern WEB_SHORT_LINK_MATCHER = Pattern
			.compile("http://([\\w-]+\\.)+[\\w-]+(/[a-z,A-Z,0-9,_./?%]*)?");

	// 去掉URL里面跟中文
	private static final Pattern CN_REMOVE_MATCHER = Pattern
			.compile("http://[/,.,一-龥,a-z,A-Z,0-9,_]+[一-龥]+");
	// 找到2个"#"以内的字符串，作为话题标识
	private static final Pattern TRENDS_MATCHER = Pattern.compile("#([^#\\\\]+?)#");
	/**
	 * Strips the first and last character (the two '#') and appends Properties.isGroupId and the
	 * current groupId. For example "#news#" with group id "g1" becomes "news", then
	 * Properties.isGroupId, then "g1". The field is read when the filter runs, not when it is
	 * created.
	 */
	private static final Linkify.TransformFilter TRENDS_TRANSFORM_FILTER = new Linkify.TransformFilter() {
		public final String transformUrl(final Matcher match, String url) {
			return url.substring(1, url.length() - 1) + Properties.isGroupId
					+ groupId;
		}
	};

	/**
	 * Set by each autoLink call and read later by TRENDS_TRANSFORM_FILTER; a call with no group id
	 * stores a single space.
	 */
	private static String groupId;
	/**
	 * 自动匹配链接
	 * 
	 * @param aTextView
	 *            关连内容的TextView
	 * @param aContent
	 *            显示内容
	 * @param group_id
	 *            群ID
	 */
	public static void autoLink(TextView aTextView, String aContent, String group_id) {
		// A null group id, or one that StringUtils.hasText rejects, becomes a single space, so the
		// topic link always ends with a non-empty group part. This must run before autoLinkTrends.
		groupId = (group_id == null || !StringUtils.hasText(group_id)) ? " " : group_id;
		// 将将aContent设置成aTextView的内容
		aTextView.setText(aContent);
		// 自动匹配邮件地址
		Linkify.addLinks(aTextView, Linkify.EMAIL_ADDRESSES);
		// 添加对短连接的支持
		Linkify.addLinks(aTextView, WEB_SHORT_LINK_MATCHER, null, null, null);
		// 自动匹配用户
		autoLinkUser(aTextView, aContent);
		// 自动匹配话题
		autoLinkTrends(aTextView, aContent);
	}

	/**
	 * 自动匹配链接
	 * 
	 * @param aTextView
	 *            关连内容的TextView
	 * @param aContent
	 *            显示内容
	 * @param group_id
	 *            群ID
	 */
	public static void autoLink(TextView aTextView, SpannableString aContent,
			String group_id) {
		// Same steps and order as the String overload, except that the text set here may already
		// carry spans.
		groupId = (group_id == null || !StringUtils.hasText(group_id)) ? " " : group_id;
		// 将将aContent设置成aTextView的内容
		aTextView.setText(aContent);
		// 自动匹配邮件地址
		Linkify.addLinks(aTextView, Linkify.EMAIL_ADDRESSES);
		// 添加对短连接的支持
		Linkify.addLinks(aTextView, WEB_SHORT_LINK_MATCHER, null, null, null);
		// 自动匹配用户
		autoLinkUser(aTextView, aContent);
		// 自动匹配话题
		autoLinkTrends(aTextView, aContent);
	}

	// 匹配用户，默认为@符号后的中文或英文和数字字符串。
	private static void autoLinkUser(TextView aTextView, String aContent) {
		// Scans the text already set on the TextView, so it must run after setText. aContent does
		// not take part in the matching.
		Linkify.addLinks(aTextView, NAME_MATCHER, NAME_URL, null,
				NAME_TRANSFORM_FILTER);
	}

	// 匹配用户，默认为@符号后的中文或英文和数字字符串。
	private static void autoLinkUser(TextView aTextView, SpannableString aContent) {
		// Same pass as the String overload; it works on the TextView's current text.
		Linkify.addLinks(aTextView, NAME_MATCHER, NAME_URL, null,
				NAME_TRANSFORM_FILTER);
	}

	// 匹配话题，默认为##格式。
	private static void autoLinkTrends(TextView aTextView, String aContent) {
		// Each #topic# match links to TRENDS_URL plus the filtered topic, so groupId must already
		// hold this call's value.
		Linkify.addLinks(aTextView, TRENDS_MATCHER, TRENDS_URL, null,
				TRENDS_TRANSFORM_FILTER);
	}

	// 匹配话题，默认为##格式。
	private static void autoLinkTrends(TextView aTextView, SpannableString aContent) {
		// Same as the String overload; relies on groupId set by the caller.
		Linkify.addLinks(aTextView, TRENDS_MATCHER, TRENDS_URL, null,
				TRENDS_TRANSFORM_FILTER);
	}

	public static void autoHighlight(TextView textView) {
		textHighlight2(textView, "#", new String[] { "#" });
		textHighlight2(textView, "@", new String[] { ":", "：", " " });
		textHighlight2(textView, "http://", new String[] { " ", ")", "）" });
	}

	/**
	 * 在textview的文字中查找以开始字符串开头、以结束字符串之一结尾的片段
	 * 
	 * @param aTextView
	 *            textview
	 * @param aStartString
	 *            开始字符串
	 * @param aEndStringArr
	 *            结束字符串数组
	 */
	private static void textHighlight2(TextView aTextView, String aStartString,
			String[] aEndStringArr) {
		// Works on a snapshot of the current text; each pass returns nothing and leaves the
		// TextView's text as it was.
		String str = aTextView.getText().toString();
		// 搜索开始位置
		int start = 0;
		// -1 means no end marker has been picked yet for the current start.
		int end = -1;
		while (start < str.length()) {
			// 截取起始位置最小的位置
			int found = str.indexOf(aStartString, start);
			if (found != -1) {
				for (int i = 0; i < aEndStringArr.length; i++) {
					// Each end marker is searched just after the start marker. The smallest
					// positive index wins, and -1 results are skipped once a real index is held.
					// For "@bob: hi" the ':' is at 4, the full-width colon is absent and the space
					// is at 5, so end is 4.
					int temp = str.indexOf(aEndStringArr[i], found + aStartString.length());
					if (end < 0 || (end > temp && temp > 0)) {
						end = temp;
					}
				}
				// 修复结束为-1的情况
				if (end == -1) {
					// No end marker anywhere after the start: the segment runs to the end of the
					// text.
					end = str.length();
				}
				if (aStartString.equalsIgnoreCase("#")) {
					// 修复 #type#最后以#结束的情况。
					if (end == str.length() && !str.endsWith("#")) {
						end = -1;
						start = start + 1;
						continue;
					}
					// 修复 #type# xxx #type#
					start = end + 1;
				} else {
					start = end;
				}
				// Reset so the next segment's minimum search starts fresh.
				end = -1;
			} else {
				// No more start markers: push start to the end to leave the loop.
				start = str.length();
			}
		}
	}

	/**
	 * Formats both now and the date with "yyyy年MM月dd日 HH:mm:ss" in the default zone and compares
	 * the parts before the space. The result is "今天 HH:mm" for today, "MM月dd日 HH:mm" for this
	 * year, or the full text without seconds for other years.
	 */
	public static String getRelativeDate(Date date) {
		String data = "未知";
		try {
			Date dt = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy年MM月dd日 HH:mm:ss");
			String currentTime = sdf.format(dt);
			String time = sdf.format(date);
			// Date part of each formatted string; equal date parts mean the same calendar day.
			String startDate = currentTime.split(" ")[0];
			String endDate = time.split(" ")[0];
			if (startDate.equals(endDate)) {
				// Drops the last three characters (":ss"), so "14:05:09" becomes "今天 14:05".
				data = "今天" + " " + time.split(" ")[1].substring(0, time.split(" ")[1].length() - 3);
			} else if (currentTime.substring(0, 4).equals(
					time.substring(0, 4))) {
				// Index 5 skips the four year digits and the '年'; the last three characters
				// removed are the seconds.
				data = time.substring(5, time.length() - 3);
			} else {
				data = time.substring(0, time.length() - 3);
			}
			return data;
		} catch (Exception ex) {

		}
		// Any exception, such as a null date failing in format, leaves the label as "未知".
		return data;
	}

	/**
	 * Date-only variant: "今天" for today, "MM月dd日" within this year, or the full "yyyy年MM月dd日"
	 * otherwise.
	 */
	public static String getRelativeDateV2(Date date) {
		String data = "未知";
		try {
			Date dt = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy年MM月dd日");
			String currentTime = sdf.format(dt);
			String time = sdf.format(date);
			// The pattern has no space, so split returns the whole string and the date parts
			// compare in full.
			String startDate = currentTime.split(" ")[0];
			String endDate = time.split(" ")[0];
			if (startDate.equals(endDate)) {
				data = "今天";
			} else if (currentTime.substring(0, 4).equals(time.substring(0, 4))) {
				// Index 5 removes the year digits and '年'.
				data = time.substring(5, time.length());
			} else {
				data = time.substring(0, time.length());
			}
			return data;
		} catch (Exception ex) {

		}
		return data;
	}

	/**
	 * Uses a new formatter in the default locale and zone on each call, unlike the cached GMT
	 * formatters.
	 */
	public static String getDateByFormat(Date date, String dateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(date);
	}

	/**
	 * Like getRelativeDate, but any day other than today gets "MM月dd日 HH:mm" with the year
	 * removed, even in another year.
	 */
	public static String getRelativeDateUnYear(Date date) {
		String data = "未知";
		try {
			Date dt = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy年MM月dd日 HH:mm:ss");
			String currentTime = sdf.format(dt);
			String time = sdf.format(date);
			String startDate = currentTime.split(" ")[0];
			String endDate = time.split(" ")[0];
			if (startDate.equals(endDate)) {
				data = "今天" + " " + time.split(" ")[1].substring(0, time.split(" ")[1].length() - 3);
			} else {
				// Index 5 removes "yyyy年"; the last three characters removed are ":ss".
				data = time.substring(5, time.length() - 3);
			}
			return data;
		} catch (Exception ex) {

		}
		return data;
	}

	/**
	 * The pattern must have a five-character prefix to cut, a space between date and time, and a
	 * time that ends in three characters to drop. If today's text has no space, indexing split("
	 * ")[1] throws and the result is "未知".
	 */
	public static String getRelativeDateUnYearByFormat(Date date, String dateFormat) {
		String data = "未知";
		try {
			Date dt = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			String currentTime = sdf.format(dt);
			String time = sdf.format(date);
			String startDate = currentTime.split(" ")[0];
			String endDate = time.split(" ")[0];
			if (startDate.equals(endDate)) {
				data = "今天" + " " + time.split(" ")[1].substring(0, time.split(" ")[1].length() - 3);
			} else {
				data = time.substring(5, time.length() - 3);
			}
			return data;
		} catch (Exception ex) {

		}
		return data;
	}

	/**
	 * Builds a spoken-style label. Today gives a time-of-day word plus "H:mm". This year gives
	 * "昨天", a weekday in the same week, or "M月d日", each followed by the time-of-day word. Other
	 * years give "yyyy年M月d日" plus the word. When level is true, "H:mm" is added after the word in
	 * every case.
	 */
	public static String getRelativeDate_Detal(Date date, boolean level) {
		String data = "未知";
		try {
			Date dt = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy年M月d日 H:mm:ss");
			String currentTime = sdf.format(dt);
			String time = sdf.format(date);
			// The pattern has variable-width month, day and hour, so p, taken from the date's own
			// text, is also used to cut the current text.
			int p = time.indexOf(" ");
			String currentDate = currentTime.substring(0, p);
			String startDate = time.substring(0, p);
			if (currentDate.equals(startDate)) {
				// Uses the date's local hour: for example, hour 9 gives "上午", so 9:30 today reads
				// "上午9:30".
				String time_level = getTimeLevel(date.getHours());

				data = time_level + time.substring(p + 1, time.length() - 3);
			} else if (currentTime.substring(0, 4).equals(
					time.substring(0, 4))) {
				// Checked before the weekday test, so a yesterday that falls in the same week
				// still reads "昨天".
				Boolean isTrue = getRelativeDateYestoday(date);
				if (isTrue) {
					data = "昨天";
					String time_level = getTimeLevel(date.getHours());

					if (level) {
						data += time_level
								+ time.substring(p + 1, time.length() - 3);
					} else {
						data += time_level;
					}
				} else {
					// An empty result means the date is not in the current week.
					String thisWeek = getReLatveDateofWeek(date);
					if (!isEmptyString(thisWeek)) {
						data = thisWeek;
						String time_level = getTimeLevel(date.getHours());

						if (level) {
							data += time_level
									+ time.substring(p + 1, time.length() - 3);
						} else {
							data += time_level;
						}
					} else {
						// Index 5 removes "yyyy年", leaving "M月d日" up to the space.
						data = time.substring(5, p)
								+ getTimeLevel(date.getHours());
						if (level) {
							data += time.substring(p + 1, time.length() - 3);
						}
					}
				}
			} else {
				// The level case below rebuilds the same prefix and adds "H:mm".
				data = time.substring(0, p) + getTimeLevel(date.getHours());

				if (level) {
					data = time.substring(0, p) + getTimeLevel(date.getHours())
							+ time.substring(p + 1, time.length() - 3);
				}

			}
			return data;
		} catch (Exception ex) {
			// Any failure, including a null date, yields "未知".
			data = "未知";
		}
		return data;
	}

	/**
	 * 获取今天，星期*
	 * 
	 * @param date
	 * @return
	 */
	private static String getReLatveDateofWeek(Date date) {

		// Returns the weekday name when date and now share a WEEK_OF_YEAR, and "" otherwise. A
		// year difference of one is accepted only when the earlier of the two is in December, so a
		// week that spans the new year still matches.
		Date now = new Date();

		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		cal1.setTime(date);
		cal2.setTime(now);
		int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
		// Same year: the dates share the week when their week numbers are equal.
		if (subYear == 0) {
			int subWeek = cal1.get(Calendar.WEEK_OF_YEAR)
					- cal2.get(Calendar.WEEK_OF_YEAR);
			if (subWeek == 0) {
				int week = cal1.get(Calendar.DAY_OF_WEEK);
				return getWeek(week);
			}

		} else if (subYear == 1 && cal2.get(Calendar.MONTH) == 11) { // 如果calendar2表示的是12月份，月份值就是11
			int subWeek = cal1.get(Calendar.WEEK_OF_YEAR)
					- cal2.get(Calendar.WEEK_OF_YEAR);
			if (subWeek == 0) {
				int week = cal1.get(Calendar.DAY_OF_WEEK);
				return getWeek(week);
			}

		} else if (subYear == -1 && cal1.get(Calendar.MONTH) == 11) {
			int subWeek = cal1.get(Calendar.WEEK_OF_YEAR)
					- cal2.get(Calendar.WEEK_OF_YEAR);
			if (subWeek == 0) {
				int week = cal1.get(Calendar.DAY_OF_WEEK);
				return getWeek(week);
			}

		}

		return "";
	}

	/**
	 * Takes Calendar.DAY_OF_WEEK values, where 1 is Sunday and 7 is Saturday. Any value outside 1
	 * to 6 falls through to "周六".
	 */
	private static String getWeek(int i) {

		String weekName;
		if (i == 1)
			weekName = "周日";
		else if (i == 2)
			weekName = "周一";
		else if (i == 3)
			weekName = "周二";
		else if (i == 4)
			weekName = "周三";
		else if (i == 5)
			weekName = "周四";
		else if (i == 6)
			weekName = "周五";
		else
			weekName = "周六";
		return weekName;
	}

	/**
	 * Hours 0-6 give "凌晨", 7-12 "上午", 13-16 "下午" and 17-23 "晚上". Only 24 or more gives "", which
	 * Date.getHours never returns.
	 */
	private static String getTimeLevel(int hours) {
		String time_head = "";
		if (hours < 7) {
			time_head = "凌晨";
		} else if (hours < 13) {
			time_head = "上午";
		} else if (hours < 17) {
			time_head = "下午";
		} else if (hours < 24) {
			time_head = "晚上";
		}
		return time_head;
	}

	/**
	 * True when the date's local calendar day equals today minus one, compared as "yyyy-MM-dd"
	 * strings so the time of day is ignored.
	 */
	public static boolean getRelativeDateYestoday(Date date) {
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DATE);
		// On the first of a month this sets day 0, which a lenient Calendar rolls back to the last
		// day of the previous month.
		c.set(Calendar.DATE, day - 1);
		Date today = c.getTime();
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd");
		String yesterday = format.format(today);
		return yesterday.equals(format.format(date));
	}

	/**
	 * Replaces the current selection with the topic placeholder, selects its inner prompt and runs
	 * autoHighlight on the new text.
	 */
	public static void tool_n(EditText editText) {
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		String str = editText.getText().toString();
		editText.append(insertTitle);
		// Splices the placeholder over the selection: with "abc" and the caret at 3, the new text
		// is "abc" plus the placeholder, and the selection runs from 4 to 11.
		CharSequence seq = str.subSequence(0, start) + insertTitle
				+ str.substring(end);
		editText.setText(seq);
		// This selects the placeholder text between the two '#' marks so that typing replaces it.
		// It covers start + 1 up to 8 characters later.
		editText.setSelection(start + 1, start + insertTitle.length() - 1);
		Utils.autoHighlight(editText);

	}

	/**
	 * Replaces the current selection with '@' and leaves the caret right after it.
	 */
	public static void tool_at(EditText editText) {
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		CharSequence before = editText.getText().toString()
				.subSequence(0, start);
		CharSequence after = editText.getText().toString().substring(end);
		// Text before the selection, '@', then text after it; selected text is dropped.
		editText.setText(before + insertAt + after);
		// insertAt is one character, so both ends are start + 1 and the caret sits just after
		// '@'.
		editText.setSelection(start + 1, start + insertAt.length());
	}

	/**
	 * Returns "" for null, blank or the literal "null" (any case); other input is returned
	 * unchanged.
	 */
	public static String correct2WEBLink(String aUrl) {
		if (aUrl == null || aUrl.trim().equals("") || "null".equalsIgnoreCase(aUrl))
			return "";
		return aUrl;
	}

	/**
	 * Parses "yyyy/MM/dd" in the default zone, giving local midnight of that day in epoch
	 * milliseconds; other input throws ParseException.
	 */
	public static long date2Store(String aDate) throws ParseException {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");// 指定格式
		Date d = sdf1.parse(aDate);// 尝试解析
		return d.getTime();
	}

	/**
	 * Returns null for null or empty input. Otherwise it parses with a cached English-locale GMT
	 * formatter for this pattern, and a ParseException becomes a WeiboException.
	 */
	public static Date parseDate(String str, String format) throws WeiboException {
		Date date = null;
		if (str == null || "".equals(str)) {
			return date;
		}

		// Get and put are separate steps, so two threads can each create a formatter for a new
		// pattern; the later put replaces the earlier one in the map.
		SimpleDateFormat sdf = formatMap.get(format);
		if (sdf == null) {
			sdf = new SimpleDateFormat(format, Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			formatMap.put(format, sdf);
		}
		try {
			// SimpleDateFormat keeps internal state while parsing, so callers sharing the cached
			// instance lock on it.
			synchronized (sdf) {
				return sdf.parse(str);
			}
		} catch (ParseException ex) {
			throw new WeiboException("Unexpected format(" + str
					+ ") returned from melvenix.com");
		}
	}

	/**
	 * True for null, "", whitespace-only text or "null" in any case.
	 */
	public static boolean isEmptyString(String aStr) {
		return aStr == null || "".equals(aStr) || "".equals(aStr.trim())
				|| "null".equalsIgnoreCase(aStr);
	}

	/**
	 * Returns null for a null date; otherwise formats in GMT with the shared cached formatter,
	 * locked while in use.
	 */
	public static String getGMTFromDate(Date date, String format) {
		if (date == null) {
			return null;
		}

		SimpleDateFormat sdf = formatMap.get(format);
		if (sdf == null) {
			sdf = new SimpleDateFormat(format, Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			formatMap.put(format, sdf);
		}
		synchronized (sdf) {
			return sdf.format(date);
		}
	}

	/**
	 * Same as getRelativeDateUnYearByFormat, with the same requirements on the pattern.
	 */
	public static String getRelativeDateUnYear(Date date, String format) {
		String data = "未知";
		try {
			Date dt = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			String currentTime = sdf.format(dt);
			String time = sdf.format(date);
			String startDate = currentTime.split(" ")[0];
			String endDate = time.split(" ")[0];
			if (startDate.equals(endDate)) {
				data = "今天" + " " + time.split(" ")[1].substring(0, time.split(" ")[1].length() - 3);
			} else {
				data = time.substring(5, time.length() - 3);
			}
			return data;
		} catch (Exception ex) {

		}
		return data;
	}

	public static String getStringTypeDate(Date createdAt) {
		// English day and month names in GMT, matching a pattern that parseDate can read back.
		return getGMTFromDate(createdAt, "EEE MMM dd HH:mm:ss z yyyy");
	}

	public static String getStringTypeDatePrivate(Date createdAt) {
		// Same as getStringTypeDate, with milliseconds added after the seconds.
		return getGMTFromDate(createdAt, "EEE MMM dd HH:mm:ss.SSS z yyyy");
	}

	/**
	 * The argument is in seconds since the epoch, formatted in the default zone.
	 */
	public static String date2Display(Long aLongDate) {
		if (isEmptyString(aLongDate.toString())) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");// 指定格式
		// Seconds to milliseconds: 1,000 becomes 1,000,000.
		long date = aLongDate.longValue() * 1000;
		Date dt = new Date(date);
		return sdf.format(dt); // 尝试格式化
	}

	/**
	 * Formats the instant with the pattern and parses it back, dropping any field the pattern
	 * lacks. With "yyyy-MM-dd", any time of a day returns midnight GMT of that day.
	 */
	public static Date parseDate1(long time, String format) throws WeiboException {

		SimpleDateFormat sdf = formatMap.get(format);
		if (sdf == null) {
			sdf = new SimpleDateFormat(format, Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			formatMap.put(format, sdf);
		}

		Date dt = new Date(time);
		try {
			synchronized (sdf) {
				// Format and parse stay under one lock so no other caller can use the formatter
				// between them.
				String sDateTime = sdf.format(dt);
				return sdf.parse(sDateTime);
			}
		} catch (ParseException ex) {
			throw new WeiboException("Unexpected format(" + time + ")");
		}
	}

	/**
	 * The argument is in seconds; the result is local hour and minute, such as "9:05", with the
	 * hour unpadded and the minute always two digits.
	 */
	public static String time2Display(Long aLongDate) {
		if (isEmptyString(aLongDate.toString())) {
			return "";
		}
		Time t = new Time();
		t.set(aLongDate.longValue() * 1000);
		return t.hour + ":" + String.format(Locale.US, "%02d", t.minute); // 尝试格式化
	}

	/**
	 * Returns null for an empty array; otherwise decodes the whole array, which may still be null
	 * if the bytes are not an image.
	 */
	public static Bitmap bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return NBSBitmapFactoryInstrumentation.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * The file name is the text after the last '=', so "a?name=abc" deletes "abc" in the image
	 * store directory. With no '=' the whole string is used, and null or empty input becomes
	 * "DEFAULT". Returns true when the file existed.
	 */
	public static Boolean delPhoto(String aDrawable) {
		if (aDrawable == null || "".equals(aDrawable))
			aDrawable = "DEFAULT";
		String t = aDrawable.substring(aDrawable.lastIndexOf("=") + 1);
		File file = new File(FileUtils.SDCARD_IMAGE_STORE_DIR + t);
		if (file.exists()) {
			file.delete();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置窗口显示比例，小于1是变暗，大于1是变亮
	 * 
	 * @param activity
	 * @param alpha
	 */
	public static void setLayoutAlpha(Activity activity, float alpha) {
		// Sets the alpha of the whole activity window.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	public static void stopAnimation(View view) {
		// The view's background must be an AnimationDrawable, or the cast throws
		// ClassCastException.
		AnimationDrawable anim = (AnimationDrawable) view.getBackground();
		if (anim.isRunning()) {
			anim.stop();
		}
	}

	/**
	 * Creates the image directory if needed and writes the bitmap as JPEG, where quality is
	 * Bitmap.compress's 0-100 scale. The path is returned even when the write fails or the bitmap
	 * is null.
	 */
	public static String saveLocalPic(String detailName, int quality, Bitmap bm) {
		String path = FileUtils.IMAGE_PATH;
		String path_img = path + detailName;
		File file = new File(path);
		FileOutputStream fos = null;
		if (!file.exists()) {
			file.mkdirs();
		}
		File file_img = new File(path_img);
		try {
			// Creates the file only if it does not exist; the stream below truncates any existing
			// content.
			file_img.createNewFile();
			fos = new FileOutputStream(file_img);
			if (bm != null && fos != null) {
				bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returned whether or not the image was written.
		return path_img;
	}

	/**
	 * 检查SDCard是否存在
	 * 
	 * @return
	 */
	public static boolean chekSDCardExist() {
		// True only when external storage state is MEDIA_MOUNTED.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 拍照获取图片
	 * 
	 * @param ct
	 */
	public static Intent getPicFromCapture(Context ct, File out) {
		// Returns an image-capture intent, or null after a toast when storage is not mounted.
		if (chekSDCardExist()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its result to this file through EXTRA_OUTPUT.
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			return intent;
		} else {
			ToastUtils.showMessage("没有sd卡", Toast.LENGTH_LONG);
		}
		return null;
	}

	/**
	 * 图片选取
	 * 
	 * @param ct
	 */
	public static Intent getPicFromSDCard(Context ct) {
		if (chekSDCardExist()) {
			// Returns a chooser for any image type, or null after a toast when storage is not
			// mounted.
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			String IMAGE_UNSPECIFIED = "image/*";
			innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型
			return Intent
					.createChooser(innerIntent, null);
		} else {
			ToastUtils.showMessage("没有sd卡", Toast.LENGTH_LONG);
		}
		return null;
	}

	@SuppressLint("NewApi")
	public static Intent cameraCrop(Context context, File file, Uri uri, boolean takephoto) {
		// Builds a square crop intent whose JPEG result goes to file. A photo uri is used as
		// given; a picked uri may first be mapped to a file uri.
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (takephoto) {
			intent.setDataAndType(uri, "image/*");
		} else {
			Uri targetUri = uri;
			// Document uris exist only above JELLY_BEAN_MR2; older versions use the uri as given.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if (DocumentsContract.isDocumentUri(context, uri)
						&& "com.android.providers.media.documents".equals(uri.getAuthority())
						&& DocumentsContract.getDocumentId(uri).contains(":")) {
					// A media document id is expected in the form prefix:id, and the part after
					// the colon is looked up as a MediaStore row. For another provider's document,
					// an id with no colon or no row found, the original uri is used.
					String id = DocumentsContract.getDocumentId(uri).split(":")[1];
					String[] column = { MediaStore.Images.Media.DATA };
					String sel = MediaStore.Images.Media._ID + "=?";
					Cursor cursor = context.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							column, sel, new String[] { id }, null);
					// 判断是否查询到记录
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(column[0]);
						// Replaces the document uri with a file uri built from the image's DATA
						// path.
						targetUri = Uri.fromFile(new File(cursor
								.getString(columnIndex)));
					}
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			intent.setDataAndType(targetUri, "image/*");
		}
		// A 1:1 aspect ratio makes the crop frame square.
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);

		intent.putExtra("crop", "true");

		// The crop result is written to file.
		intent.putExtra("output", Uri.fromFile(file));
		intent.putExtra("outputFormat", "JPEG"); // 返回格式
		return intent;
	}

	/**
	 * 
	 * @param options
	 *            图片属性
	 * @param reqWidth
	 *            指定的宽度
	 * @param reqHeight
	 *            制订的高度
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// 图像的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Images within the requested size on both sides keep 1, meaning no downsampling.
		if (height > reqHeight || width > reqWidth) {
			// 计算实际的宽度和目标宽度的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Takes the smaller ratio so neither side drops far below the request: 1000 high by
			// 3000 wide against 500 by 500 gives ratios 2 and 6, so the result is 2.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			// When only one side is too large, the other ratio can round to 0; a 100-pixel height
			// against 300 requested gives 0, which becomes 1 here.
			if (inSampleSize <= 0) {
				inSampleSize = 1;
			}
		}
		return inSampleSize;
	}

	/**
	 * 压缩图片
	 * 
	 * @param filePath
	 *            图片路径
	 * @param reqWidth
	 *            指定的宽度
	 * @param reqHeight
	 *            制订的高度
	 * @return
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		// 首先不加载图片,仅获取图片尺寸
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight, which calculateInSampleSize needs.
		options.inJustDecodeBounds = true;
		// 当inJustDecodeBounds设为true时,不会加载图片仅获取图片尺寸信息
		NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);

		// 计算压缩比例,如inSampleSize=4时,图片会压缩成原图的1/4
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// 当inJustDecodeBounds设为false时,BitmapFactory.decodeFile会加载图片
		options.inJustDecodeBounds = false;
		// The second pass decodes pixels at the chosen sample size.
		return NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
	}

	/**
	 * 获取时间命名的图片名称
	 * 
	 * @return
	 */
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, giving "IMG_yyyyMMdd_HHmmss.jpg"; two calls in the
		// same second give the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * A new photo path in the image folder, named by getPhotoFileName.
	 */
	public static String generateImagePath() {
		return FileUtils.IMAGE_PATH + getPhotoFileName();
	}

	/**
	 * 获取时间命令的视频名称
	 * 
	 * @return
	 */
	public static String getVideoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Literal "VIDEO_" plus a timestamp to the second, with ".mp4".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'VIDEO'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".mp4";
	}

	/**
	 * 获取以下载的app应用名称
	 * 
	 * @return
	 */
	public static String getDownloadFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// "weibo_" plus a timestamp to the second, with ".apk".
		return "weibo_" + dateFormat.format(date) + ".apk";
	}

	/**
	 * 删除文件夹以及目录下的文件
	 * 
	 * @param folderPath
	 */
	public static void delFolder(String folderPath) {
		// Empties the folder and then deletes it; failures are only printed.
		try {
			delAllFile(folderPath);
			java.io.File myFilePath = new java.io.File(folderPath);
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 递归删除文件和文件夹
	 * 
	 * @param path
	 *            文件路径
	 * @return
	 */
	public static boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		// Entry names only; each is joined to path below.
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Subfolders are emptied first, because File.delete removes a directory only when
				// it is empty.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				// The result is true only when at least one subdirectory was found; missing paths,
				// plain files and folders holding only files give false.
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 根据手机的分辨率dp转为px(像素)
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest for positive values: at density 1.5, 11dp gives 16.5 + 0.5
		// = 17px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率px(像素)转化为dp
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 17px at density 1.5 gives 11.33 + 0.5, truncated to 11dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 显示地址
	 */
	public static String formatAddress(Address address) {
		// Joins the non-null parts with no separators, from province down to street.
		StringBuilder newStr = new StringBuilder();
		if (address.getAdminArea() != null) {
			newStr.append(address.getAdminArea());
		}
		if (address.getSubAdminArea() != null) {
			newStr.append(address.getSubAdminArea());
		}
		if (address.getLocality() != null) {
			newStr.append(address.getLocality());
		}
		if (address.getSubLocality() != null) {
			newStr.append(address.getSubLocality());
		}
		if (address.getThoroughfare() != null) {
			newStr.append(address.getThoroughfare());
		}
		return newStr.toString();
	}

	/**
	 * 获取google map static图片地址
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static String getGoogleMapUrl(double latitude, double longitude) {
		String url = "http://maps.google.com/maps/api/staticmap?format=png&zoom=17&size=400x300&sensor=true&markers=color:red|";
		// Latitude comes first here, whereas the soso and baidu URLs put longitude first.
		return url + latitude + "," + longitude;
	}

	/**
	 * 获取soso map static图片地址
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static String getSosoMapUrl(double latitude, double longitude) {
		return getSosoMapUrl(latitude, longitude, 580, 200);
	}

	public static String getSosoMapUrl(double latitude, double longitude, int width,
			int height) {
		String url = "http://st.map.soso.com/api?size=" + width + "*" + height
				+ "&zoom=16&center=";
		// Longitude first; the same point is used for both the map center and the marker.
		String point = longitude + "," + latitude;
		return url + point + "&markers=" + point;
	}

	public static String getAmapMapUrl(double latitude, double longitude, String featureName) {
		String encoderName = featureName;
		try {
			// The name is URL-encoded as UTF-8 so spaces and Chinese text survive in the query.
			encoderName = URLEncoder.encode(featureName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encoderName = featureName;
		}
		return AMAP_MAP_PREFIX + "?q=" + latitude + "," + longitude + "&name="
				+ encoderName + "&dev=0";
	}

	/**
	 * 获取baidu map static图片地址
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static String getBaiduMapUrl(double latitude, double longitude) {
		String url = "http://api.map.baidu.com/staticimage?zoom=17&markerStyles=s,,0xFF0000&markers=";
		// Longitude first, then latitude.
		return url + longitude + "," + latitude;
	}

	public static String getStackTrace(final Throwable aThrowable) {
		if (aThrowable == null) {
			return null;
		}
		// Returns the full printed stack trace as text, or null for a null throwable.
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

	public static ColorStateList getColorStateList(int pressed, int focused, int normal,
			int unable) {
		// States are matched in order and the first match wins. Pressed and enabled gives pressed;
		// enabled and focused gives focused; any other enabled state gives normal. Because of
		// that, the focused-only and window-focused rows, which give focused and unable, apply
		// only to disabled views, and the empty set is the default.
		int[] colors = new int[] { pressed, focused, normal, focused, unable,
				normal };
		int[][] states = new int[6][];
		states[0] = new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] { android.R.attr.state_window_focused };
		states[5] = new int[] {};
		return new ColorStateList(states, colors);
	}

	public static long getTodayBegin(Calendar calendar) {
		// Local midnight of the calendar's day, in epoch milliseconds.
		return new GregorianCalendar(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
				.getTimeInMillis();
	}

	public static long getYearBegin(Calendar calendar) {
		// Local midnight on the first of January of the calendar's year.
		return new GregorianCalendar(calendar.get(Calendar.YEAR),
				Calendar.JANUARY, 1, 0, 0).getTimeInMillis();
	}

	/**
	 * Returns a date-format pattern rather than formatted text; week is Calendar.DAY_OF_WEEK for
	 * today.
	 */
	public static String getDatePattern(long time) {
		Calendar calendar = Calendar.getInstance();
		long todaybegin = getTodayBegin(calendar);
		long yearbegin = getYearBegin(calendar);

		return getDatePattern(yearbegin, todaybegin, time,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.DAY_OF_WEEK));
	}

	public static String getDatePattern3(long time) {
		Calendar calendar = Calendar.getInstance();
		long todaybegin = getTodayBegin(calendar);
		long yearbegin = getYearBegin(calendar);

		return getDatePattern3(yearbegin, todaybegin, time,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.DAY_OF_WEEK));
	}

	public static String getDatePattern(long yearbegin, long daybegin, long time, int hour,
			int week) {
		// One day is 86,400,000 ms, which fits in an int, and even 6 days fits. Today gives
		// "H:mm", the previous day "昨天 ", and earlier days back to this week's Sunday midnight
		// give "E"; anything else gives "yy-M-d H:mm".
		if (time >= daybegin && time < daybegin + 1000 * 3600 * 24) {
			return String.format("H:mm");
		} else if (time >= (daybegin - 1000 * 3600 * 24) && time < daybegin) {
			return String.format("昨天 ");
		} else if (time >= (daybegin - (week - 1) * 1000 * 3600 * 24)
				&& time < (daybegin - 1000 * 3600 * 24)) {
			// With week 4 (Wednesday) the lower bound is daybegin minus 3 days, so Sunday and
			// Monday give "E". With week 1 (Sunday) the range is empty.
			return String.format("E");
		} else {
			return "yy-M-d H:mm";
		}

	}

	/**
	 * Today gives "H:mm", the previous day "昨天 ", and everything else, future days included, gives
	 * "M-d".
	 */
	public static String getDatePattern3(long yearbegin, long daybegin, long time, int hour,
			int week) {
		if (time >= daybegin && time < daybegin + 1000 * 3600 * 24) {
			return String.format("H:mm");
		} else if (time >= (daybegin - 1000 * 3600 * 24) && time < daybegin) {
			return String.format("昨天 ");
		} else {
			return "M-d";
		}

	}

	public static String getDatePattern2(long time) {
		Calendar calendar = Calendar.getInstance();
		long todaybegin = getTodayBegin(calendar);
		long yearbegin = getYearBegin(calendar);

		return getDatePattern2(yearbegin, todaybegin, time,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * Like getDatePattern but with the time kept: the same today, yesterday and this-week ranges,
	 * then "M-d H:mm" from January first and "yyyy-M-d H:mm" before it.
	 */
	public static String getDatePattern2(long yearbegin, long daybegin, long time, int hour,
			int week) {
		if (time >= daybegin && time < daybegin + 1000 * 3600 * 24) {
			return String.format("H:mm");
		} else if (time >= (daybegin - 1000 * 3600 * 24) && time < daybegin) {
			return String.format("昨天  H:mm");
		} else if (time >= (daybegin - (week - 1) * 1000 * 3600 * 24)
				&& time < (daybegin - 1000 * 3600 * 24)) {
			return String.format("E H:mm");
		} else if (time >= yearbegin) {
			return "M-d H:mm";
		} else {
			return "yyyy-M-d H:mm";
		}

	}

	/**
	 * Collects the names in a query string in first-seen order without duplicates and without
	 * URL-decoding: "a=1&b&a=2" gives a and b.
	 */
	public static Set<String> getQueryParameterNames(String query) {
		if (query == null) {
			return Collections.emptySet();
		}

		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		do {
			int next = query.indexOf('&', start);
			// Each pair ends at the next '&' or at the end of the string.
			int end = (next == -1) ? query.length() : next;

			int separator = query.indexOf('=', start);
			// An '=' beyond this pair's end belongs to a later pair. In "b&a=2" the first '=' is
			// past the '&', so the name is "b".
			if (separator > end || separator == -1) {
				separator = end;
			}

			String name = query.substring(start, separator);
			names.add(name);

			// Skips the '&'; a trailing '&' ends the loop, so "a=1&" yields only a.
			start = end + 1;
		} while (start < query.length());

		// Read-only set; a null query gives an empty set.
		return Collections.unmodifiableSet(names);
	}
}
