// Stand-in for Umeng's analytics agent: the served SDK's bytecode fails the JVM's verifier, so it
// can't run under Robolectric. Analytics are not rebuilt; the events are only logged.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        Log.d("MobclickAgent", eventId)
    }
}
