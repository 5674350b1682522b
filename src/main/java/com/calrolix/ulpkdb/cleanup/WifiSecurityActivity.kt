/*
 * Shows a timed scanning screen that ends by opening another screen. initView styles the page when
 * funType is 2, then starts two independent timers. A 3000 ms ValueAnimator moves the progress bar
 * from 0 to 100 through BigDecimal values. An RxJava interval emits three ticks one second apart,
 * and on completion goToNextPage starts the next activity and finishes this one. Back cancels both
 * timers before finishing, so neither can navigate after the user leaves.
 */
package com.calrolix.ulpkdb.cleanup

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.mh.wifi.stdwf.R
import com.drarano.text.CountUpTextView
import com.calrolix.ulpkdb.base.BaseActivity2
import com.umeng.analytics.MobclickAgent

import app.util.ext.performAction
import app.common.util.ClickHelper
import app.common.util.PetAdapter
import app.common.util.TitleBarHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.math.BigDecimal
import java.util.concurrent.TimeUnit

import kotlin.random.Random

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.startActivity

class WifiSecurityActivity : BaseActivity2() {
    override fun getLayoutId(): Int = R.layout.activity_wifi_security

    /**
     * Kept so onBackPressed can dispose the countdown and stop its completion from launching the
     * next screen.
     */
    private var timerDisposable: Disposable? = null

    private var exiting = false

    var fromGuidePage = false
    private var funType: Int = 2

    override fun initView(savedInstanceState: Bundle?) {
        PetAdapter.put("isFirst", true)
        PetAdapter.put("isGuide", true)
        TitleBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_waste))
        TitleBarHelper.setDarkStatusBar(this, false)

        // Defaults to 2 when the extra is missing, so the WiFi styling and the RiskDetectActivity
        // path are the default.
        funType = intent.getIntExtra("fun_type", 2)
        fromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)
        if (funType == 2) {
            findViewById<TextView>(R.id.tv_title).text = "WiFi防破解"
            findViewById<LottieAnimationView>(R.id.lv_fpj).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tip).text = "WiFi安全检测中…"
            findViewById<LinearLayout>(R.id.layout_bg).backgroundColor = Color.parseColor("#063D77")
            MobclickAgent.onEvent(this, "sjjw_course")
        }

        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_waste), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                this@WifiSecurityActivity.onBackPressed()
            }
        })
        Random.nextInt(9)

        findViewById<CountUpTextView>(R.id.tv_speedup).setDuration(4000)
        // The text counts to 100 over a duration of 4000, while the bar animates for 3000 ms and
        // the countdown completes after about 3 s.
        findViewById<CountUpTextView>(R.id.tv_speedup).setNumberString("0", "100")
        findViewById<CountUpTextView>(R.id.tv_speedup).setPostfixString("%")
        startProgressAnimation()
        startCountdown()
    }

    private var progressAnimator: ValueAnimator? = null

    /**
     * Interpolates linearly as start + (end - start) * fraction. For example, start 0, end 100 and
     * fraction 0.25 give 25. Both values must be non-null BigDecimal instances.
     */
    class DecimalEvaluator : TypeEvaluator<Any> {
        override fun evaluate(fraction: Float, startValue: Any?, endValue: Any?): Any {
            val start = startValue as BigDecimal?
            val end = endValue as BigDecimal?

            val result = end!!.subtract(start)
            return result.multiply(BigDecimal(fraction.toDouble())).add(start)

        }
    }

    fun startProgressAnimation() {
        progressAnimator = ValueAnimator.ofObject(
            DecimalEvaluator(),
            BigDecimal(0),
            BigDecimal(100)
        )
        progressAnimator?.duration = 3000
        // The interpolator reshapes the fraction before DecimalEvaluator sees it, so the bar moves
        // slowly at both ends and fastest mid-way.
        progressAnimator?.interpolator = AccelerateDecelerateInterpolator()
        progressAnimator?.addUpdateListener { animator ->
            updateProgress(animator)
        }
        progressAnimator?.start()
    }

    private fun updateProgress(animator: ValueAnimator) {
        val value = animator.animatedValue as BigDecimal
        val cleanedPercentage = value.setScale(0, BigDecimal.ROUND_HALF_UP).toInt()

        findViewById<ProgressBar>(R.id.pb_progress).progress = cleanedPercentage
    }

    fun startCountdown() {
        // With an initial delay of 1 and a period of 1, ticks 0, 1 and 2 arrive at about 1 s, 2 s
        // and 3 s, and then onComplete fires.
        timerDisposable = Observable.intervalRange(0, 3, 1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { ignoreTick(it) }
            .doOnComplete { onCountdownFinished() }
            .subscribe()
    }

    private fun ignoreTick(@Suppress("UNUSED_PARAMETER") t: Long) {
        // 不处理每秒数据
    }

    private fun onCountdownFinished() {
        goToNextPage()
    }

    fun goToNextPage() {
        // Only the else branch passes fromStatus, and there it is still 1. The value 10 is
        // assigned only on the funType 2 path, which never sends it.
        var fromStatus = 1
        if (funType == 2) {
            performAction {
                fromStatus = 10
                startActivity<RiskDetectActivity>()
                finish()
            }
        } else {
            performAction {
                startActivity<ResultActivity>(
                    "from_statu" to fromStatus,
                    "ifFromGuidePage" to fromGuidePage

                )
                exiting = false
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Back does anything only while exiting is false. Cancelling both timers first keeps the
        // completion callback from starting another activity after finish.
        if (!exiting) {
            progressAnimator?.cancel()
            timerDisposable?.dispose()
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
    }
}
