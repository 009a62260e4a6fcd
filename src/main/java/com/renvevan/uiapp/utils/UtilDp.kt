/*
 * Converts dp to whole pixels using the screen density, dropping fractions, so 10 dp at density
 * 2.625 gives 26.
 */
package com.renvevan.uiapp.utils

import android.content.Context
import android.util.TypedValue

class UtilDp {
    // dp to pixels for this screen
    fun getValueInDP(context: Context, dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }
}
