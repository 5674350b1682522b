/*
 * Shows a dialog that collects a free-text remark and an optional label, then passes both to a
 * listener on confirm. initView runs setupViews, which fills the fields through setContent and
 * wires the clicks; setContent can also be called later to refill them. The hasLabel flag is
 * shared by the toggle, the list and picker callbacks and the confirm check, and it decides
 * whether the label text is sent. Label choices come from BillCategoryManager and from
 * LabelSelectDialog.
 */
package app.dialog

import android.animation.AnimatorSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.mh.wifi.stdwf.R
import com.calrolix.ulpkdb.bill.model.LabelItem

import java.util.ArrayList

import app.bill.ui.adapter.LabelAdapter
import app.bill.ui.BillCategoryManager
import app.ui.dialog.BaseDialog
import app.common.util.ToastUtils

class RemarkDialog(val activity: FragmentActivity, var remark: String?, var label: String?):
    BaseDialog(activity){

    /**
     * Set through setOnConfirmListener; while it is null, confirm only dismisses the dialog.
     */
    private var listener: OnRemarkConfirmListener? = null
    private var labels: List<LabelItem> = ArrayList()
    /**
     * True while the label row is shown. The tv_label toggle flips it, and setContent or a tap on
     * a list item sets it.
     */
    private var hasLabel:Boolean = false
    private var adapter: LabelAdapter? = null
    /**
     * Created on the first tap of the label field and reused on later taps, so its callback is
     * replaced on each tap.
     */
    private var labelSelectDialog:LabelSelectDialog? =null


    override fun getLayoutId(): Int = R.layout.dialog_remark

    override fun getEnterAnimator(): AnimatorSet? = null

    override fun getExitAnimator(): AnimatorSet? = null

    override fun getDimAmount(): Float = 0.8f


    override fun initView() {
        setupViews()
    }

    fun setOnConfirmListener(onClickListen: OnRemarkConfirmListener) {
        listener = onClickListen
    }

    /**
     * Stores both values and fills the views, but changes no view while ly_top_title is not found.
     * An empty value leaves the current view content as it is, so a label of "" does not hide the
     * label row.
     */
    fun setContent(remark: String?, label: String?) {
        this.remark = remark
        this.label = label
        val topLayout = findViewById<LinearLayout?>(R.id.ly_top_title)
        if (topLayout != null) {
            if (!remark.isNullOrEmpty()){
                findViewById<EditText>(R.id.et_remark).setText(this.remark)
            }
            if (!label.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.iv_label).setImageResource(R.mipmap.ic_choose)
                hasLabel = true
                findViewById<LinearLayout>(R.id.ly_label).visibility = View.VISIBLE
                findViewById<TextView>(R.id.et_label_content).text = this.label
            }

            // With no labels, the whole top strip is hidden. Otherwise each tap on a list item
            // turns the label on and copies that item's labelContent into the field, so tapping
            // position 2 shows labels[2].
            labels = BillCategoryManager.getLabels()
            if (labels.isNullOrEmpty()) {
                topLayout.visibility = View.GONE
            } else {
                adapter = LabelAdapter(activity)
                findViewById<RecyclerView?>(R.id.ry_label)?.adapter = adapter
                adapter?.setList(labels)
                adapter?.setOnItemClickListener { adapter, view, pos ->
                    findViewById<ImageView>(R.id.iv_label).setImageResource(R.mipmap.ic_choose)
                    findViewById<LinearLayout>(R.id.ly_label).visibility = View.VISIBLE
                    hasLabel = true
                    findViewById<TextView>(R.id.et_label_content).text = labels[pos].labelContent
                }
            }
        }
    }

    fun setupViews() {
        setCancelable(true)

        // Runs before the listeners are wired, using the values given to the constructor.
        setContent(remark,label)
        findViewById<TextView>(R.id.tv_label).setOnClickListener {
            // Turning the label off also clears its text, so a hidden row keeps no stale label.
            hasLabel = !hasLabel
            if (hasLabel) {
                findViewById<ImageView>(R.id.iv_label).setImageResource(R.mipmap.ic_choose)
                findViewById<LinearLayout>(R.id.ly_label).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_label).setImageResource(R.mipmap.ic_not_choose)
                findViewById<TextView>(R.id.et_label_content).text = ""
                findViewById<LinearLayout>(R.id.ly_label).visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.et_label_content).setOnClickListener{}
        findViewById<ImageView>(R.id.iv_colse_label).setOnClickListener{findViewById<TextView>(R.id.et_label_content).text=""}

        findViewById<TextView>(R.id.et_label_content).setOnClickListener{
            if (labelSelectDialog==null) labelSelectDialog = LabelSelectDialog(activity)
            // The picker's result is shown only if the label is still switched on when the result
            // arrives.
            labelSelectDialog?.setCallback{remark->
                if (hasLabel) {
                    findViewById<ImageView>(R.id.iv_colse_label).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.et_label_content).text = remark
                }
            }
            labelSelectDialog?.show()
        }

        findViewById<TextView>(R.id.tv_canlel).setOnClickListener { dismiss() }
        // With the label on, a blank or whitespace-only label blocks confirm with a toast and
        // keeps the dialog open. With the label off, "" is sent as the tag. Both strings are
        // trimmed before they are sent.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if(hasLabel){
                if (findViewById<TextView>(R.id.et_label_content).text.toString().trim().isEmpty()){
                    ToastUtils.show("标签不能为空")
                    return@setOnClickListener
                }
            }
            listener?.onRemarkTagConfirmed(findViewById<EditText>(R.id.et_remark).text.toString().trim(),
                if (hasLabel)findViewById<TextView>(R.id.et_label_content).text.toString().trim() else "")
            dismiss()
        }
    }
    interface OnRemarkConfirmListener {
        fun onRemarkTagConfirmed(remark: String, tagName: String)
    }

}
