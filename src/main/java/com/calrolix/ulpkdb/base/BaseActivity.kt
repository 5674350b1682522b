package com.calrolix.ulpkdb.base

import android.os.Bundle
import androidx.lifecycle.ViewModel

/**
 * A screen with a view model: createViewModel runs before initView, observeData after it.
 */
abstract class BaseActivity<VM : ViewModel> : BaseActivity2() {
    lateinit var presenter: VM

    abstract fun createViewModel(): VM?

    open fun observeData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = createViewModel()!!
        super.onCreate(savedInstanceState)
        observeData()
    }
}
