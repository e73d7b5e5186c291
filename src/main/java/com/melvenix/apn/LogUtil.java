/*
 * Builds log tags from a class's simple name, such as "MelvenixNotifier".
 */
package com.melvenix.apn;

public class LogUtil {
    public static String makeLogTag(Class cls) {
        return "" + cls.getSimpleName();
    }
}
