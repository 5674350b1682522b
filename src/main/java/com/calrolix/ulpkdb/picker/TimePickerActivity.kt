/*
 * Lists five timer lengths in minutes and returns the one the user taps, closing at once with no
 * separate save step. The "time" extra marks the matching length as checked. A tap marks the new
 * length, sends its minutes back under "selectTime" with result code 102, and finishes. The two
 * PetAdapter flags are written as soon as the view is built.
 */
package com.calrolix.ulpkdb.picker

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mh.wifi.stdwf.R
import com.calrolix.ulpkdb.base.BaseActivity2
import app.common.util.PetAdapter
import app.common.util.TitleBarHelper
import app.util.ext.prepareGroup
import lib.feature.core.model.TimeAdapter
import lib.feature.core.model.TimeItem

class TimePickerActivity : BaseActivity2() {
    private var adapter: TimeAdapter? = null
    private lateinit var timeItems: ArrayList<TimeItem>

    override fun getLayoutId() = R.layout.activity_time_picker

    override fun loadAd() {
        val adFrame = findViewById<FrameLayout>(R.id.fl_a_container)
        prepareGroup(adFrame)
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_time_top))
        TitleBarHelper.setDarkStatusBar(this, true)
        // These are written in initView, so the flags are set when the screen opens, even if the
        // user backs out without choosing.
        PetAdapter.put("isFirst", true)
        PetAdapter.put("isFirstMul", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        val time = intent.getIntExtra("time", 0)
        // A "time" value other than 5, 10, 20, 30 or 40, such as the default 0, shows no item
        // checked.
        timeItems = arrayListOf(
            TimeItem(5, time == 5),
            TimeItem(10, time == 10),
            TimeItem(20, time == 20),
            TimeItem(30, time == 30),
            TimeItem(40, time == 40)
        )

        // Scrolling is off, so all five rows must fit in the layout.
        val manager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        findViewById<RecyclerView>(R.id.rcv_time_item).layoutManager = manager
        adapter = TimeAdapter()
        findViewById<RecyclerView>(R.id.rcv_time_item).adapter = adapter

        adapter?.setList(timeItems)
        adapter?.setOnItemClickListener { _, _, position ->
            timeItems.forEach {
                it.isChecked = false
            }
            // All items were just cleared, so the tapped item always ends up checked; the list is
            // refreshed even though the activity finishes right after.
            timeItems[position].isChecked = !timeItems[position].isChecked
            adapter?.notifyDataSetChanged()

            val intent = Intent()
            intent.putExtra("selectTime", timeItems[position].minutes)
            setResult(102, intent)
            finish()
        }
    }
}
