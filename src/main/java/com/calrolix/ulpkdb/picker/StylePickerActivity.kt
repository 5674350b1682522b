/*
 * Shows four styles in a two-column grid, lets the user mark one, and returns its id to the
 * caller. The incoming "style" extra decides which item starts checked and sets selectedIndex.
 * Each tap moves both the check mark and selectedIndex. The save button hands the chosen item's id
 * back through performAction with result code 103. Pausing the screen writes two PetAdapter flags.
 */
package com.calrolix.ulpkdb.picker

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mh.wifi.stdwf.R
import com.calrolix.ulpkdb.base.BaseActivity2
import app.common.util.PetAdapter
import app.common.util.TitleBarHelper
import app.util.ext.performAction
import app.util.ext.prepareGroup
import lib.feature.core.model.StyleAdapter
import lib.feature.core.model.StyleItem

class StylePickerActivity : BaseActivity2() {
    private var adapter: StyleAdapter? = null
    private lateinit var styleItems: ArrayList<StyleItem>
    /**
     * Index into styleItems that the save button reads; it is set only from the first checked item
     * or from a tapped position.
     */
    private var selectedIndex = 0

    override fun getLayoutId() = R.layout.activity_style_picker

    override fun loadAd() {
        val adFrame = findViewById<FrameLayout>(R.id.fl_a_container)
        prepareGroup(adFrame)
    }

    override fun onPause() {
        super.onPause()
        // This runs on every pause, whether the user saves, goes back or leaves the app, so both
        // flags are set to true each time the screen goes to the background.
        PetAdapter.put("isFirst", true)
        PetAdapter.put("isFirstMul", true)
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_style_top))
        TitleBarHelper.setDarkStatusBar(this, false)

        val style = intent.getIntExtra("style", 0)
        // Ids 1 to 4 match the style extra. Any other value, such as the default 0, leaves no item
        // checked; indexOfFirst then gives -1, which is raised to 0, so saving returns id 1.
        styleItems = arrayListOf(
            StyleItem(1, R.drawable.icon_style1, style == 1),
            StyleItem(2, R.drawable.icon_style2, style == 2),
            StyleItem(3, R.drawable.icon_style3, style == 3),
            StyleItem(4, R.drawable.icon_style4, style == 4)
        )
        // Start from the style that was passed in, so saving without a tap keeps it
        selectedIndex = styleItems.indexOfFirst { it.isChecked }.coerceAtLeast(0)

        // Four items in two columns make two rows, and scrolling is switched off, so the layout
        // must show the whole grid.
        val manager = object : GridLayoutManager(this, 2, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        findViewById<RecyclerView>(R.id.rcv_style).layoutManager = manager
        adapter = StyleAdapter()
        findViewById<RecyclerView>(R.id.rcv_style).adapter = adapter

        adapter?.setList(styleItems)
        adapter?.setOnItemClickListener { _, _, position ->
            selectedIndex = position
            styleItems.forEach {
                it.isChecked = false
            }
            // Every item was cleared just above, so this toggle always leaves the tapped item
            // checked; tapping the checked item again keeps it checked.
            styleItems[position].isChecked = !styleItems[position].isChecked
            adapter?.notifyDataSetChanged()
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // The result is set and the screen closed only inside this block, so nothing is
            // returned until performAction runs it.
            performAction {
                val intent = Intent()
                intent.putExtra("selectStyle", styleItems[selectedIndex].id)
                // The caller must match result code 103 and the "selectStyle" key to read the
                // chosen id.
                setResult(103, intent)
                finish()
            }
        }
    }

}
