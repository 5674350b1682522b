/*
 * Reads the app's own versionName, or empty if it has none, and formats today as yyyy-MM-dd in the
 * default time zone.
 */
package app.common.util

import com.core.base.App
import java.text.SimpleDateFormat
import java.util.Date

object StringUtils {
    /** The app's versionName. */
    @JvmStatic
    fun getVersionKey(): String {
        val context = App.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    @JvmStatic
    fun currentDate(): String = SimpleDateFormat("yyyy-MM-dd").format(Date())
}
