package com.calrolix.ulpkdb.cleanup

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.common.util.ClickHelper
import app.common.util.TitleBarHelper
import app.util.ext.performAction
import app.util.ext.prepareGroup
import app.util.ext.randomInt
import com.airbnb.lottie.LottieAnimationView
import com.calrolix.ulpkdb.base.BaseActivity2
import com.drarano.text.CountUpTextView
import com.mh.wifi.stdwf.R
import org.jetbrains.anko.internals.AnkoInternals

class CountdownActivity : BaseActivity2() {

    private var countDownTimer: CountDownTimer? = null
    private val progressPercent = randomInt(11, 39)
    private val junkSizeMb = randomInt(800, 1500)

    override fun getLayoutId(): Int = R.layout.activity_countdown

    override fun loadAd() {
        prepareGroup(
            findViewById<FrameLayout>(R.id.fl_g_a)
        )
        startCountdown(1)
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_com_title))
        TitleBarHelper.setDarkStatusBar(this, false)

        intent.getBooleanExtra("ifFromGuidePage", false)

        findViewById<TextView>(R.id.tv_llxh).text = "${junkSizeMb}MB（严重超标）"
        findViewById<TextView>(R.id.tv_zq).text = "${progressPercent}%"

        ClickHelper.setOnClick(findViewById<ImageView>(R.id.iv_com_back), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                finish()
            }
        })

        ClickHelper.setOnClick(findViewById<AppCompatTextView>(R.id.tv_commit), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                countDownTimer?.cancel()
                performAction { showLoading(true) }
            }
        })
    }

    fun startCountdown(seconds: Int) {
        countDownTimer = object : CountDownTimer(6000, 1_000) {
            override fun onFinish() {
                showLoading(false)
            }

            override fun onTick(millisUntilFinished: Long) {
                val remaining = millisUntilFinished.div(1000).toInt()
                if (remaining == 0)
                    return
                findViewById<AppCompatTextView>(R.id.tv_commit).text = "立即优化 (${remaining}S)"
            }
        }.start()
    }

    fun showLoading(directResult: Boolean = false) {
        findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lav_fcw_loading).visibility = View.VISIBLE

        findViewById<CountUpTextView>(R.id.tv_loading).`setDuration`(3000)
        findViewById<CountUpTextView>(R.id.tv_loading).setNumberString("0", "100")
        findViewById<CountUpTextView>(R.id.tv_loading).`setPostfixString`("%")
        findViewById<CountUpTextView>(R.id.tv_loading).`setOnEndLisenter` {
            if (directResult) {
                goToResult()
            } else {
                performAction {
                    goToResult()
                }
            }
        }
    }

    fun goToResult() {
        if (isFinishing) return
        AnkoInternals.internalStartActivity(
            this, ResultActivity::class.java,
            arrayOf(
                "from_statu" to 1
            )
        )
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }
}
