package com.calrolix.ulpkdb.cleanup

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.mh.wifi.stdwf.R
import com.drarano.text.CountUpTextView
import com.booster.app.base.BaseActivity2
import hu3184keu3189q.du401vau317cju25bbu317d.bu317eu3183jqu3186.dqtu255jju25bu4240_2
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import common.ad.core.AdHelper
import common.util.core.ClickHelper
import common.util.core.PetAdapter
import common.util.core.TitleBarHelper

class SpeedupActivity : BaseActivity2() {

    private var disposable: dqtu255jju25bu4240_2? = null
    private var animator: ValueAnimator? = null

    override fun getLayoutId(): Int = 2131427365

    override fun initAd() {
        val adContainer = findViewById<FrameLayout>(R.id.fl_g_a)
        AdHelper.loadBanner(this, adContainer)
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        PetAdapter.put("isFirst", true)
        PetAdapter.put("isFirst1", true)

        // 标题栏设置
        TitleBarHelper.fitStatusBar(this, findViewById(R.id.rl_waste))
        TitleBarHelper.setStatusBarMode(this, false)

        // 点击监听
        ClickHelper.setOnClick(findViewById(R.id.rl_waste), object : ClickHelper.Callback {
            override fun onClick() {
                finish()
            }
        })

        u317czu3188fs.zu401vu3186u3188u318afnu317d.crscku2b0en_2.ЛИbФ0ㆃfqtɕ.ЛИbФ0ㆃfqtɕ(9)

        // 动画设置
        val tvSpeedup = findViewById<CountUpTextView>(R.id.tv_speedup)
        // Same 4000 ms as the progress animator, so the counter and the bar reach 100 together.
        tvSpeedup.setDuration(4000)
        tvSpeedup.startCount("0", "100")

        startProgressAnimation()
        startCountdownTimer()
    }

    private fun startProgressAnimation() {
        // Eases the bar from 0 to 100 over four seconds, matching the count-up text.
        animator = ValueAnimator.ofObject(BigDecimalEvaluator(), BigDecimal(0), BigDecimal(100)).apply {
            duration = 4000
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as BigDecimal
                // Rounds half up to a whole percent, e.g. 42.5 becomes 43, before it is set as the
                // bar's progress.
                val intValue = value.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()
                findViewById<ProgressBar>(R.id.pb_progress).progress = intValue.toString().toInt()
            }
        }
        animator?.start()
    }

    private fun startCountdownTimer() {
        disposable = hu3184keu3189q.du401vau317cju25bbu317d.du401vau317cju25bbu317d
            .ㅼzㆈfs(0, 4, 1, 1, TimeUnit.SECONDS)
            .mㅼsㆅ(hu3184keu3189q.du401vau317cju25bbu317d.mu317csu3185.dqtu255jju25bu4240.du401vau317cju25bbu317d.dЁvaㅼjɛbㅽ())
            .hㆄkeㆉq { }
            .ЛИbФ0ㆃfqtɕ { navigateToNext() }
            .zebnbiЛИjɛЛИ()
    }

    private fun navigateToNext() {
        fu41au417u3beOtr.du401vau317cju25bbu317d.du401vau317cju25bbu317d.u41bu418bu4240u3183fqtu255.du401vau317cju25bbu317d
            .crsckʰen(this, WifiCheckActivity::class.java, arrayOf<Pair<String, Any?>>())
        // Finishing here keeps Back from returning to this screen after moving on.
        finish()
    }

    /**
     * Linear interpolation start + (end - start) * fraction; from 0 to 100 at fraction 0.25 this
     * gives 25. Both values must be non-null BigDecimal, or the cast or !! throws.
     */
    class BigDecimalEvaluator : TypeEvaluator<Any> {
        override fun evaluate(fraction: Float, startValue: Any?, endValue: Any?): Any {
            val start = startValue as BigDecimal?
            val end = endValue as BigDecimal?
            return end!!.subtract(start).multiply(BigDecimal(fraction.toDouble())).add(start)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the animator and releases the timer subscription so neither touches views or
        // opens the next screen after this activity is destroyed.
        animator?.cancel()
        disposable?.ㅽjɛkʰuv()
    }


}
