/*
 * Signs a user in with a phone number and an SMS code. initView wires up the agreement links and
 * the input watchers. The SMS button calls presenter.sendSms and starts a 60-second countdown on a
 * main-looper Handler. The submit button checks consent, phone and code, then either logs in at
 * once or first fetches a token through requestToken. Results come back through the three LiveData
 * streams observed in observeData. A successful login stores the token and login flags, posts two
 * EventBus events and closes the screen, and the EventBus registration made in initView is undone
 * in onDestroy.
 */
package com.calrolix.ulpkdb.login

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.mh.wifi.stdwf.R
import com.model.bean.LoginEvent
import com.model.bean.LoginResponse
import com.widget.span.SpanBuilder
import com.calrolix.ulpkdb.data.bill.BillChangedEvent
import com.calrolix.ulpkdb.base.BaseActivity

import java.util.LinkedHashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.koin.androidx.viewmodel.ext.android.getViewModel

import app.common.util.TitleBarHelper
import app.common.util.ToastUtils
import app.common.util.DeviceUtils
import app.common.util.NetworkUtils
import app.common.util.ClickHelper
import app.common.util.PetAdapter
import app.util.ext.isMobileNumber
import common.web.core.page.WebHelper
import app.network.ApiClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity<LoginViewModel>() {
    /**
     * Message code that marks countdown ticks; the handler ignores any message with another what
     * value.
     */
    val countdownMsgWhat = 1
    /**
     * Seconds left before the SMS button unlocks. It is reset to 60 on each send, and the first
     * tick runs with no delay, so the label shows 59s straight away.
     */
    var countdown = 60
    /**
     * Gate for the SMS button. It stays true until the first tick, is false for the whole
     * countdown, and turns true again when the count reaches 0.
     */
    var smsEnabled = true

    // Ticks once per second while the SMS resend button is locked
    private val countdownHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == countdownMsgWhat) {
                // The count drops before the check. Starting from 60, ticks show 59 down to 1, and
                // the 60th tick reaches 0 and unlocks the button.
                countdown--
                if (countdown > 0) {
                    smsEnabled = false
                    sendEmptyMessageDelayed(countdownMsgWhat, 1000)
                    findViewById<TextView>(R.id.tv_get_sms).text = "重新获取（${countdown}s）"
                    findViewById<TextView>(R.id.tv_get_sms).setTextColor(Color.parseColor("#999999"))
                } else {
                    smsEnabled = true
                    // Clears any queued tick so that no stray message lowers the count below zero.
                    removeCallbacksAndMessages(null)
                    findViewById<TextView>(R.id.tv_get_sms).text = "重新获取"
                    findViewById<TextView>(R.id.tv_get_sms).setTextColor(Color.parseColor("#0091FF"))
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Pairs with the register call in initView so events stop reaching a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The countdown's pending ticks go too, so none reaches the closed screen.
        countdownHandler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // Each pause stores true under both keys; nothing in this class reads them back.
        PetAdapter.put("isFirst", true)
        PetAdapter.put("isFirst3", true)
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        TitleBarHelper.setDarkStatusBar(this, true)
        // onEvent below is this class's @Subscribe method, and EventBus rejects registering an
        // object that has none.
        EventBus.getDefault().register(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClicked(it) }
        // Consent starts unselected whenever the view is built, so the user must tap it before
        // isAgreementChecked lets a login through.
        findViewById<ImageView>(R.id.iv_select_agree).setSelected(false)

        val builder = SpanBuilder.from(findViewById<TextView>(R.id.tv_agreement))
        builder.append("登录即表示同意")
        builder.append("《用户协议》")
        builder.setForegroundColor(Color.parseColor("#4C47FF"))
        // Tapping this span opens the page keyed user_agreement through WebHelper, and the privacy
        // span below does the same with its own key and title.
        builder.setClickableSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebHelper.open(
                    this@LoginActivity,
                    "user_agreement",
                    "用户协议",
                    0
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                // super runs first so that the white colour and the missing underline set next
                // replace the default link style.
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.white)
                ds.isUnderlineText = false
            }
        })
        builder.append("和")
        builder.append("《隐私政策》")
        builder.setForegroundColor(Color.parseColor("#4C47FF"))
        builder.setClickableSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebHelper.open(
                    this@LoginActivity,
                    "privacy_agreement",
                    "隐私政策",
                    0
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.white)
                ds.isUnderlineText = false
            }
        })
        builder.build()

        findViewById<ImageView>(R.id.iv_select_agree).setOnClickListener { onAgreeClicked(it) }

        // Checks run in order: network, then phone format, then smsEnabled. A tap during the
        // countdown with a valid phone does nothing and shows no message.
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_get_sms), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.show("网络请求错误，请检查网络状态")
                    return
                }
                // The phone must be exactly 11 characters and pass isMobileNumber. Here the
                // text is checked untrimmed, while onInputChanged trims it.
                if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11 && isMobileNumber(findViewById<EditText>(R.id.et_phone).text.toString())) {
                    if (smsEnabled) {
                        val params = LinkedHashMap<String, Any>()
                        params["reqAppSource"] = "stdwf"
                        params["deviceId"] =
                            DeviceUtils.getUniqueDeviceId()
                        // The phone number goes as its own argument, taken untrimmed, with the
                        // purpose string login.
                        presenter.sendSms(
                            params,
                            findViewById<EditText>(R.id.et_phone).text.toString(),
                            "login"
                        )
                        // The countdown restarts as soon as the request is issued, not when a
                        // reply arrives, so the button stays locked for 60 seconds even if the
                        // send fails.
                        countdown = 60
                        countdownHandler.sendEmptyMessage(countdownMsgWhat)
                        findViewById<EditText>(R.id.et_sms).requestFocus()
                    }
                } else {
                    ToastUtils.show("请输入正确的手机号码")
                }
            }
        })

        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_btn), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                // isAgreementChecked shows its own toast, so this line simply stops.
                if (!isAgreementChecked()) return
                if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11 || isMobileNumber(findViewById<EditText>(R.id.et_phone).text.toString())) {
                    // The code must be exactly 4 characters of the raw text; onInputChanged trims
                    // before it counts.
                    if (findViewById<EditText>(R.id.et_sms).text.toString().length == 4) {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtils.show("网络请求错误，请检查网络状态")
                            return
                        }

                        val token = PetAdapter.getString("login_token")
                        // With no stored token, requestToken fetches and stores one and then calls
                        // requestLogin. With a token, login starts at once.
                        if (token.isNullOrEmpty()) {
                            requestToken()
                        } else {
                            requestLogin()
                        }
                    } else {
                        ToastUtils.show("请输入正确的验证码")
                    }
                } else {
                    ToastUtils.show("请输入正确的手机号码")
                }
            }
        })

        // Both watchers call onInputChanged on every edit, so the submit button's enabled state
        // follows each keystroke.
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onInputChanged()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<EditText>(R.id.et_sms).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onInputChanged()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun createViewModel(): LoginViewModel? {
        return getViewModel<LoginViewModel>()
    }

    override fun observeData() {
        // this is the lifecycle owner, so the callbacks run only while the activity is active and
        // stop once it is destroyed.
        presenter.loginResult.observe(this) { onLoginResult(it) }
        presenter.tokenResult.observe(this) { handleTokenResult(it) }
        presenter.smsResult.observe(this) { onSmsSent(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginEvent) {
    }

    override fun initData() {
    }

    private fun requestLogin() {
        val params = LinkedHashMap<String, Any>()
        // The same device id is sent twice, under deviceId and under reqimei.
        params["deviceId"] = DeviceUtils.getUniqueDeviceId()
        params["reqAppSource"] = "stdwf"
        params["reqimei"] = DeviceUtils.getUniqueDeviceId()
        val token = PetAdapter.getString("login_token")
        // The token is added only when the stored value is non-empty. Without one, login goes
        // ahead with no token key.
        if (!token.isNullOrEmpty()) params["token"] = PetAdapter.getString("login_token")!!
        presenter.login(
            params,
            findViewById<EditText>(R.id.et_phone).text.toString(),
            findViewById<EditText>(R.id.et_sms).text.toString()
        )
    }

    // Fetches a fresh login token and logs in once it is stored
    private fun requestToken() {
        val params = LinkedHashMap<String, Any>()
        params["appSource"] = "stdwf"
        params["reqimei"] = DeviceUtils.getUniqueDeviceId()
        val token = PetAdapter.getString("login_token")
        if (!token.isNullOrEmpty()) params["token"] = PetAdapter.getString("login_token")!!
        // requestLogin runs on the main thread once the token is stored. Only code 200 with
        // non-null data proceeds. Any other response or an exception ends the attempt with no
        // login, and its message is shown.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = ApiClient(1).create().getToken(
                    params,
                    DeviceUtils.getUniqueDeviceId()
                )
                if (response.code == 200 && response.data != null) {
                    // The token is stored before requestLogin is called, because requestLogin
                    // reads it back from storage rather than taking it as an argument.
                    PetAdapter.put("login_token", response.data.token)
                    requestLogin()
                } else {
                    ToastUtils.show(response.message)
                }
            } catch (e: Exception) {
                ToastUtils.show(e.toString())
            }
        }
    }

    private fun onInputChanged() {
        // Both fields are trimmed here. For example, an 11-digit number with spaces around it
        // passes if isMobileNumber accepts it, while a 5-character code fails and disables the
        // button.
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val sms = findViewById<EditText>(R.id.et_sms).text.toString().trim()
        val phoneValid = phone.length == 11 && isMobileNumber(phone)
        val smsValid = sms.length == 4
        val canSubmit = phoneValid && smsValid
        findViewById<TextView>(R.id.tv_btn).setEnabled(canSubmit)
    }

    fun isAgreementChecked(): Boolean {
        // The toast appears only when consent is missing, and the return value is the current
        // selected state in either case.
        if (!findViewById<ImageView>(R.id.iv_select_agree).isSelected) {
            ToastUtils.show("登录需要同意用户协议")
        }
        return findViewById<ImageView>(R.id.iv_select_agree).isSelected
    }

    private fun onBackClicked(view: View?) {
        finish()
    }

    private fun onAgreeClicked(view: View?) {
        // The image's selected flag is the only record of consent; each tap flips it.
        findViewById<ImageView>(R.id.iv_select_agree).isSelected = !findViewById<ImageView>(R.id.iv_select_agree).isSelected
    }

    private fun onSmsSent(result: Any?) {
        // The result is ignored, so every value emitted on smsResult shows the success toast.
        ToastUtils.show("短信发送成功")
    }

    private fun onLoginResult(data: LoginResponse?) {
        // A null response leaves the screen open and stores nothing.
        if (data != null) {
            PetAdapter.put("login_token", data.token)
            PetAdapter.put("is_login", true)
            // The phone is saved trimmed, unlike the raw text sent in the login request.
            PetAdapter.put("login_phone", findViewById<EditText>(R.id.et_phone).text.toString().trim())
            // Both events are posted before finish, so subscribers hear of the login while this
            // screen is still closing.
            EventBus.getDefault().post(BillChangedEvent(1))
            EventBus.getDefault().post(LoginEvent("isLogin"))
            finish()
        }
    }

    private fun handleTokenResult(data: String?) {
        // A message containing the marker text starts a new token request, which logs in again on
        // success. Any other non-empty message is shown, and null or empty messages are ignored.
        if (!data.isNullOrEmpty() && data.contains("token过期")) {
            requestToken()
        } else if (!data.isNullOrEmpty()) {
            ToastUtils.show(data)
        }
    }
}
