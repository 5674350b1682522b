/*
 * Binds each WifiNetwork into one device_recycler_item row: the SSID fills the name text, the
 * level view is hidden, and the connection flag picks the status icon, label, color and
 * background.
 */
package ui.device.adapter

import android.app.Activity

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mh.wifi.stdwf.R
import com.zennora.state.WifiNetwork

import com.chad.library.adapter.base.BaseQuickAdapter

class DeviceAdapter(activity: Activity) :
    BaseQuickAdapter<WifiNetwork, BaseViewHolder>(R.layout.device_recycler_item) {
    override fun convert(holder: BaseViewHolder, item: WifiNetwork) {
        holder.setText(R.id.wifi_model_text, item.ssid)
        //隐藏信号等级
        holder.setGone(R.id.device_level, true)
        // Both branches set all four properties, since a recycled row keeps whatever the previous
        // item left on it.
        if (item.isConnected) {
            holder.setImageResource(R.id.device_level_image, R.mipmap.heavy_wifi)
            holder.setText(R.id.connected_text, "已连接")
            holder.setTextColor(R.id.connected_text, context.getColor(R.color.main_color_ff))
            holder.setBackgroundResource(R.id.connected_text, R.drawable.mountain_button)
        } else {
            holder.setImageResource(R.id.device_level_image, R.mipmap.light_wifi)
            holder.setText(R.id.connected_text, "连接")
            holder.setTextColor(R.id.connected_text, context.getColor(R.color.main_color))
            holder.setBackgroundResource(R.id.connected_text, R.drawable.wt_button_background)
        }
    }
}
