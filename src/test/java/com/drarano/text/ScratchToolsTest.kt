package com.drarano.text
import android.os.Looper
import android.animation.ValueAnimator
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
@RunWith(RobolectricTestRunner::class)
class ScratchToolsTest {
    @Test fun t() {
        println("scale " + ValueAnimator.getDurationScale())
        val view = CountUpTextView(RuntimeEnvironment.getApplication(), null)
        view.setDuration(1000)
        view.setNumberString("0", "100")
        val a = ValueAnimator.ofInt(0, 100); a.duration = 1000; a.addUpdateListener { println("upd ${it.animatedValue} ${it.currentPlayTime} frame=${android.view.Choreographer.getInstance().frameTime}") }; a.start()
        for (i in 1..12) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); println("t=${i*100} ${view.text} ${android.os.SystemClock.uptimeMillis()} ${System.currentTimeMillis()}") }
    }
}
