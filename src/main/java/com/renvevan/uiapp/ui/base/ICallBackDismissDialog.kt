/*
 * Declares one no-argument callback, onDismiss, for an implementer to react to.
 */
package com.renvevan.uiapp.ui.base

interface ICallBackDismissDialog {
    fun onDismiss()
}
