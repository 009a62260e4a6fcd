/*
 * Callback that MainActivity implements to push a given fragment onto its back stack.
 */
package com.renvevan.uiapp.ui.lessons_html

import androidx.fragment.app.Fragment

interface LessonGrammarListener {
    fun onListLessonsGrammarFragment(fragment: Fragment)
}
