/*
 * Reports whether the active network is connected; with no active network, activeNetworkInfo is
 * null and the result is false.
 */
package app.common.util

import android.content.Context
import android.net.ConnectivityManager
import com.core.base.App

object NetworkUtils {
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
