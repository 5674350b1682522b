package app.common.util

import android.view.View

/**
 * Click listeners that ignore a second tap within half a second.
 */
object ClickHelper {
    private var lastClick = 0L

    fun interface OnClickCallback {
        fun onClick()
    }

    @JvmStatic
    fun setOnClick(view: View?, callback: OnClickCallback) {
        view?.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastClick >= 500) {
                lastClick = now
                callback.onClick()
            }
        }
    }

    @JvmStatic
    fun bind(view: View?, block: () -> Unit) {
        setOnClick(view) { block() }
    }
}
