package app.common.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Title bar below the status bar, and the status bar's text colour.
 */
object TitleBarHelper {
    @JvmStatic
    fun fitTitleBar(activity: Activity, titleView: View?) {
        if (titleView != null) ImmersionBar.with(activity).titleBar(titleView).init()
    }

    @JvmStatic
    fun setDarkStatusBar(activity: Activity, dark: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
    }
}
