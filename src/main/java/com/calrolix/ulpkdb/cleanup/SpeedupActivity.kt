/*
 * Two screens each run a four-second animation that moves a ProgressBar from 0 to 100,
 * interpolated as BigDecimal by a nested evaluator, while a CountUpTextView counts the same range
 * over the same time. SpeedupActivity leaves on a separate RxJava timer of four one-second ticks
 * that opens WifiCheckActivity, independent of the animation. SpeedUpActivity instead watches its
 * animation's updates and opens ResultActivity the first time the progress reaches 100, with a
 * flag so this happens once. SpeedupActivity stops its animator and timer in onDestroy, and
 * SpeedUpActivity stops its animator on back press.
 */
package com.calrolix.ulpkdb.cleanup

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.mh.wifi.stdwf.R
import com.drarano.text.CountUpTextView
import com.calrolix.ulpkdb.base.BaseActivity2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import app.util.ext.performAction
import app.util.ext.prepareGroup
import app.common.util.ClickHelper
import app.common.util.PetAdapter
import app.common.util.TitleBarHelper
import org.jetbrains.anko.internals.AnkoInternals

class SpeedupActivity : BaseActivity2() {

    /**
     * Held so onDestroy can dispose it; otherwise doOnComplete could start WifiCheckActivity after
     * this screen is destroyed.
     */
    private var disposable: Disposable? = null
    private var animator: ValueAnimator? = null

    override fun getLayoutId(): Int = R.layout.activity_speedup

    override fun loadAd() {
        val adContainer = findViewById<FrameLayout>(R.id.fl_g_a)
        prepareGroup(adContainer)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both keys are set to true as soon as the screen opens; SpeedUpActivity writes the same
        // two keys in onPause.
        PetAdapter.put("isFirst", true)
        PetAdapter.put("isFirst1", true)

        // 标题栏设置
        TitleBarHelper.fitTitleBar(this, findViewById(R.id.rl_waste))
        TitleBarHelper.setDarkStatusBar(this, false)

        // 点击监听
        ClickHelper.setOnClick(findViewById(R.id.rl_waste), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                finish()
            }
        })

        Random.nextInt(9)

        // 动画设置
        val tvSpeedup = findViewById<CountUpTextView>(R.id.tv_speedup)
        // 4000 ms matches the animator and the four timer ticks, so the text, the bar and
        // navigation all end at about the same moment.
        tvSpeedup.setDuration(4000)
        tvSpeedup.setNumberString("0", "100")

        startProgressAnimation()
        startCountdownTimer()
    }

    private fun startProgressAnimation() {
        // ofObject with the BigDecimal evaluator gives start + (end - start) * fraction on each
        // frame, e.g. fraction 0.5 gives 50.
        animator = ValueAnimator.ofObject(BigDecimalEvaluator(), BigDecimal(0), BigDecimal(100)).apply {
            duration = 4000
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as BigDecimal
                // Rounds half up to a whole percent: 49.5 becomes 50 and 49.4 becomes 49.
                val intValue = value.setScale(0, BigDecimal.ROUND_HALF_UP).toInt()
                findViewById<ProgressBar>(R.id.pb_progress).progress = intValue
            }
        }
        animator?.start()
    }

    private fun startCountdownTimer() {
        // intervalRange(0, 4, 1, 1, SECONDS) emits four values at 1, 2, 3 and 4 seconds and then
        // completes, so navigation comes about 4 s in; observeOn moves completion to the main
        // thread, where the activity is started.
        disposable = Observable
            .intervalRange(0, 4, 1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { }
            .doOnComplete { navigateToNext() }
            .subscribe()
    }

    /**
     * Finishing after the start removes this screen from the back stack, so back from
     * WifiCheckActivity does not return here.
     */
    private fun navigateToNext() {
        AnkoInternals
            .internalStartActivity(this, WifiCheckActivity::class.java, arrayOf<Pair<String, Any?>>())
        finish()
    }

    /**
     * Values are interpolated linearly; fraction becomes BigDecimal(double), so it carries the
     * float's full binary expansion, and the listener's rounding reduces it to an int.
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
        // Cancelling the animator stops further update callbacks from reaching the ProgressBar of
        // a destroyed activity.
        animator?.cancel()
        disposable?.dispose()
    }


}

class SpeedUpActivity : BaseActivity2() {

    /**
     * Disposed on back press together with the animator.
     */
    private var cancelAction : Disposable? = null
    private var animator: ValueAnimator? = null
    /**
     * While true, onBackPressed returns without doing anything; navigateToResult sets it to false
     * before finishing.
     */
    private var backEnabled = false

    override fun getLayoutId(): Int = R.layout.activity_speed_up

    override fun loadAd() {
        prepareGroup(
            findViewById<FrameLayout>(R.id.fl_g_a)
        )
    }

    /**
     * Lets navigateToResult run only once, since more than one frame can report a progress of 100.
     */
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

        // 4000 ms matches the animator, so the percentage text and the bar reach 100 together; the
        // postfix adds a percent sign.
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
        val progress = bd.setScale(0, BigDecimal.ROUND_HALF_UP).toInt()
        findViewById<ProgressBar>(R.id.pb_progress).progress = progress

        // Navigation is driven by the animation itself: the value 99.5 already rounds to 100, and
        // the flag is cleared before the call so later frames skip it.
        if (findViewById<ProgressBar>(R.id.pb_progress).progress >= 100 && pendingFinish) {
            pendingFinish = false
            navigateToResult()
        }
    }

    fun navigateToResult() {
        // The start and the finish run only when performAction invokes this block.
        performAction {
            AnkoInternals.internalStartActivity(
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
        // Cancelling first keeps the update listener from reaching 100 later and opening
        // ResultActivity from a closed screen.
        animator?.cancel()
        cancelAction?.dispose()
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Rewritten on every pause, including when ResultActivity is opened.
        PetAdapter.put("isFirst", true)
        PetAdapter.put("isFirst1", true)
    }

    // Interpolates linearly between two BigDecimal values.
    class BigDecimalEvaluator : TypeEvaluator<Any> {
        /**
         * The fraction arrives already shaped by AccelerateDecelerateInterpolator: at 25% of the
         * time it is about 0.146, giving about 14.6, which rounds to 15.
         */
        override fun evaluate(fraction: Float, startValue: Any?, endValue: Any?): Any {
            val start = startValue as BigDecimal?
            val end = endValue as BigDecimal?
            return end!!.subtract(start).multiply(BigDecimal(fraction.toDouble())).add(start)
        }
    }
}
