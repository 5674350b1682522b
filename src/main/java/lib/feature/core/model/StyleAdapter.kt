/*
 * Binds item_style cells, setting the icon and the cell's selected state. A changed isChecked
 * shows only once the cell is bound again.
 */
package lib.feature.core.model

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mh.wifi.stdwf.R

/** StylePickerActivity's cells: the style's icon, the checked cell selected. */
class StyleAdapter : BaseQuickAdapter<StyleItem, BaseViewHolder>(R.layout.item_style) {
    override fun convert(holder: BaseViewHolder, item: StyleItem) {
        holder.setImageResource(R.id.iv_style, item.icon)
        holder.itemView.isSelected = item.isChecked
    }
}
