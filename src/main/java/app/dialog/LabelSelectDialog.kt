/*
 * Reads the trimmed text on confirm; empty text leaves the dialog open and changes nothing.
 */
package app.dialog

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.bill.ui.BillCategoryManager
import app.ui.dialog.BaseDialog
import com.calrolix.ulpkdb.bill.model.LabelItem
import com.mh.wifi.stdwf.R

/** Type a label: it joins BillCategoryManager's labels and is handed to the callback. */
class LabelSelectDialog(val activity: FragmentActivity) : BaseDialog(activity) {
    private var callback: ((String) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_label_select
    override fun getDimAmount(): Float = 0.8f

    override fun initView() {
        setCancelable(true)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val label = findViewById<EditText>(R.id.et_label).text.toString().trim()
            if (label.isNotEmpty()) {
                val labels = BillCategoryManager.getLabels()
                // Only a new label is appended, and the whole list is rewritten; a repeated label
                // is not stored again but still goes to the callback.
                if (labels.none { it.labelContent == label }) BillCategoryManager.setLabels(labels + LabelItem(label))
                callback?.invoke(label)
                dismiss()
            }
        }
    }

    /**
     * If no callback is set, a confirmed label is only stored.
     */
    fun setCallback(callback: (String) -> Unit) {
        this.callback = callback
    }
}
