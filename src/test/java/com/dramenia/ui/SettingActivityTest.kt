/*
 * Tests SettingActivity against TestServer: the update check, the kept push switch, account
 * cancellation, and policy links. Cancellation goes through two confirmation dialogs before it
 * clears the login. Policy pages open in WebPageActivity with a server URL whose content is
 * fetched to prove it is real. Direct URLs passed to WebHelper go through unchanged. The splash
 * screen's agreement dialog links to the user agreement.
 */
package com.dramenia.ui

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.common.util.PetAdapter
import app.push.prefs.PushPreferences
import com.calrolix.ulpkdb.SplashActivity
import com.mh.wifi.stdwf.R
import common.web.core.page.WebHelper
import common.web.core.page.WebPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.TestServer
import testutil.waitUntil
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    init {
        // Evaluated for its side effect, so the server is running before any test opens a page.
        TestServer.server
    }

    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    @Test
    fun updateCheckShowsANewerVersionElseTheLatestNote() {
        val a = open()
        a.findViewById<View>(R.id.tv_update).performClick()
        // By default the server reports version 1.0.1 with its notes, shown in one toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "发现新版本 1.0.1\n修复已知问题，提升稳定性" }
        // Setting the "stub.version" property changes the server's answer to 1.0.0, and the same
        // check then reports up to date. The property is cleared in the finally block so other
        // tests see the default.
        System.setProperty("stub.version", "1.0.0")
        try {
            a.findViewById<View>(R.id.tv_update).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
        } finally {
            System.clearProperty("stub.version")
        }
    }

    @Test
    fun pushSwitchIsKeptInThePreferences() {
        // One click turns push on and saves it, so a newly opened page shows the switch checked.
        open().findViewById<SwitchCompat>(R.id.sw_push).performClick()
        assertTrue(PushPreferences.getInstance().isPersonPush)
        assertTrue(open().findViewById<SwitchCompat>(R.id.sw_push).isChecked)
    }

    @Test
    fun cancellationAsksTwiceThenClearsTheLogin() {
        PetAdapter.put("is_login", true)
        PetAdapter.put("login_phone", "13812345678")
        val a = open()
        // The stored phone is shown with its middle four digits masked.
        assertEquals("138****5678", a.findViewById<TextView>(R.id.tv_phone).text.toString())
        a.findViewById<View>(R.id.tv_cancel_account).performClick()
        // The first dialog's button reads "注销" and the second "确定". Each is clicked in turn, and
        // only after both is the login cleared.
        for (word in listOf("注销", "确定")) {
            val sure = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_sure)
            assertEquals(word, sure.text.toString())
            sure.performClick()
        }
        assertFalse(PetAdapter.getBoolean("is_login"))
        assertEquals("登录/注册", a.findViewById<TextView>(R.id.tv_phone).text.toString())
    }

    @Test
    fun policyLinksOpenTheServersPagesAndUrlsOpenAsTheyAre() {
        val a = open()
        a.findViewById<View>(R.id.tv_privacy).performClick()
        val page = Robolectric.buildActivity(WebPageActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tv_title).text.toString())
        val url = shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // Reads the loaded URL over the network, so the page must be served with the privacy
        // heading.
        assertTrue(URL(url).readText().contains("<h3>隐私政策</h3>"))
        WebHelper.open(a, "https://beian.miit.gov.cn/", "备案")
        // The URL is passed through unchanged as the "url" extra.
        assertEquals("https://beian.miit.gov.cn/", shadowOf(a).nextStartedActivity.getStringExtra("url"))

        // Opening the splash shows the agreement dialog. Its second clickable span opens the
        // user-agreement URL.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val links = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_agreement)
        (links.text as Spanned).getSpans(0, links.length(), ClickableSpan::class.java)[1].onClick(links)
        assertTrue(shadowOf(splash).nextStartedActivity.getStringExtra("url")!!.endsWith("policy/user_agreement"))
    }
}
