/*
 * Produces today's date as a string; Locale.US keeps the digits plain ASCII whatever the device
 * language.
 */
package com.renvevan.uiapp.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UtilDate {
    // Today as "yyyy-MM-dd", e.g. "2024-03-05"
    fun getDateNow(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }
}
