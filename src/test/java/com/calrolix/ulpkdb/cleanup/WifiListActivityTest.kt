/*
 * Tests WifiListActivity against the shadowed WifiManager through the app.wifi helpers: `scan`
 * builds scan results, `connectTo` reports a connection, and `idle` runs delayed main-looper work.
 * The tests cover listing order, connecting to open and secured networks, the location and
 * Wi-Fi-off prompts, and refreshes triggered by broadcast or pull-down. `rows` reads the list as
 * it is drawn: it forces a layout and then reads each row's name and connected label.
 */
package com.calrolix.ulpkdb.cleanup

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.DialogInterface
import android.content.Intent
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.PermissionRationaleDialog
import app.wifi.connectTo
import app.wifi.ctx
import app.wifi.idle
import app.wifi.scan
import app.wifi.tap
import app.wifi.wifi
import app.wifi.wifiManager
import com.mh.wifi.stdwf.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WifiListActivityTest {
    /**
     * Set by `open`. Each test must call `open` before `list`, `visible` or `rows` are used.
     */
    private lateinit var a: WifiListActivity
    private val list get() = a.findViewById<RecyclerView>(R.id.rv_wifi_list)

    private fun open() = Robolectric.buildActivity(WifiListActivity::class.java).setup().visible().get().also { a = it }

    private fun visible(id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /** Names in list order, the connected one marked "*". */
    private fun rows(): List<String> {
        // A RecyclerView under Robolectric binds no rows until it is measured and laid out.
        // measure(0, 0) passes UNSPECIFIED specs, and the 1000×2000 layout gives room for every
        // row, so findViewHolderForAdapterPosition returns a holder for each position.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.adapter!!.itemCount).map {
            val row = list.findViewHolderForAdapterPosition(it)!!.itemView
            row.findViewById<TextView>(R.id.wifi_model_text).text.toString() +
                (if (row.findViewById<TextView>(R.id.connected_text).text == "已连接") "*" else "")
        }
    }

    /**
     * Configured SSIDs are stored inside double quotes, so the lookup adds them. `first` throws if
     * no network with that name has been configured.
     */
    private fun config(ssid: String) = wifiManager.configuredNetworks.first { it.SSID == "\"$ssid\"" }

    @Test
    fun listsConnectedFirstAndConnectsOpenAndSecuredNetworks() {
        shadowOf(ctx).grantPermissions(ACCESS_FINE_LOCATION)
        // Cafe carries only [ESS], so it is the open network; Home and Office use WPA2-PSK.
        wifi.setScanResults(listOf(scan("Cafe", "[ESS]", -70), scan("Home", "[WPA2-PSK-CCMP][ESS]", -40), scan("Office", "[WPA2-PSK-CCMP][ESS]", -80)))
        connectTo("Office")
        open()
        assertEquals(listOf("Office*", "Home", "Cafe"), rows())

        // an open network connects at once; once the device reports it, the list marks it
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(config("Cafe").networkId, wifi.lastEnabledNetwork.first)
        // Simulates the device reporting Cafe as connected. idle(2000) then lets the list's
        // delayed refresh run.
        connectTo("Cafe", config("Cafe").networkId)
        idle(2000)
        assertEquals(listOf("Cafe*", "Office", "Home"), rows())

        // a secured one asks its password first
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText("secret123")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // A WPA passphrase in a WifiConfiguration is stored wrapped in quotes.
        assertEquals("\"secret123\"", config("Home").preSharedKey)
        assertEquals(config("Home").networkId, wifi.lastEnabledNetwork.first)
    }

    @Test
    fun promptsForLocationThenWifiAndReloadsWhenWifiComesOn() {
        open()
        assertTrue(visible(R.id.ll_wifi_no_loca) && !visible(R.id.rv_wifi_list))
        tap(a.findViewById(R.id.tv_wifi_loca))
        val rationale = ShadowDialog.getLatestDialog() as PermissionRationaleDialog
        rationale.findViewById<View>(R.id.tv_rationale_confirm).performClick()
        // Wi-Fi is switched off before the permission answer, so once location is granted the
        // Wi-Fi-off prompt must replace the location prompt.
        wifiManager.setWifiEnabled(false)
        app.wifi.answerPermission(a, true)
        assertTrue(visible(R.id.ll_wifi_no_open) && !visible(R.id.ll_wifi_no_loca))

        // Clears anything started earlier, so the next read returns the Wi-Fi settings intent.
        shadowOf(a).clearNextStartedActivities()
        tap(a.findViewById(R.id.tv_wifi_open2))
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).nextStartedActivity.action)
        wifiManager.setWifiEnabled(true)
        wifi.setScanResults(listOf(scan("Home", "[ESS]", -50)))
        // The scan results are set before the enabled broadcast, so the reload it triggers finds
        // Home.
        ctx.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED))
        idle(2000)
        assertTrue(visible(R.id.rv_wifi_list) && !visible(R.id.ll_wifi_no_open))
        assertEquals(listOf("Home"), rows())

        // pulling down scans again
        wifi.setScanResults(listOf(scan("Home", "[ESS]", -50), scan("Cafe", "[ESS]", -40)))
        a.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // No idle runs between the refresh and this check, so the rescanned order must already be
        // in the adapter when `rows` lays it out. Cafe at -40 now sorts above Home.
        assertEquals(listOf("Cafe", "Home"), rows())
    }

    @Test
    fun wifiTurnedOffBeforeTheRefreshShowsTheWifiPrompt() {
        shadowOf(ctx).grantPermissions(ACCESS_FINE_LOCATION)
        open()
        // Permission is granted, so opening schedules a refresh. Turning Wi-Fi off before that
        // refresh runs means the refresh must re-check the Wi-Fi state and show the prompt.
        wifiManager.setWifiEnabled(false)
        idle(2000) // the refresh that opening scheduled
        assertTrue(visible(R.id.ll_wifi_no_open) && !visible(R.id.rv_wifi_list))
    }
}
