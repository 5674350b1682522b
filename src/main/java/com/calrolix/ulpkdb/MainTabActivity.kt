/*
 * Runs a four-tab main screen in which each tab shows one fragment inside the fl_content
 * container. initView stores a first-launch timestamp, removes tab fragments restored into
 * fl_content, adds the first tab's fragment as the default, may show a notice dialog once per
 * version key, and wires the four tab rows to their select methods. Each select method hides every
 * tab fragment created so far, resets all tab visuals, then adds its own fragment on the first
 * visit or shows it again. The four fragment fields and the rows' selected flags are the shared
 * state, and a row's selected flag is what blocks re-selecting the current tab.
 */
package com.calrolix.ulpkdb

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.gyf.immersionbar.ImmersionBar
import com.mh.wifi.stdwf.R
import com.calrolix.ulpkdb.cleanup.SpeedupActivity
import com.calrolix.ulpkdb.base.BaseActivity2
import com.calrolix.ulpkdb.picker.PickerFragment
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.internals.AnkoInternals
import app.bill.ui.StatisticsFragment
import app.ui.dialog.NoticeDialog
import app.wifi.status.WifiStatusFragment
import app.ui.fragment.pet.PetListFragment
import app.common.util.PetAdapter
import app.common.util.StringUtils

class MainTabActivity : BaseActivity2() {
    /**
     * Each tab field stays null until that tab is first created (fragmentOne in initView), and
     * hideFragments skips the null ones.
     */
    var fragmentOne: WifiStatusFragment? = null
    var fragmentTwo: PetListFragment? = null
    var fragmentThree: StatisticsFragment? = null
    var fragmentFour: PickerFragment? = null
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 until the first
     * press.
     */
    var lastBackPressTime: Long = 0

    override fun getLayoutId(): Int = R.layout.activity_main_tab

    override fun loadAd() {}

    private val handler = Handler()

    override fun onBackPressed() {
        // 双击退出应用逻辑
        val currentTime = System.currentTimeMillis()
        // Example: presses at 10000 and 11500 ms are 1500 apart, so the second one finishes; a
        // press 2500 ms later only shows the hint again and restarts the window. Presses exactly
        // 2000 ms apart still finish.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 初始化首次启动时
        if ( PetAdapter.getLong("first_time") == 0L){
            PetAdapter.put("first_time", System.currentTimeMillis() / 1000)
        }
        // A recreated screen drops the tab fragments it got back, so only the tabs added here share
        // fl_content and each is hidden when another is selected.
        if (savedInstanceState != null) {
            // commitNow applies the removal at once, so it is complete before initDefaultTab adds
            // a new fragment to fl_content.
            val restored = supportFragmentManager.beginTransaction()
            supportFragmentManager.fragments.filter { it.id == R.id.fl_content }.forEach { restored.remove(it) }
            restored.commitNow()
        }
        // initDefaultTab dereferences fragmentOne with !!, so it must be set before that call.
        if (fragmentOne == null) {
            fragmentOne = WifiStatusFragment()
        }
        initDefaultTab()

        // 显示警告框
        val key = StringUtils.getVersionKey()
        // The current key is saved before the dialog shows, so the dialog appears once per key
        // value even if it is dismissed without action.
        if ( PetAdapter.getString("showWarnDialog") != key){
            PetAdapter.put("showWarnDialog", key)
            val dialog = NoticeDialog(this)
            dialog.actionListener = object : NoticeDialog.ActionListener {
                override fun onAction() {
                    // The dialog's action opens SpeedupActivity with no extras.
                    AnkoInternals.internalStartActivity(
                        this@MainTabActivity, SpeedupActivity::class.java, arrayOf()
                    )
                }
            }
            dialog.show()
        }

        // Each handler passes this activity as ctx plus the clicked view, which the select methods
        // do not use.
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener { selectTabOne(this, it) }
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener { selectTabTwo(this, it) }
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener { selectTabThree(this, it) }
        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener { selectTabFour(this, it) }
    }

