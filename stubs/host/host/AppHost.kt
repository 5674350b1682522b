// The host that runs the app as a user would: Robolectric stands in for the Android device. It
// starts the stub server (stubs/server) on port 8866, the port that res/values/settings.xml names,
// launches the launcher activity, prints the texts the screen shows and writes target/screen.png.
// With -Dagree=true it also taps "agree" on the consent dialog and shows the main screen.
package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calrolix.ulpkdb.SplashActivity
import com.mh.wifi.stdwf.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stub.StubServer
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test
    fun start() {
        val server = StubServer.start(Integer.getInteger("port", 8866))
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            var activity: Activity = splash
            if (System.getProperty("agree") == "true") {
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
                val next = shadowOf(splash).nextStartedActivity
                activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                shadowOf(Looper.getMainLooper()).idle()
            }
            val screen = activity.window.decorView
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
            println("== the screen shows ==")
            printTexts(screen)
            val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            screen.draw(canvas)
            if (dialog != null) {
                println("== and a dialog on top of it ==")
                printTexts(dialog)
                canvas.drawColor(0x99000000.toInt())
                canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
                dialog.draw(canvas)
            }
            File("target").mkdirs()
            FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== written: target/screen.png ==")
        } finally {
            server.stop()
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
