/*
 * Attaches click callbacks to views that may be null; a null view is skipped, and bind adapts a
 * plain lambda.
 */
package app.common.util

import android.view.View

object ClickHelper {
    fun interface OnClickCallback {
        fun onClick()
    }

    @JvmStatic
    fun setOnClick(view: View?, callback: OnClickCallback) {
        view?.setOnClickListener { callback.onClick() }
    }

    @JvmStatic
    fun bind(view: View?, block: () -> Unit) {
        setOnClick(view) { block() }
    }
}
