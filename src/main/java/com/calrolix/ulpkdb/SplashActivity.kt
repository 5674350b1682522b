package com.calrolix.ulpkdb

import android.os.Bundle
import app.common.util.PetAdapter
import com.calrolix.ulpkdb.base.BaseActivity2
import com.mh.wifi.stdwf.R
import org.jetbrains.anko.startActivity
import ui.privacy.dialog.agreement.consent.view.LabelAdapter

/**
 * The launcher: asks for consent to the user agreement and privacy policy until the user agrees
 * (remembered), then opens the main screen. Cancel closes the app.
 */
class SplashActivity : BaseActivity2() {
    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView(savedInstanceState: Bundle?) {
        if (PetAdapter.getBoolean("agreement_agreed")) {
            openMain()
            return
        }
        LabelAdapter.show(this, object : LabelAdapter.AgreementAdapter {
            override fun onCancel() {
                finish()
            }

            override fun onAgree() {
                PetAdapter.put("agreement_agreed", true)
                openMain()
            }
        })
    }

    private fun openMain() {
        startActivity<MainTabActivity>()
        finish()
    }
}
