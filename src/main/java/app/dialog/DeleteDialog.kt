/*
 * Shows a cancel-or-delete confirmation dialog. Only the delete button notifies the registered
 * listener, and both buttons close the dialog.
 */
package app.dialog

import android.app.Activity
import android.widget.TextView
import app.ui.dialog.BaseDialog
import com.mh.wifi.stdwf.R

class DeleteDialog(context: Activity) : BaseDialog(context) {
    private var deleteListener: OnDeleteListener? = null

    override fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        // The listener runs before dismiss; with none registered, the dialog simply closes without
        // any other action.
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            deleteListener?.delete()
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_delete
    }

    override fun getEnterAnimator(): Nothing? {
        return null
    }

    override fun getExitAnimator(): Nothing? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    fun setOnDeleteListener(listener: OnDeleteListener) {
        deleteListener = listener
    }

    interface OnDeleteListener {
        fun delete()
    }
}
