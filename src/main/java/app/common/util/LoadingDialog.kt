/*
 * A themed dialog holding only a ProgressBar; taps outside it cannot close it, but Back still
 * cancels it.
 */
package app.common.util

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar

class LoadingDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
        setCanceledOnTouchOutside(false)
    }
}
