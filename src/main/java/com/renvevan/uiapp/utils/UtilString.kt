package com.renvevan.uiapp.utils

import android.widget.TextView
import androidx.core.text.HtmlCompat

class UtilString {
    /**
     * Renders the text as HTML only when the remote flag is on ("true" or "1"); otherwise the text
     * is shown as it is, tags included.
     */
    fun setTextHtml(textView: TextView, text: String, activeTextHtml: String) {
        if (activeTextHtml == "true" || activeTextHtml == "1") {
            textView.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            textView.text = text
        }
    }
}
