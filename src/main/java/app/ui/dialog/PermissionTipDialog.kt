/*
 * Shows a tip explaining how to re-enable a denied permission, and offers to open this app's
 * system settings page. The type chosen at construction picks the wording: 1 for camera, 2 for
 * storage and 3 for location, while any other value leaves the layout's own texts. The settings
 * button notifies actionListener, launches the settings intent and dismisses; the other button
 * only dismisses. The context must be an Activity because it is cast for prepareGroup and for
 * starting the intent.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.TextView
import com.mh.wifi.stdwf.R
import com.umeng.umzid.R as UmengR
import app.util.ext.prepareGroup

class PermissionTipDialog(private val dialogContext: Context, private val type: Int) :
    BaseDialog(dialogContext) {
    fun interface ActionListener {
        fun onAction()
    }

    var actionListener: ActionListener? = null

    /** Layout used to build the dialog. */
    override fun getLayoutId(): Int {
        return R.layout.dialog_permission_tip
    }

    /** Sets the tip texts for the permission type and the click handlers. */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Each branch builds its settings-path text around the app_name string from the resource
        // class imported as UmengR.
        if (type == 1) {
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用相机"
            findViewById<TextView>(R.id.permission_tip_wm_content).text =
                "在【设置】>【应用程序】>【" + dialogContext.resources?.getString(UmengR.string.app_name) + "】>【权限】>【相机】中启用照相机"
        } else if (type == 2) {
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用存储权限"
            findViewById<TextView>(R.id.permission_tip_wm_content).text =
                "在【设置】>【应用程序】>【" + dialogContext.resources?.getString(UmengR.string.app_name) + "】>【权限】>【存储】中启用照片存储权限"
        }else if (type==3){
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用位置权限"
            findViewById<TextView>(R.id.permission_tip_wm_content).text =
                "在【设置】>【应用程序】>【" + dialogContext.resources?.getString(UmengR.string.app_name) + "】>【权限】>【位置】中启用位置权限"
        }

        // Opens the app's system settings page
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            // The listener runs before the settings screen is launched, so the host sees the
            // choice even if starting the activity then throws.
            actionListener?.onAction()
            val localIntent = Intent()
            localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            // The package-scheme URI is built from the Activity's own package name, so the details
            // page shown belongs to this app.
            localIntent.data = Uri.fromParts(
                "package",
                (dialogContext as Activity).packageName, null
            )
            (dialogContext as Activity).startActivity(localIntent)
            dismiss()
        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            dismiss()
        }
        (dialogContext as Activity).prepareGroup(findViewById<FrameLayout>(R.id.fl_container), 1)
    }

    /** Custom enter animation. */
    override fun getEnterAnimator(): Nothing? {
        return null
    }

    /** Custom exit animation. */
    override fun getExitAnimator(): Nothing? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }
}
