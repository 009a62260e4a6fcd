/*
 * Formats the current moment as local "yyyy-MM-dd HH:mm:ss" text in the device's default locale.
 */
package com.renvevan.nsfeedback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String getDateNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
