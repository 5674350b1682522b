/*
 * Binds item_time rows, writing the minutes with the 分钟 suffix (15 becomes 15分钟). As with
 * StyleAdapter, a changed isChecked shows only after a rebind.
 */
package lib.feature.core.model

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mh.wifi.stdwf.R

/** TimePickerActivity's rows: the minutes, the checked row selected. */
class TimeAdapter : BaseQuickAdapter<TimeItem, BaseViewHolder>(R.layout.item_time) {
    override fun convert(holder: BaseViewHolder, item: TimeItem) {
        holder.setText(R.id.tv_time, "${item.minutes}分钟")
        holder.itemView.isSelected = item.isChecked
    }
}
