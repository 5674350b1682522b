/*
 * Runs two 4000 ms animations side by side: the progress bar and the counting text, both from 0 to
 * 100 %. When the counter ends, it opens ResultActivity and closes itself.
 */
package com.calrolix.ulpkdb.cleanup

import android.animation.ObjectAnimator
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.common.util.ClickHelper
import app.common.util.TitleBarHelper
import app.util.ext.performAction
import app.util.ext.randomInt
import com.calrolix.ulpkdb.base.BaseActivity2
import com.drarano.text.CountUpTextView
import com.mh.wifi.stdwf.R
import org.jetbrains.anko.startActivity

/**
 * The network acceleration page (the Wi-Fi tab's tv_wljs): counts to 100 %, then opens the result
 * page with status 2 and the speed gain it shows.
 */
class ResultPageA : BaseActivity2() {

    override fun getLayoutId(): Int = R.layout.activity_speedup

    override fun initView(savedInstanceState: Bundle?) {
        // rl_waste is both the title bar fitted below the status bar and the back control.
        TitleBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_waste))
        TitleBarHelper.setDarkStatusBar(this, false)
        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_waste)) { finish() }

        ObjectAnimator.ofInt(findViewById<ProgressBar>(R.id.pb_progress), "progress", 0, 100).setDuration(4000).start()
        findViewById<CountUpTextView>(R.id.tv_speedup).setDuration(4000)
        findViewById<CountUpTextView>(R.id.tv_speedup).setNumberString("0", "100")
        findViewById<CountUpTextView>(R.id.tv_speedup).setPostfixString("%")
        findViewById<CountUpTextView>(R.id.tv_speedup).setOnEndLisenter {
            performAction {
                // The extras carry status 2 and randomInt(10, 40) converted to text; the finish
                // that follows keeps Back from returning here.
                startActivity<ResultActivity>("from_statu" to 2, "number" to randomInt(10, 40).toString())
                finish()
            }
        }
    }
}
