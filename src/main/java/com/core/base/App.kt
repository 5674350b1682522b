package com.core.base

import android.app.Application
import android.content.Context
import app.glide.options.modules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * The application: keeps its context for the helpers and starts Koin with the view model modules.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(modules)
        }
    }

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun getContext(): Context = context
    }
}
