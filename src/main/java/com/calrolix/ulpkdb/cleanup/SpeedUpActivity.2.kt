package com.calrolix.ulpkdb.cleanup

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import appcore.ad.ext.runAfterAd
import appcore.ad.ext.showBannerAd
import appcore.util.ext.ClickHelper
import appcore.util.ext.PetAdapter
import appcore.util.ext.TitleBarHelper
import com.cleaner.app.base.BaseActivity2
import com.drarano.text.CountUpTextView
import com.mh.wifi.stdwf.R
import fu41au417u3beOtr.du401vau317cju25bbu317d.du401vau317cju25bbu317d.u41bu418bu4240u3183fqtu255.du401vau317cju25bbu317d
import hu3184keu3189q.du401vau317cju25bbu317d.bu317eu3183jqu3186.dqtu255jju25bu4240_2
import java.math.BigDecimal
import kotlin.random.Random

class SpeedUpActivity : BaseActivity2() {

    private var cancelAction : dqtu255jju25bu4240_2? = null
    private var animator: ValueAnimator? = null
    private var backEnabled = false

    override fun getLayoutId(): Int = 2131427359

    override fun loadAd() {
        showBannerAd(
            this,
            findViewById<FrameLayout>(R.id.fl_g_a)
        )
    }

    private var pendingFinish = true

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_waste))
        TitleBarHelper.setDarkStatusBar(this, false)

        intent.getBooleanExtra("ifFromGuidePage", false)

        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_waste), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                onBackPressed()
            }
        })

        Random.nextInt(9)

        findViewById<CountUpTextView>(R.id.tv_speedup).`setDuration`(4000)
        findViewById<CountUpTextView>(R.id.tv_speedup).setNumberString("0", "100")
        findViewById<CountUpTextView>(R.id.tv_speedup).`setPostfixString`("%")

        startProgressAnimation()
    }

    fun startProgressAnimation() {
        animator = ValueAnimator.ofObject(
            BigDecimalEvaluator(),
            BigDecimal(0),
            BigDecimal(100)
        )
        animator?.duration = 4000
        animator?.interpolator = AccelerateDecelerateInterpolator()
        animator?.addUpdateListener { onProgressUpdate(it) }
        animator?.start()
    }

    private fun onProgressUpdate(animation: ValueAnimator) {
        val bd = animation.animatedValue as BigDecimal
        val text = bd.setScale(0, BigDecimal.ROUND_HALF_UP).toInt().toString()
        findViewById<ProgressBar>(R.id.pb_progress).progress = text.toInt()

        if (findViewById<ProgressBar>(R.id.pb_progress).progress >= 100 && pendingFinish) {
            pendingFinish = false
            navigateToResult()
        }
    }

    fun navigateToResult() {
        runAfterAd(this) {
            du401vau317cju25bbu317d.`crsckʰen`(
                this,
                ResultActivity::class.java,
                arrayOf(
                    "from_statu" to 1
                )
            )
            backEnabled = false
            finish()
        }
    }

    override fun onBackPressed() {
        if (backEnabled)
            return
        animator?.cancel()
        cancelAction?.`ㅽjɛkʰuv`()
        finish()
    }

    override fun onPause() {
        super.onPause()
        PetAdapter.put("isFirst", true)
        PetAdapter.put("isFirst1", true)
    }

    // Interpolates linearly between two BigDecimal values.
    class BigDecimalEvaluator : TypeEvaluator<Any> {
        override fun evaluate(fraction: Float, startValue: Any?, endValue: Any?): Any {
            val start = startValue as BigDecimal?
            val end = endValue as BigDecimal?
            return end!!.subtract(start).multiply(BigDecimal(fraction.toDouble())).add(start)
        }
    }
}
