/*
 * Shows each LabelItem as an item_label row with its text in tv_label_name; BaseQuickAdapter
 * inflates the rows and calls convert once per bound item.
 */
package app.bill.ui.adapter

import androidx.fragment.app.FragmentActivity
import com.calrolix.ulpkdb.bill.model.LabelItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mh.wifi.stdwf.R

/** The remark dialog's row of labels typed before. */
class LabelAdapter(val activity: FragmentActivity) : BaseQuickAdapter<LabelItem, BaseViewHolder>(R.layout.item_label) {
    override fun convert(holder: BaseViewHolder, item: LabelItem) {
        holder.setText(R.id.tv_label_name, item.labelContent)
    }
}
