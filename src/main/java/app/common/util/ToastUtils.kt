/*
 * Shows a short toast through the application context; null shows empty text.
 */
package app.common.util

import android.widget.Toast
import com.core.base.App

object ToastUtils {
    @JvmStatic
    fun show(msg: String?) {
        Toast.makeText(App.getContext(), msg ?: "", Toast.LENGTH_SHORT).show()
    }
}
