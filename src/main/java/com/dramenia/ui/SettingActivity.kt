/*
 * Builds the settings screen in initView, wiring each row to its action. The account rows follow
 * the stored login, refreshed in onResume and after cancellation. The update row sends the app
 * source and version key through the view model, and observeData turns each answer into a toast
 * with the new version and its notes. Feedback opens only through requireLogin, and the push
 * switch writes straight to PushPreferences.
 */
package com.dramenia.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.common.util.PetAdapter
import app.common.util.StringUtils
import app.common.util.TitleBarHelper
import app.common.util.ToastUtils
import app.push.prefs.PushPreferences
import app.ui.dialog.LogoutDialog
import app.util.ext.isLoggedIn
import app.util.ext.maskPhoneNumber
import app.util.ext.requireLogin
import com.app.viewmodel.MainUpdateViewModel
import com.calrolix.ulpkdb.base.BaseActivity
import com.mh.wifi.stdwf.R
import com.model.bean.UpdateStatusBody
import common.web.core.page.WebHelper
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Settings, opened from the Wi-Fi tab: the account (masked phone, or the login entry), feedback,
 * the update check, the user agreement and privacy policy, the personalised-push switch and
 * account cancellation.
 */
class SettingActivity : BaseActivity<MainUpdateViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun createViewModel(): MainUpdateViewModel {
        // getViewModel resolves MainUpdateViewModel from Koin, which App starts with its modules.
        return getViewModel<MainUpdateViewModel>()
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        TitleBarHelper.setDarkStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // requireLogin is called with no follow-up block, whether or not a phone is shown.
        findViewById<TextView>(R.id.tv_phone).setOnClickListener { requireLogin(null) }
        findViewById<TextView>(R.id.tv_feedback).setOnClickListener {
            requireLogin { startActivity<FeedbackActivity>() }
        }
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            // The body carries the fixed source "stdwf" and the running version key.
            presenter.getMainUpdate(UpdateStatusBody("stdwf", StringUtils.getVersionKey()))
        }
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            // These are policy names rather than URLs, so WebHelper builds the address from the
            // server's base URL plus policy/.
            WebHelper.open(this, "user_agreement", "用户协议")
        }
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            WebHelper.open(this, "privacy_agreement", "隐私政策")
        }
        val swPush = findViewById<SwitchCompat>(R.id.sw_push)
        // The switch is set from the stored value before its listener is attached, so this first
        // setting is not written back.
        swPush.isChecked = PushPreferences.getInstance().isPersonPush
        swPush.setOnCheckedChangeListener { _, checked -> PushPreferences.getInstance().setPersonPush(checked) }
        // Cancellation asks twice: the warning (type 0), then the final confirmation (type 1).
        findViewById<TextView>(R.id.tv_cancel_account).setOnClickListener {
            val warning = LogoutDialog(this, 0)
            // Only the warning's action opens the confirmation, and only the confirmation's action
            // cancels the account.
            warning.onClickListen = LogoutDialog.ActionListener {
                val confirm = LogoutDialog(this, 1)
                confirm.onClickListen = LogoutDialog.ActionListener { cancelAccount() }
                confirm.show()
            }
            warning.show()
        }
    }

    override fun observeData() {
        // With this activity as owner, update answers are delivered only while the screen is at
        // least started.
        presenter.mainUpdateResult.observe(this) {
            ToastUtils.show("发现新版本 ${it.version}\n${it.content}")
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume picks up a login that changed while this screen was in the
        // background.
        showAccount()
    }

    private fun showAccount() {
        val phone = PetAdapter.getString("login_phone")
        findViewById<TextView>(R.id.tv_phone).text =
            if (isLoggedIn() && !phone.isNullOrEmpty()) maskPhoneNumber(phone) else "登录/注册"
        // Cancellation is offered only while logged in.
        findViewById<TextView>(R.id.tv_cancel_account).visibility = if (isLoggedIn()) View.VISIBLE else View.GONE
    }

    /** Clears the stored login as BillDetailActivity's forceLogout does. */
    private fun cancelAccount() {
        PetAdapter.put("login_token", "")
        PetAdapter.put("is_login", false)
        PetAdapter.put("login_phone", "")
        ToastUtils.show("账号已注销")
        // Only the locally stored values change; showAccount then shows the login entry and hides
        // the cancel row.
        showAccount()
    }
}
