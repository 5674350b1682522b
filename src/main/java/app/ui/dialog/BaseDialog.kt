/*
 * Subclasses supply the layout and wire views in initView, which runs last in onCreate so
 * findViewById finds the inflated content.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window

/**
 * Base dialog: full-width content from getLayoutId, dimmed by getDimAmount, with optional enter
 * and exit animators.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {
    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun getEnterAnimator(): AnimatorSet? = null

    open fun getExitAnimator(): AnimatorSet? = null

    open fun getDimAmount(): Float = 0.5f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        window?.let {
            // The transparent background lets the layout's own shape show, and the width matches
            // the screen.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setDimAmount(getDimAmount())
        }
        initView()
    }

    override fun onStart() {
        super.onStart()
        getEnterAnimator()?.start()
    }

    override fun dismiss() {
        // The exit animator is only started; the dialog closes at once without waiting for it.
        getExitAnimator()?.start()
        super.dismiss()
    }
}
