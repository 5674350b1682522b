/*
 * Supplies Robolectric helpers for the Wi-Fi tests in this package: the application, the
 * WifiManager and its shadow, fake scan results, a connected network, clicks, main looper idling
 * and permission answers. One test uses them to walk the Wi-Fi tab of the main screen through its
 * states. It starts at the splash screen with agreement already stored, then checks the status
 * text and button for no permission, Wi-Fi on but unconnected, Wi-Fi off and connected.
 * Pull-to-refresh makes the tab read the state again, and the button finally opens the network
 * list.
 */
package app.wifi

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.common.util.PetAdapter
import app.ui.dialog.PermissionRationaleDialog
import com.calrolix.ulpkdb.MainTabActivity
import com.calrolix.ulpkdb.SplashActivity
import com.calrolix.ulpkdb.cleanup.WifiListActivity
import com.mh.wifi.stdwf.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration

/**
 * These are getters, not stored values, so each access reads from the application of the test
 * currently running.
 */
val ctx: android.app.Application get() = RuntimeEnvironment.getApplication()
val wifiManager get() = ctx.getSystemService(Context.WIFI_SERVICE) as WifiManager
val wifi get() = shadowOf(wifiManager)

/**
 * The BSSID is built from the SSID, and 2412 is the frequency in MHz passed to the shadow.
 */
fun scan(ssid: String, caps: String, level: Int): ScanResult = ShadowScanResult.newInstance(ssid, "b:$ssid", caps, level, 2412)

/** The device is now connected to ssid (saved under networkId). */
fun connectTo(ssid: String, networkId: Int = 1) = wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also {
    // COMPLETED marks a finished association, so the info reads as connected rather than in
    // progress.
    shadowOf(it).setSSID(ssid)
    shadowOf(it).setNetworkId(networkId)
    shadowOf(it).setSupplicantState(SupplicantState.COMPLETED)
})

fun tap(view: View) {
    view.performClick()
}

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Answers the activity's last permission request as the user would. */
fun answerPermission(activity: Activity, grant: Boolean) {
    // The activity must already have asked for a permission, as this reads its last request.
    val request = shadowOf(activity).lastRequestedPermission
    // The grant is set on the context before the result arrives, so code that checks again in the
    // callback sees it; only fine location is granted, and -1 is the value of a denial.
    if (grant) shadowOf(ctx).grantPermissions(ACCESS_FINE_LOCATION)
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(if (grant) PERMISSION_GRANTED else -1))
    // Runs the main-looper work queued while the result was handled.
    idle()
}

@RunWith(RobolectricTestRunner::class)
class WifiStatusFragmentTest {
    @Test
    fun tabShowsEachStateAndOpensTheList() {
        // With agreement stored, the splash skips the consent dialog and starts the main screen
        // straight away.
        PetAdapter.put("agreement_agreed", true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The intent the splash started is passed on, so the main screen starts as it would from
        // the splash.
        val main = Robolectric.buildActivity(MainTabActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        val view = main.fragmentOne!!.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()

        // 1: no location permission; the button asks for it through the rationale dialog
        assertEquals("定位未开启", text(R.id.tv_wifi_state))
        assertEquals("开启权限", text(R.id.tv_connect))
        tap(view.findViewById(R.id.tv_connect))
        val rationale = ShadowDialog.getLatestDialog()
        assertTrue(rationale is PermissionRationaleDialog && rationale.isShowing)
        // Confirming the rationale leads to the system request that answerPermission then grants.
        rationale.findViewById<View>(R.id.tv_rationale_confirm).performClick()
        answerPermission(main, true)
        // 3: Wi-Fi on, networks around, none connected
        assertEquals("WiFi未连接", text(R.id.tv_wifi_state))
        assertEquals("查看WiFi", text(R.id.tv_connect))

        // 2: Wi-Fi off, seen on pulling the tab down
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The tab reads Wi-Fi state on refresh, so each change is followed by autoRefresh before
        // the check.
        wifiManager.setWifiEnabled(false)
        refresh.autoRefresh()
        assertEquals("WiFi未开启", text(R.id.tv_wifi_state))

        // 4: connected; the strongest network is not the connected one
        wifiManager.setWifiEnabled(true)
        // Cafe is stronger at -40 than Home at -60, so the strength shown later must come from the
        // connected network.
        wifi.setScanResults(listOf(scan("Cafe", "[ESS]", -40), scan("Home", "[WPA2-PSK-CCMP][ESS]", -60)))
        refresh.autoRefresh()
        // Scan results alone do not count as connected.
        assertEquals("WiFi未连接", text(R.id.tv_wifi_state))
        connectTo("Home")
        refresh.autoRefresh()
        assertEquals("WiFi已连接", text(R.id.tv_wifi_state))
        assertEquals("Home", text(R.id.tv_wifi_name))
        // The progress bar and the percentage text must agree, with the level strictly between 0
        // and 100.
        val level = view.findViewById<ProgressBar>(R.id.progressBar_wifi_strength).progress
        assertTrue(level in 1..99)
        assertEquals("$level%", text(R.id.tv_wifi_strength))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_xhqd).visibility)

        tap(view.findViewById(R.id.tv_connect))
        // When connected, the same button opens WifiListActivity.
        assertEquals(WifiListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
