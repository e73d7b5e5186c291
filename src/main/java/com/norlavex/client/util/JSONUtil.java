/*
 * Turns API text into Java values. Date strings are parsed with a SimpleDateFormat for each
 * pattern, cached in a shared map. JSON fields are read as strings and converted to int, long,
 * boolean or String, with -1, false or null standing in for blank or "null" values. The
 * one-argument parseDate treats ten-character input as epoch seconds and passes anything else to
 * the two-argument form with an RFC-style pattern.
 */
package com.norlavex.client.util;

import com.norlavex.client.network.exception.WeiboException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Maps each pattern string to its formatter. Lookups and inserts lock on the map, and each
     * formatter is also locked while it parses, because SimpleDateFormat keeps mutable state.
     */
    private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();

    public static Date parseDate(String str, String format) throws
            WeiboException {
        Date date;
        // Null input, blank input, or the literal "null" after trimming all return null instead of
        // throwing.
        if (str == null || "".equals(str.trim()) || "null".equals(str.trim()))
            return null;
        SimpleDateFormat sdf;
        synchronized (formatMap) {
            sdf = formatMap.get(format);
            if (null == sdf) {
                sdf = new SimpleDateFormat(format, Locale.ENGLISH);
                // GMT is the default zone when the text carries none. The English locale lets day
                // and month names such as "Tue" or "Jan" parse whatever the device locale is.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                formatMap.put(format, sdf);
            }
        }
        try {
            synchronized (sdf) {
                date = sdf.parse(str);
            }
        } catch (ParseException e) {
            // ParseException is wrapped so callers only deal with WeiboException, and the message
            // includes the input that failed.
            throw new WeiboException("Unexpected format(" + str + ")");

        }
        return date;
    }

    public static Date parseDate(String str) throws
            WeiboException {
        Date d;
        // A length of exactly ten is read as Unix seconds, so "1400000000" becomes 1400000000000
        // ms. Ten characters that are not digits make Long.parseLong throw NumberFormatException.
        if (str.length() == 10) {
            d = new Date(Long.parseLong(str) * 1000);
        } else {
            // Input of any other length must match the day-name, day, month, year, time and zone
            // pattern.
            d = parseDate(str, "EEE, d MMM yyyy HH:mm:ss z");
        }
        return d;
    }

    /**
     * 得到json字符串(使用JSONObject)中填入了未Key的值, 前提是这个key的值应该是一个int型
     * 
     * @param key key
     * @param json JSONObject
     * @return value
     * @throws org.json.JSONException
     */
    public static int getInt(String key, JSONObject json) throws JSONException {
        // getString throws JSONException when the key is absent. An empty or "null" value gives
        // -1, and other non-numeric text makes parseInt throw NumberFormatException.
        String ret = json.getString(key);
        if (ret == null || "".equals(ret) || "null".equals(ret))
            return -1;
        else
            return Integer.parseInt(ret);
    }

    /**
     * 得到json字符串(使用JSONObject)中填入了未Key的值, 前提是这个key的值应该是一个long型
     * 
     * @param key key
     * @param json JSONObject
     * @return value
     * @throws org.json.JSONException
     */
    public static long getLong(String key, JSONObject json) throws JSONException {
        String ret = json.getString(key);
        if (ret == null || "".equals(ret) || "null".equals(ret))
            return -1;
        else
            return Long.parseLong(ret);
    }

    /**
     * 得到json字符串(使用JSONObject)中填入了未Key的值, 前提是这个key的值应该是一个boolean型
     * 
     * @param key key
     * @param json JSONObject
     * @return value
     * @throws org.json.JSONException
     */
    public static boolean getBoolean(String key, JSONObject json) throws JSONException {
        // Boolean.valueOf is true only for "true" in any letter case, so any other text gives
        // false.
        String ret = json.getString(key);
        if (ret == null || "".equals(ret) || "null".equals(ret))
            return false;
        else
            return Boolean.valueOf(ret);
    }

    /**
     * 得到json字符串(使用JSONObject)中填入了未Key的值, 前提是这个key的值应该是一个String型
     * 
     * @param key key
     * @param json JSONObject
     * @return value
     * @throws org.json.JSONException
     */
    public static String getString(String key, JSONObject json) throws JSONException {
        // isNull is true both for a missing key and for JSON null, so neither case throws here,
        // unlike the numeric getters above.
        return json.isNull(key) ? null : json.getString(key);
    }

}
