/*
 * Keeps the chosen minutes and style in fields and sends each to its picker activity as an extra.
 * The answer comes back by result code, and show redraws the screen. start launches
 * TimerNotificationService and a CountDownTimer that ticks every second; stop cancels the timer,
 * posts CloseEvent and redraws, so a non-null timer means the countdown is running. The countdown
 * writes straight to tv_time, which show leaves alone while the timer runs.
 */
package com.calrolix.ulpkdb.picker

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.fragment.base.BaseFragment
import com.mh.wifi.stdwf.R
import lib.feature.core.model.CloseEvent
import org.greenrobot.eventbus.EventBus

/**
 * The timer tab: shows the chosen minutes and style (picked in TimePickerActivity and
 * StylePickerActivity) and counts the minutes down while TimerNotificationService is in the
 * foreground.
 */
class PickerFragment : BaseFragment() {
    /**
     * Minutes, 5 by default; the timer lasts time * 60,000 ms, so 5 gives 300,000.
     */
    private var time = 5
    /**
     * Counted from 1, because show reads styleIcons[style - 1]; it must stay within 1..4.
     */
    private var style = 1
    private var timer: CountDownTimer? = null
    private val styleIcons = arrayOf(R.drawable.icon_style1, R.drawable.icon_style2, R.drawable.icon_style3, R.drawable.icon_style4)

    override fun getLayoutId() = R.layout.fragment_picker

    override fun initView() {
        show()
        requireView().findViewById<View>(R.id.tv_time).setOnClickListener {
            // Both pickers use request code 0, so onActivityResult tells them apart by result
            // code.
            startActivityForResult(Intent(requireContext(), TimePickerActivity::class.java).putExtra("time", time), 0)
        }
        requireView().findViewById<View>(R.id.iv_style).setOnClickListener {
            startActivityForResult(Intent(requireContext(), StylePickerActivity::class.java).putExtra("style", style), 0)
        }
        requireView().findViewById<View>(R.id.tv_start).setOnClickListener {
            if (timer == null) start() else stop()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 102 carries the minutes and 103 the style. Any other code, such as a cancel,
        // keeps both values, and a missing extra keeps the current one.
        if (resultCode == 102) time = data!!.getIntExtra("selectTime", time)
        if (resultCode == 103) style = data!!.getIntExtra("selectStyle", style)
        show()
    }

    override fun onDestroyView() {
        // Stopping here cancels the countdown before the view is gone, since onTick calls
        // requireView, and posts CloseEvent for the service.
        if (timer != null) stop()
        super.onDestroyView()
    }

    private fun start() {
        requireContext().startService(Intent(requireContext(), TimerNotificationService::class.java))
        timer = object : CountDownTimer(time * 60_000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds: 299,400 ms gives 300, shown as 05:00; 59,001 ms
                // gives 60, shown as 01:00; 1 ms shows 00:01.
                val seconds = (millisUntilFinished + 999) / 1000
                requireView().findViewById<TextView>(R.id.tv_time).text = String.format("%02d:%02d", seconds / 60, seconds % 60)
            }

            override fun onFinish() {
                // A timer that runs out also goes through stop, so the service gets CloseEvent and
                // the label returns to the chosen minutes.
                stop()
            }
        }.start()
        // Called after timer is set, so the button turns to 停止 while the countdown text is left as
        // it is.
        show()
    }

    private fun stop() {
        timer?.cancel()
        timer = null
        EventBus.getDefault().post(CloseEvent())
        show()
    }

    /** While the timer runs, tv_time shows the time left instead of the chosen minutes. */
    private fun show() {
        // A time picked while the timer runs changes only the next run.
        if (timer == null) requireView().findViewById<TextView>(R.id.tv_time).text = "${time}分钟"
        requireView().findViewById<ImageView>(R.id.iv_style).setImageResource(styleIcons[style - 1])
        requireView().findViewById<TextView>(R.id.tv_start).text = if (timer == null) "开始" else "停止"
    }
}