    /**
     * Returns early when the row is already selected, so a repeated tap neither re-adds the
     * fragment nor logs the event again. Hiding everything before showing the target leaves only
     * the target visible once the transaction runs. Tabs one and two use light status bar text
     * (false), tabs three and four use dark text.
     */
    private fun selectTabOne(ctx: MainTabActivity, it: View) {
        if (ctx.findViewById<LinearLayout>(R.id.ll_one).isSelected) return
        val transaction = ctx.supportFragmentManager.beginTransaction()
        ctx.hideFragments(transaction)
        ctx.resetTabs()
        ImmersionBar.with(ctx).statusBarDarkFont(false).init()
        MobclickAgent.onEvent(ctx, "qlzq")
        // In the normal flow initView already created and added fragmentOne, so this branch shows
        // it again; the add path runs only if the field is null.
        if (ctx.fragmentOne == null) {
            ctx.fragmentOne = WifiStatusFragment()
            transaction.add(R.id.fl_content, ctx.fragmentOne!!)
        } else {
            transaction.show(ctx.fragmentOne!!)
        }
        ctx.findViewById<TextView>(R.id.tv_one).setTextColor(ctx.resources.getColor(R.color.tab_text_selected))
        ctx.findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_wifi_selected)
        ctx.findViewById<LinearLayout>(R.id.ll_one).isSelected = true
        // commit runs the transaction later on the main thread, while the view changes above take
        // effect immediately.
        transaction.commit()
    }

    /**
     * Same sequence as selectTabOne, creating PetListFragment on the first visit.
     */
    private fun selectTabTwo(ctx: MainTabActivity, it: View) {
        if (ctx.findViewById<LinearLayout>(R.id.ll_two).isSelected) return
        val transaction = ctx.supportFragmentManager.beginTransaction()
        ctx.hideFragments(transaction)
        ctx.resetTabs()
        ImmersionBar.with(ctx).statusBarDarkFont(false).init()
        MobclickAgent.onEvent(ctx, "qlzq")
        if (ctx.fragmentTwo == null) {
            ctx.fragmentTwo = PetListFragment()
            transaction.add(R.id.fl_content, ctx.fragmentTwo!!)
        } else {
            transaction.show(ctx.fragmentTwo!!)
        }
        ctx.findViewById<TextView>(R.id.tv_two).setTextColor(ctx.resources.getColor(R.color.tab_text_selected))
        ctx.findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_pet_selected)
        ctx.findViewById<LinearLayout>(R.id.ll_two).isSelected = true
        transaction.commit()
    }

    /**
     * Same sequence as selectTabOne with dark status bar text, creating StatisticsFragment on the
     * first visit.
     */
    private fun selectTabThree(ctx: MainTabActivity, it: View) {
        if (ctx.findViewById<LinearLayout>(R.id.ll_three).isSelected) return
        val transaction = ctx.supportFragmentManager.beginTransaction()
        ctx.hideFragments(transaction)
        ctx.resetTabs()
        ImmersionBar.with(ctx).statusBarDarkFont(true).init()
        MobclickAgent.onEvent(ctx, "qlzq")
        if (ctx.fragmentThree == null) {
            ctx.fragmentThree = StatisticsFragment()
            transaction.add(R.id.fl_content, ctx.fragmentThree!!)
        } else {
            transaction.show(ctx.fragmentThree!!)
        }
        ctx.findViewById<TextView>(R.id.tv_three).setTextColor(ctx.resources.getColor(R.color.tab_text_selected))
        ctx.findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.tab_bill_selected)
        ctx.findViewById<LinearLayout>(R.id.ll_three).isSelected = true
        transaction.commit()
    }

    /**
     * Same sequence as selectTabThree, creating PickerFragment on the first visit.
     */
    private fun selectTabFour(ctx: MainTabActivity, it: View) {
        if (ctx.findViewById<LinearLayout>(R.id.ll_four).isSelected) return
        val transaction = ctx.supportFragmentManager.beginTransaction()
        ctx.hideFragments(transaction)
        ctx.resetTabs()
        ImmersionBar.with(ctx).statusBarDarkFont(true).init()
        MobclickAgent.onEvent(ctx, "qlzq")
        if (ctx.fragmentFour == null) {
            ctx.fragmentFour = PickerFragment()
            transaction.add(R.id.fl_content, ctx.fragmentFour!!)
        } else {
            transaction.show(ctx.fragmentFour!!)
        }
        ctx.findViewById<TextView>(R.id.tv_four).setTextColor(ctx.resources.getColor(R.color.tab_text_selected))
        ctx.findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tab_timer_selected)
        ctx.findViewById<LinearLayout>(R.id.ll_four).isSelected = true
        transaction.commit()
    }

    /**
     * Only queues the hides; callers add their show or add to the same transaction, so hiding and
     * showing happen in one commit.
     */
    fun hideFragments(transaction: FragmentTransaction) {
        fragmentOne?.let { transaction.hide(it) }
        fragmentTwo?.let { transaction.hide(it) }
        fragmentThree?.let { transaction.hide(it) }
        fragmentFour?.let { transaction.hide(it) }
    }

    /**
     * Clears every row's selected flag, icon and text colour; the calling select method then marks
     * only its own row, which keeps exactly one tab selected after each switch.
     */
    fun resetTabs() {
        findViewById<LinearLayout>(R.id.ll_one).setSelected(false)
        findViewById<LinearLayout>(R.id.ll_two).setSelected(false)
        findViewById<LinearLayout>(R.id.ll_three).setSelected(false)
        findViewById<LinearLayout>(R.id.ll_four).setSelected(false)
        val grey = resources.getColor(R.color.tab_text_normal)
        findViewById<TextView>(R.id.tv_one).setTextColor(grey)
        findViewById<TextView>(R.id.tv_two).setTextColor(grey)
        findViewById<TextView>(R.id.tv_three).setTextColor(grey)
        findViewById<TextView>(R.id.tv_four).setTextColor(grey)
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_wifi)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_pet)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.tab_bill)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tab_timer)
    }

    /**
     * Adds fragmentOne without hiding anything, which relies on fl_content having been cleared of
     * restored tabs. It marks tab one directly instead of going through resetTabs, leaving the
     * other rows as the layout defines them.
     */
    fun initDefaultTab() {
        // 初始化默认选中
        ImmersionBar.with(this).statusBarDarkFont(false).init()
        val transaction = supportFragmentManager.beginTransaction()
        // The !! throws if fragmentOne is null, which is why initView creates it before calling
        // this method.
        transaction.add(R.id.fl_content, fragmentOne!!)
        transaction.commit()
        findViewById<LinearLayout>(R.id.ll_one).setSelected(true)
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.tab_text_selected))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_wifi_selected)
    }
}
