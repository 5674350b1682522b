/*
 * Builds a confirm/cancel dialog about closing the account, with its title, confirm label and
 * red-highlighted message chosen by the type given at construction. The host reacts through
 * onClickListen, which runs only when the confirm button is tapped, just before the dialog closes;
 * the cancel button only closes it. The context must be an Activity because it is cast for
 * prepareGroup.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import com.mh.wifi.stdwf.R
import app.common.util.ClickHelper
import app.util.ext.prepareGroup

class LogoutDialog(private val dialogContext: Context, private val type: Int) :
    BaseDialog(dialogContext) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_lgout
    }

    override fun initView() {
        // Type 1 selects the confirmation wording; every other value, including 0 or negatives,
        // falls to the else branch.
        if (type == 1) {
            findViewById<TextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")
        } else {
            findViewById<TextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text = "注销提示"
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")

        }
        (dialogContext as Activity).prepareGroup(findViewById<FrameLayout>(R.id.fl_g_a), 1)
        ClickHelper.bind(findViewById<TextView>(R.id.tv_sure)) {
            // The listener is read at click time, so it may be set any time before the tap; when
            // it is null, confirm just dismisses.
            onClickListen?.onAction()
            dismiss()
        }
        ClickHelper.bind(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }

    var onClickListen: ActionListener? = null

    fun interface ActionListener {
        fun onAction()
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

}
