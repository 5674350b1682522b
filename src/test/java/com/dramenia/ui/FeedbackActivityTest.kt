/*
 * Tests FeedbackActivity. For a logged-in user reached from settings, the chosen type and content
 * are submitted to TestServer and the page closes. For input errors, toasts appear and the page
 * stays open. The contact dialog copies a number to the clipboard. The logged-in state is prepared
 * by calling ApiClient directly, so the server holds a token bound to a phone before any activity
 * opens.
 */
package com.dramenia.ui

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import app.common.util.PetAdapter
import app.network.ApiClient
import com.mh.wifi.stdwf.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.TestServer
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private val server = TestServer.server

    private fun FeedbackActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun loggedInUserSendsFeedbackFromSettings() {
        // Gets a device token, sends a code and logs in through the API, so the stored token is
        // logged in on the server.
        runBlocking {
            val api = ApiClient(1).create()
            PetAdapter.put("login_token", api.getToken(mapOf(), "device").data.token)
            api.sendSms(mapOf(), "13900001111", "login")
            api.login("13900001111", server.app.codeFor("13900001111"), mapOf())
        }
        // No login activity ran, so the app's own login flag is set by hand.
        PetAdapter.put("is_login", true)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.tv_feedback).performClick()
        val a = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(setting).nextStartedActivity).setup().get()
        a.findViewById<RadioButton>(R.id.rb_gz).isChecked = true
        // rb_gz selects type 3. rb_qt is then chosen, and the server receives it as 99, compared
        // here as a Double.
        assertEquals(3, a.feedbackType)
        a.findViewById<RadioButton>(R.id.rb_qt).isChecked = true
        a.type(R.id.et_idea, "网速太慢")
        a.type(R.id.et_phone, "13900001111")
        a.findViewById<View>(R.id.tv_commit).performClick()
        waitUntil { a.isFinishing }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        val sent = server.app.feedback.last()
        assertEquals("网速太慢", sent["content"])
        assertEquals(99.0, sent["feedbackType"])
    }

    @Test
    fun checksPhoneAndContentAndCopiesTheContactNumber() {
        val a = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        a.type(R.id.et_idea, "网速太慢")
        // A 10-digit phone is rejected first, before the content is checked.
        a.type(R.id.et_phone, "1390000111")
        a.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Content of spaces only counts as empty.
        a.type(R.id.et_idea, "   ")
        a.type(R.id.et_phone, "13900001111")
        a.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        // Neither failed check closes the page.
        assertFalse(a.isFinishing)

        a.findViewById<View>(R.id.tv_lxkf).performClick()
        // Confirming the contact dialog puts the number on the clipboard.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        val clipboard = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text)
    }
}
