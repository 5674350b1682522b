package app.ui.dialog

import android.content.Context
import android.widget.TextView
import com.mh.wifi.stdwf.R

/**
 * Says why a permission is needed before it is asked for. type 2 is all-files access, 3 the
 * location; confirming calls the listener.
 */
class PermissionRationaleDialog(context: Context, private val type: Int) : BaseDialog(context) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    private var confirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener) {
        confirmListener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_permission_rationale

    override fun initView() {
        findViewById<TextView>(R.id.tv_rationale_content).text = when (type) {
            2 -> "清理垃圾需要访问所有文件的权限"
            3 -> "获取附近的WiFi信息需要位置权限"
            else -> "使用此功能需要相应权限"
        }
        findViewById<TextView>(R.id.tv_rationale_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_rationale_confirm).setOnClickListener {
            dismiss()
            confirmListener?.onConfirm()
        }
    }
}
