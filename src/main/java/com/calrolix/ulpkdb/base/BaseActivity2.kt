package com.calrolix.ulpkdb.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.common.util.LoadingDialog
import com.mh.wifi.stdwf.R

/**
 * Base screen: sets the layout, then runs initView, initData and loadAd in that order.
 */
abstract class BaseActivity2 : AppCompatActivity() {
    private var loadingDialog: LoadingDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData() {}

    /** The ad hook; no ads are shown, subclasses start their own work here. */
    open fun loadAd() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initData()
        loadAd()
    }

    fun showLoading() {
        if (loadingDialog == null) loadingDialog = LoadingDialog(this, R.style.LoadingDialog)
        if (!isFinishing) loadingDialog!!.show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }
}
