/*
 * Tests LoginActivity's SMS login against TestServer. `server.app` exposes the code issued for
 * each phone number and the phone bound to each token. `sendSms` ticks the agreement box, types
 * the number, requests the code and waits for the success toast. Only after that can a test read
 * the issued code and log in. Other tests cover the input checks done before any request, the
 * 60-second resend countdown driven by the main looper, and replacement of a stale stored token.
 */
package com.calrolix.ulpkdb.login

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.common.util.PetAdapter
import com.dramenia.ui.SettingActivity
import com.mh.wifi.stdwf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.TestServer
import testutil.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val server = TestServer.server
    private lateinit var a: LoginActivity

    private fun tap(id: Int) {
        a.findViewById<View>(id).performClick()
    }

    private fun type(id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { a = it }

    /** Agrees, sends the SMS and waits for it. */
    private fun sendSms(phone: String) {
        // The agreement must be ticked first; without it the buttons only show the agreement
        // toast, as buttonChecksAndSmsCountdown shows.
        a.findViewById<View>(R.id.iv_select_agree).performClick()
        type(R.id.et_phone, phone)
        tap(R.id.tv_get_sms)
        // Sending is asynchronous, so the test waits for the toast before asking the server for
        // the code.
        waitUntil { toast() == "短信发送成功" }
    }

    @Test
    fun settingsLoginEntryLogsInWithTheIssuedCode() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.tv_phone).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(setting).nextStartedActivity.component!!.className)
        open()
        val links = a.findViewById<TextView>(R.id.tv_agreement)
        (links.text as Spanned).getSpans(0, links.length(), ClickableSpan::class.java)[0].onClick(links)
        assertEquals("用户协议", shadowOf(a).nextStartedActivity.getStringExtra("title"))

        sendSms("13812345678")
        val code = server.app.codeFor("13812345678")
        // Chooses a code that surely differs from the issued one: if the issued code is "1111" it
        // types "2222", otherwise "1111".
        type(R.id.et_sms, if (code == "1111") "2222" else "1111")
        tap(R.id.tv_btn)
        waitUntil { toast() == "验证码错误" }
        type(R.id.et_sms, code)
        tap(R.id.tv_btn)
        waitUntil { a.isFinishing }
        assertTrue(PetAdapter.getBoolean("is_login"))
        assertEquals("13812345678", PetAdapter.getString("login_phone"))
        // The stored token must map to this phone on the server, which proves the login bound the
        // token to the phone.
        assertEquals("13812345678", server.app.phoneOf(PetAdapter.getString("login_token")))
    }

    @Test
    fun buttonChecksAndSmsCountdown() {
        open()
        // Checks run in order: agreement, then a phone number of 11 digits starting with 13, then
        // code length.
        tap(R.id.tv_btn)
        assertEquals("登录需要同意用户协议", toast())
        a.findViewById<View>(R.id.iv_select_agree).performClick()
        type(R.id.et_phone, "1381234567")
        tap(R.id.tv_btn)
        assertEquals("请输入正确的手机号码", toast())
        type(R.id.et_phone, "13812345679")
        type(R.id.et_sms, "12")
        // A 2-character code leaves the button disabled. performClick still runs its listener,
        // which shows the code toast.
        assertFalse(a.findViewById<View>(R.id.tv_btn).isEnabled)
        tap(R.id.tv_btn)
        assertEquals("请输入正确的验证码", toast())
        type(R.id.et_phone, "12812345679")
        tap(R.id.tv_get_sms)
        assertEquals("请输入正确的手机号码", toast())

        type(R.id.et_phone, "13812345679")
        tap(R.id.tv_get_sms)
        shadowOf(Looper.getMainLooper()).idle()
        // After one looper pass the countdown has begun at 59 seconds and resending is blocked.
        assertFalse(a.smsEnabled)
        assertEquals("重新获取（59s）", a.findViewById<TextView>(R.id.tv_get_sms).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Tapping during the countdown does not restart it: 10 seconds after the start it reads
        // 49.
        tap(R.id.tv_get_sms)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(49, a.countdown)
        // Sixty more seconds is enough for the countdown to end, re-enable the button and drop the
        // seconds from its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(a.smsEnabled)
        assertEquals("重新获取", a.findViewById<TextView>(R.id.tv_get_sms).text.toString())
    }

    @Test
    fun expiredTokenIsReplacedAndLoginGoesOn() {
        // The stale token is present before the page opens. The login must replace it with one the
        // server maps to the new phone.
        PetAdapter.put("login_token", "stale")
        open()
        sendSms("13812345670")
        type(R.id.et_sms, server.app.codeFor("13812345670"))
        tap(R.id.tv_btn)
        waitUntil { a.isFinishing }
        assertNotEquals("stale", PetAdapter.getString("login_token"))
        assertEquals("13812345670", server.app.phoneOf(PetAdapter.getString("login_token")))
    }
}
