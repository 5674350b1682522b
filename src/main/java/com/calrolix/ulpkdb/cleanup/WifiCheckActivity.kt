/*
 * Shows a device count read from PushPreferences.generation, and after the commit button is tapped
 * it runs a three-second loading counter and then opens ResultActivity. The count is copied into
 * deviceCount in initView and passed on as the deviceNum extra. generation is reset to 0 as the
 * screen leaves, so a later visit shows 0 unless it is set again.
 */
package com.calrolix.ulpkdb.cleanup

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.mh.wifi.stdwf.R
import com.drarano.text.CountUpTextView
import com.calrolix.ulpkdb.base.BaseActivity2
import app.push.prefs.PushPreferences
import app.util.ext.performAction
import app.util.ext.prepareGroup
import app.common.util.ClickHelper
import app.common.util.PetAdapter
import app.common.util.StringUtils
import app.common.util.TitleBarHelper

class WifiCheckActivity : BaseActivity2() {

    /**
     * Read once in initView, so it keeps the value from before generation is reset to 0.
     */
    private var deviceCount = 0

    override fun getLayoutId(): Int = R.layout.activity_wifi_check

    override fun loadAd() {
        val adContainer = findViewById<FrameLayout>(R.id.fl_g_a)
        prepareGroup(adContainer)
    }

    override fun initView(savedInstanceState: Bundle?) {
        PetAdapter.put("isFirst", true)
        PetAdapter.put("isGuide", true)

        // 设置标题栏
        TitleBarHelper.fitTitleBar(this, findViewById(R.id.rl_com_title))
        TitleBarHelper.setDarkStatusBar(this, false)
        findViewById<TextView>(R.id.tv_common_title).setText("防蹭网检测")

        // 获取设备数量
        PetAdapter.getString("fcwjcHand")
        deviceCount = PushPreferences.getInstance().generation

        // 显示设备数量 - 使用 Html.fromHtml 处理颜色标签
        findViewById<TextView>(R.id.tv_text).text =
            Html.fromHtml("当前存在<font color='#FFFFFF'>${deviceCount}个</font>蹭网设备")

        // 设置点击监听
        ClickHelper.setOnClick(findViewById(R.id.iv_com_back), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                finish()
            }
        })

        ClickHelper.setOnClick(findViewById(R.id.tv_commit), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                // The timestamp is saved and the loading view shown only from inside the performAction
                // block.
                performAction {
                    PetAdapter
                        .put("fcwjcHand", StringUtils.currentDate())
                    showLoadingView(true)
                }
            }
        })
    }

    /**
     * The overlay and animation are shown, then the text counts from 0 to 100% over 3000 ms; the
     * end listener is what moves on, so navigation waits for the counter to finish.
     */
    private fun showLoadingView(isSuccess: Boolean) {
        findViewById<RelativeLayout>(R.id.rl_loading).visibility = android.view.View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lav_fcw_loading).visibility = android.view.View.VISIBLE
        findViewById<CountUpTextView>(R.id.tv_loading).setDuration(3000)
        findViewById<CountUpTextView>(R.id.tv_loading).setNumberString("0", "100")
        findViewById<CountUpTextView>(R.id.tv_loading).setPostfixString("%")
        findViewById<CountUpTextView>(R.id.tv_loading).setOnEndLisenter { openResultAndFinish() }
    }

    private fun openResultAndFinish() {
        // Reset before startActivity; deviceCount still holds the earlier value, so ResultActivity
        // gets it as deviceNum, along with from_statu 9.
        PushPreferences.getInstance().generation = 0
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("from_statu", 9)
        intent.putExtra("deviceNum", deviceCount)
        startActivity(intent)
        finish()
    }


}
