// Stand-in for ChatKit (DateFormatter, this project's fork), written for this project; not the library's code.
package com.stfalcon.chatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static String getDateNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
