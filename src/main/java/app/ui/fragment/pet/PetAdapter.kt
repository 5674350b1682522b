package app.ui.fragment.pet

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mh.wifi.stdwf.R
import com.petinfo.model.PetData

/** The pet tab's list: one row per pet, its name and picture. */
class PetAdapter : BaseQuickAdapter<PetData, BaseViewHolder>(R.layout.item_pet) {
    override fun convert(holder: BaseViewHolder, item: PetData) {
        holder.setText(R.id.tv_name, item.name)
        Glide.with(context).load(item.pic).into(holder.getView<ImageView>(R.id.iv_pic))
    }
}
