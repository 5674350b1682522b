/*
 * Shows a risk screen whose message is fixed text, with a back icon and a confirm button. Tapping
 * confirm runs startLoading through performAction, which reveals a loading overlay with a
 * three-second count-up. When the count ends, the screen opens ResultActivity and closes itself.
 * loadAd hands the fl_g_a container to prepareGroup.
 */
package com.calrolix.ulpkdb.cleanup

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.airbnb.lottie.LottieAnimationView
import com.mh.wifi.stdwf.R
import com.drarano.text.CountUpTextView
import com.calrolix.ulpkdb.base.BaseActivity2

import app.util.ext.performAction
import app.util.ext.prepareGroup
import app.common.util.TitleBarHelper
import app.common.util.ClickHelper
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.internals.AnkoInternals

class RiskDetectActivity : BaseActivity2() {
    override fun getLayoutId(): Int {
        return R.layout.activity_risk_detect
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_com_title))
        TitleBarHelper.setDarkStatusBar(this, false)
        findViewById<TextView>(R.id.tv_common_title).text = "防破解"
        findViewById<RelativeLayout>(R.id.layout_fcw).backgroundColor =
            Color.parseColor("#063D77")
        // The risk count is literal text in the HTML markup, and only the "4项" span is colored;
        // nothing in this class computes it.
        findViewById<TextView>(R.id.tv_text).text = Html.fromHtml("检测到<font color='#FFF385'>4项</font>风险")
        ClickHelper.setOnClick(findViewById<ImageView>(R.id.iv_com_back), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickHelper.setOnClick(findViewById<AppCompatTextView>(R.id.tv_commit), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                // The only caller passes true, so the end listener opens the result page directly
                // instead of wrapping it in another performAction.
                performAction {
                    startLoading(true)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * This override calls finish() without super, so the back icon and the system back key both
     * just close this screen.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun loadAd() {
        prepareGroup(
            findViewById<FrameLayout>(R.id.fl_g_a)
        )
    }

    // Shows the loading overlay counting from 0 to 100 % and opens the result page when it ends.
    private fun startLoading(isRestartFlow: Boolean) {
        findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lav_fcw_loading).visibility = View.VISIBLE
        // The duration is in milliseconds, so the count from 0 to 100 takes about three seconds.
        findViewById<CountUpTextView>(R.id.tv_loading).setDuration(3000)
        findViewById<CountUpTextView>(R.id.tv_loading).setNumberString("0", "100")
        findViewById<CountUpTextView>(R.id.tv_loading).setPostfixString("%")
        findViewById<CountUpTextView>(R.id.tv_loading).setOnEndLisenter {
            // When false, opening the result page waits on performAction; when true, it opens at
            // once.
            if (isRestartFlow) {
                openResultPage()
            } else {
                performAction {
                    openResultPage()
                }
            }
        }
    }

    /**
     * Passes "from_statu" = 10 as an extra, then calls finish() so going back from the result does
     * not return here.
     */
    private fun openResultPage() {
        AnkoInternals.internalStartActivity(
            this@RiskDetectActivity, ResultActivity::class.java,
            arrayOf<Pair<String, Any?>>("from_statu" to 10)
        )
        finish()
    }
}
