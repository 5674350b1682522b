/*
 * Shows a full-width dialog that asks the user to accept the user agreement and privacy policy,
 * and that ignores taps outside it. show sets the owner activity and an AgreementAdapter. onCreate
 * then inflates common_privacy_dialog and builds the text, in which two underlined blue links
 * route through AgreementLinks. Cancel and agree report to the listener, and agree also dismisses
 * the dialog.
 */
package ui.privacy.dialog.agreement.consent.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.mh.wifi.stdwf.R
import com.widget.span.SpanBuilder
import com.umeng.umzid.R as UmengR

import app.common.util.PetAdapter
import common.web.core.page.WebHelper

class LabelAdapter(context: Context) : Dialog(context) {

    /**
     * Needs to be set before either button is tapped, and show is where it gets assigned.
     */
    var listener: AgreementAdapter? = null

    fun setupAgreementText() {
        //隐私政策和用户协议
        val title: TextView = this.findViewById(R.id.tv_title)
        title.text = "用户协议与隐私政策"
        val tvAgreement: TextView = this.findViewById(R.id.tv_agreement)
        // A transparent highlight keeps a tapped link from being drawn with a colored selection
        // background.
        tvAgreement.highlightColor = Color.TRANSPARENT
        val spanBuilder: SpanBuilder = SpanBuilder.from(findViewById<TextView>(R.id.tv_agreement))
        spanBuilder.append("   尊敬的用户，感谢您使用" + context.getString(UmengR.string.app_name) + "，在使用前请您务必审阅")
        // Each link's color and click handler are set right after its own append and before the
        // next one.
        spanBuilder.append("《隐私政策》")
        spanBuilder.setForegroundColor(Color.parseColor("#298EE7"))
        spanBuilder.setClickableSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementLinks.openPrivacyPolicy(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // super applies the default link paint, and the color and underline are then set
                // explicitly so both links look the same whatever the theme's link color is.
                ds.setColor(Color.parseColor("#298EE7"))
                ds.isUnderlineText = true
            }
        })
        spanBuilder.append("和")
        spanBuilder.append("《用户服务协议》")
        spanBuilder.setForegroundColor(Color.parseColor("#298EE7"))
        spanBuilder.setClickableSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementLinks.openUserAgreement(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(Color.parseColor("#298EE7"))
                ds.isUnderlineText = true
            }
        })
        spanBuilder.append("内的所有条款，我们会在协议允许的范围内合理安全地使用您的信息。")
        spanBuilder.build()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { //取消
            listener!!.onCancel()
        }
        findViewById<LottieAnimationView>(R.id.tv_agree).setOnClickListener { //同意，关闭弹窗
            listener!!.onAgree()
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.common_privacy_dialog)
        setCanceledOnTouchOutside(false)
        window!!.setBackgroundDrawable(ColorDrawable(0))
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Runs after setContentView because every findViewById in setupAgreementText needs the
        // inflated layout.
        setupAgreementText()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the whole owner activity rather than just the dialog, and returning true
            // consumes every key, so none reaches the default dialog handling.
            ownerActivity?.finish()
        }
        return true
    }

    companion object {
        fun show(activity: Activity?, listener: AgreementAdapter?) {
            // With a null activity nothing is shown and the listener is dropped.
            val dialog = if (activity == null) null else LabelAdapter(activity)
            if (dialog != null) {
                dialog.listener = listener
                dialog.ownerActivity = activity!!
                dialog.show()
            }
        }
    }

    object AgreementLinks {
        /**
         * Both links first record the same agreementDialogIsClick flag through PetAdapter, then
         * hand WebHelper a page key and a title.
         */
        fun openPrivacyPolicy(context: Context) {
            PetAdapter.put("agreementDialogIsClick", true)
            WebHelper.open(context, "privacy_agreement", "隐私协议", 1)
        }

        fun openUserAgreement(context: Context) {
            PetAdapter.put("agreementDialogIsClick", true)
            WebHelper.open(context, "user_agreement", "用户协议", 1)
        }
    }

    interface AgreementAdapter {
        fun onCancel()
        fun onAgree()
    }
}
