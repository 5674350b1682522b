/*
 * Shows a dialog with a close icon and a quit button, and both of them dismiss it. Only the quit
 * button first notifies the optional actionListener, so callers set that field to learn that the
 * user chose to proceed.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.mh.wifi.stdwf.R

class NoticeDialog(context: Context) : BaseDialog(context) {
    fun interface ActionListener {
        fun onAction()
    }

    var actionListener: ActionListener? = null

    /** Layout used to build the dialog. */
    override fun getLayoutId(): Int {
        return R.layout.dialog_notice
    }

    /** Sets the click handlers. */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            actionListener?.onAction()
            dismiss()
        }
    }

    /** Custom enter animation. */
    override fun getEnterAnimator(): Nothing? {
        return null
    }

    /** Custom exit animation. */
    override fun getExitAnimator(): Nothing? {
        return null
    }

    /**
     * Uses the same 0.8 dim level as the other dialogs here.
     */
    override fun getDimAmount(): Float {
        return 0.8f
    }
}
