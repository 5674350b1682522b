/*
 * Shows the result screen that follows one of several tool flows, using the integer extra
 * "from_statu" (default 1) to pick a title, header image, two lines of text and which shortcut
 * icons become visible. Several figures on screen are drawn from randomInt or Random within fixed
 * ranges, while status 2 shows the "number" extra as given. Some branches read and write
 * timestamps in PetAdapter, comparing them with a 30-minute window. Every view is fetched through
 * findCachedView. The four shortcut icons are then wired to open another activity and finish this
 * one, and the banner container is handed to prepareGroup.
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
import androidx.appcompat.widget.LinearLayoutCompat
import com.mh.wifi.stdwf.R
import com.widget.span.SpanBuilder
import com.calrolix.ulpkdb.base.BaseActivity2
import app.util.ext.performAction
import app.util.ext.prepareGroup
import app.util.ext.randomInt
import app.common.util.ClickHelper
import app.common.util.PetAdapter
import app.common.util.TitleBarHelper
import java.util.Date
import kotlin.random.Random
import org.jetbrains.anko.startActivity

/**
 * All content is set up in initView from the launching intent; initData does nothing.
 */
class ResultActivity : BaseActivity2()
{
    /**
     * Keyed by view id and filled only by findCachedView; nothing in this class removes entries,
     * so looked-up views stay referenced for the activity's lifetime.
     */
    @JvmField
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    // Looks a view up once and keeps it; views that are not found are not cached
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // The cast is unchecked because T is erased, so asking for the wrong view type fails at
        // the call site rather than here.
        return view as T?
    }

    override fun getLayoutId(): Int = R.layout.activity_result_page

    /**
     * Resolved through the cache on each access; initView forces it non-null because fitTitleBar
     * needs the title bar.
     */
    private val rlTitle: RelativeLayout?
    get() = findCachedView<RelativeLayout>(R.id.rl_com_title)

    /**
     * The clicked view is accepted only to match the listener lambda; the screen is simply closed.
     */
    private fun handleBackClick(view: View) = finish()

    override fun initView(savedInstanceState: Bundle?) {

        TitleBarHelper.fitTitleBar(this, rlTitle!!)
        TitleBarHelper.setDarkStatusBar(this, false)
        // A launch without the extra behaves as status 1.
        val status = intent.getIntExtra("from_statu", 1)
        // Status 5 only marks the first-run flags and shows no specific result
        if (status == 5) {
            PetAdapter.put("isFirst", true)
            PetAdapter.put("isFirst1", true)
        }
        // The guide timestamps are refreshed at most once every 30 minutes
        when (status) {
            // Statuses with no branch, such as 5, leave the title, image and texts as the layout
            // defines them.
            1 -> {
                findCachedView<TextView>(R.id.tv_common_title)!!.text = "流量检测完成"
                findCachedView<ImageView>(R.id.iv_style)!!.setImageResource(R.drawable.img_top_green)
                // A stamp 10 minutes old is inside the window and shows the fixed monitoring text
                // without touching storage; a stamp 40 minutes old, or none stored, shows a
                // randomInt(100, 300) MB line and restarts the window.
                if (Date().time - PetAdapter.getLong("guide_lljc_time") < 30 * 60 * 1000) {
                    findCachedView<TextView>(R.id.tv_text)!!.text = "流量监控已开启"
                    findCachedView<TextView>(R.id.tv_text1)!!.text = "实时检测异常流量消耗"
                } else {
                    findCachedView<TextView>(R.id.tv_text)!!.text =
                        Html.fromHtml("可节省<font color='#FFF385'><big>" + randomInt(
                            100,
                            300
                        ) + "MB</big></font>流量")
                    findCachedView<TextView>(R.id.tv_text1)!!.text = "实时检测异常流量消耗"
                    PetAdapter.put("guide_lljc_time", System.currentTimeMillis())
                }

                // Branches 1, 2, 9 and 10 each reveal two shortcut icons; statuses 7, 8 and 14
                // reveal none.
                findCachedView<ImageView>(R.id.tv_wljs)!!.visibility = View.VISIBLE
                findCachedView<ImageView>(R.id.iv_fbj)!!.visibility = View.VISIBLE

            }

            2 -> {

                val number = intent.getStringExtra("number")
                findCachedView<TextView>(R.id.tv_common_title)!!.text = "网络加速完成"
                findCachedView<ImageView>(R.id.iv_style)!!.setImageResource(R.drawable.img_top_green)
                // The extra is concatenated into HTML unchanged, so its text appears exactly as
                // the caller passed it.
                findCachedView<TextView>(R.id.tv_text)!!.text = Html.fromHtml(
                    "网络速度已提升<font color='#FFF385'><big>" + number + "%</big></font>"
                )
                findCachedView<TextView>(R.id.tv_text1)!!.text =
                    Html.fromHtml("已完成<font color='#FFF385'><big>" + randomInt(
                        2,
                        9
                    ) + "项</big></font>网络加速")
                // Here the stamp only refreshes storage; unlike status 1, the text shown does not
                // depend on it.
                if (Date().time - PetAdapter.getLong("guide_wljs_time") >= 30 * 60 * 1000) {
                    PetAdapter.put("guide_wljs_time", System.currentTimeMillis())
                }
                findCachedView<ImageView>(R.id.iv_fbj)!!.visibility = View.VISIBLE
                findCachedView<ImageView>(R.id.iv_fcw)!!.visibility = View.VISIBLE
            }

            7 -> {

                findCachedView<TextView>(R.id.tv_common_title)!!.text = "信号增强"
                findCachedView<ImageView>(R.id.iv_style)!!.setImageResource(R.drawable.img_top_green)
                findCachedView<TextView>(R.id.tv_text)!!.text = "信号增强已开启"
                findCachedView<TextView>(R.id.tv_text1)!!.text = "刷视频玩游戏更畅快"
                if (Date().time - PetAdapter.getLong("guide_zqxh_time") >= 30 * 60 * 1000) {
                    PetAdapter.put("guide_zqxh_time", System.currentTimeMillis())
                }

            }

            8 -> {

                findCachedView<TextView>(R.id.tv_common_title)!!.text = "WiFi保镖"
                // Status 8 uses its own header image and writes no timestamp.
                findCachedView<ImageView>(R.id.iv_style)!!.setImageResource(R.drawable.img_top_green2)
                findCachedView<TextView>(R.id.tv_text)!!.text = "优化成功"
                findCachedView<TextView>(R.id.tv_text1)!!.text =
                    "已开启WiFi保镖模式"

            }

            9 -> {
                intent.getIntExtra("deviceNum", 0)
                findCachedView<TextView>(R.id.tv_common_title)!!.text = "防蹭网检测"
                findCachedView<ImageView>(R.id.iv_style)!!.setImageResource(R.drawable.img_top_orange)
                findCachedView<TextView>(R.id.tv_text)!!.text =
                    "处理成功"
                // The device count shown comes from randomInt(2, 15) on every visit.
                findCachedView<TextView>(R.id.tv_text1)!!.text =
                    Html.fromHtml(
                        "已成功清理<font color='#FFF385'><big>" + randomInt(
                            2,
                            15
                        ) + "台</big></font>可疑设备"
                    )
                findCachedView<ImageView>(R.id.iv_lljc)!!.visibility = View.VISIBLE
                findCachedView<ImageView>(R.id.tv_wljs)!!.visibility = View.VISIBLE
            }

            10 -> {
                findCachedView<TextView>(R.id.tv_common_title)!!.text = "WiFi防破解完成"
                // Statuses 9 and 10 share the orange header image.
                findCachedView<ImageView>(R.id.iv_style)!!.setImageResource(R.drawable.img_top_orange)
                findCachedView<TextView>(R.id.tv_text)!!.text = "WiFi安全风险已清除"
                findCachedView<TextView>(R.id.tv_text1)!!.text = "已进入安全保护模式…"
                findCachedView<ImageView>(R.id.iv_fcw)!!.visibility = View.VISIBLE
                findCachedView<ImageView>(R.id.iv_lljc)!!.visibility = View.VISIBLE


            }
            14 -> {
                findCachedView<TextView>(R.id.tv_common_title)!!.text = "网络耗电完成"

                findCachedView<TextView>(R.id.tv_text)!!.text = "优化成功"
                // The upper bound is exclusive, so this yields 30 to 59; a draw of 45 makes the
                // second span read 45 followed by the minutes unit.
                val range = Random.nextInt(30, 60)
                SpanBuilder.from(findCachedView<TextView>(R.id.tv_text1)!!).append("提升待机时间")
                    .append(range.toString() + "分钟").setForegroundColor(Color.parseColor("#FFF385"))
                    .build()
                findCachedView<ImageView>(R.id.iv_style)!!.setImageResource(R.drawable.img_top_green)
                // Only status 14 recolours ll_finish_all; other branches keep the layout's
                // background.
                findCachedView<LinearLayoutCompat>(R.id.ll_finish_all)!!
                    .setBackgroundColor(Color.parseColor("#25B672"))
                if (Date().time - PetAdapter.getLong("guide_wlhd_time") >= 30 * 60 * 1000) {
                    PetAdapter.put("guide_wlhd_time", System.currentTimeMillis())
                }

            }

        }

        // The back arrow closes only this screen and starts nothing.
        findCachedView<ImageView>(R.id.iv_com_back)!!.setOnClickListener {
            handleBackClick(
                it
            )
        }


        // Listeners are attached to all four icons whatever the status; finish() inside each block
        // closes this screen after the next one is started, so back from there skips the result
        // page.
        ClickHelper.setOnClick(findCachedView<ImageView>(R.id.iv_fcw)!!, object : ClickHelper.OnClickCallback {
            override fun onClick() {
                performAction {
                    startActivity<SpeedupActivity>()
                    finish()
                }
            }
        })
        ClickHelper.setOnClick(findCachedView<ImageView>(R.id.iv_lljc)!!, object : ClickHelper.OnClickCallback {
            override fun onClick() {
                performAction {
                    // This icon opens SpeedUpActivity, which differs in case from SpeedupActivity
                    // opened by iv_fcw above.
                    startActivity<SpeedUpActivity>()
                    finish()
                }
            }
        })
        ClickHelper.setOnClick(findCachedView<ImageView>(R.id.tv_wljs)!!, object : ClickHelper.OnClickCallback {
            override fun onClick() {
                performAction {
                    // tv_wljs is looked up as an ImageView here and above, so the layout must
                    // define it as one.
                    startActivity<ResultPageA>()
                    finish()
                }
            }
        })

        ClickHelper.setOnClick(findCachedView<ImageView>(R.id.iv_fbj)!!, object : ClickHelper.OnClickCallback {
            override fun onClick() {
                performAction {
                    startActivity<WifiSecurityActivity>()
                    finish()
                }
            }
        })

        val bannerContainer = findCachedView<FrameLayout>(R.id.fl_g_a)
        // The container must exist in the layout, since the !! fails before prepareGroup is
        // called.
        prepareGroup(bannerContainer!!)
    }

    /**
     * Left empty because initView does all setup synchronously from the intent.
     */
    override fun initData() {}
}
