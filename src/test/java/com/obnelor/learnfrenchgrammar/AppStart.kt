package com.obnelor.learnfrenchgrammar

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The README's start command: starts the app under Robolectric as Android does for the LAUNCHER
 * intent, follows each activity that one starts, and prints what the last screen shows.
 * Not a test (its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {
    @Test
    fun start() {
        val activity = TestApp.start()
        println("== " + activity.javaClass.name + " shows:")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
