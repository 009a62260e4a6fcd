package com.renvevan.uiapp.ui.lessons_html

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.renvevan.uiapp.R
import com.renvevan.uiapp.ui.base.BaseActivity

/**
 * The grammar lessons list. Only the English and German packages offer it, so here it is an
 * empty screen with its title.
 */
class ListLessonsGrammarFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_lessons_grammar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? BaseActivity)?.setViewTop("Grammar Lessons")
    }
}
