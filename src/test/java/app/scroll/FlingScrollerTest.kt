/*
 * Exercises FlingScroller against Robolectric's shadow clock. fling is checked for its spline
 * duration and its clamp to the max bounds, startScroll for the viscous-fluid curve at half time
 * and at the end, and repeated flings for the flywheel rule. Each clock advance is followed by
 * computeScrollOffset, which updates currX and currY and returns false once the scroll has
 * finished.
 */
package app.scroll

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FlingScrollerTest {
    private fun scroller(flywheel: Boolean = true) =
        FlingScroller(RuntimeEnvironment.getApplication(), null, flywheel)

    @Test
    fun flingRunsItsSplineToTheClampedEnd() {
        val s = scroller()
        // 4000 px/s: duration 1000 * exp(ln(0.4 * 4000 / 800) / (inflexion - 1)) = 1492 ms, distance 2388 px
        s.fling(0, 500, 4000, 0, 0, 1000, 0, 800)
        assertEquals(1492f, s.duration.toFloat(), 2f)
        // The spline distance of 2388 px from startX 0 passes maxX 1000, so finalX is clamped to
        // 1000; a y velocity of 0 leaves finalY at startY 500.
        assertEquals(1000, s.finalX)
        assertEquals(500, s.finalY)
        // At 300 ms of 1492, the scroll is under way, so currX lies strictly between start and
        // end.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300))
        assertTrue(s.computeScrollOffset())
        assertTrue(s.currX in 1..999)
        assertFalse(s.isFinished)
        // 1800 ms in total passes the 1492 ms duration: this call snaps to the end and marks the
        // scroller finished, so the next call returns false.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        assertTrue(s.computeScrollOffset())
        assertEquals(1000, s.currX)
        assertTrue(s.isFinished)
        assertFalse(s.computeScrollOffset())
    }

    @Test
    fun startScrollFollowsTheViscousCurve() {
        val s = scroller()
        // startScroll takes deltas, so 100 and -40 over 1000 ms end at 110 and -20.
        s.startScroll(10, 20, 100, -40, 1000)
        ShadowSystemClock.advanceBy(Duration.ofMillis(500))
        s.computeScrollOffset()
        // viscous fluid at half time: (1 - e^-3) * 0.632 + 0.368, normalised: 0.969
        assertEquals(10 + 97, s.currX)
        // At the 0.969 fraction, 100 * 0.969 = 96.9 rounds to 97 and -40 * 0.969 = -38.76 rounds
        // to -39.
        assertEquals(20 - 39, s.currY)
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        s.computeScrollOffset()
        assertEquals(110, s.currX)
        assertEquals(-20, s.currY)
    }

    @Test
    fun secondFlingAddsVelocityOnlyWithFlywheelAndSameDirection() {
        val wheel = scroller()
        // With flywheel on, a second fling in the same direction while the first is running adds
        // the speeds: 4000 + 4000 = 8000.
        wheel.fling(0, 0, 4000, 0, 0, 10000, 0, 0)
        wheel.fling(0, 0, 4000, 0, 0, 10000, 0, 0)
        assertEquals(8000f, wheel.velocity, 1f)
        // A fling in the opposite direction replaces the speed rather than adding to it; velocity
        // reports the magnitude, 4000.
        wheel.fling(0, 0, -4000, 0, -10000, 10000, 0, 0)
        assertEquals(4000f, wheel.velocity, 1f)
        val plain = scroller(flywheel = false)
        plain.fling(0, 0, 4000, 0, 0, 10000, 0, 0)
        plain.fling(0, 0, 4000, 0, 0, 10000, 0, 0)
        assertEquals(4000f, plain.velocity, 1f)
        // past 46,340 px/s the squared speed no longer fits an int
        val fast = scroller()
        // 24000 + 24000 = 48000, whose square, 2.304e9, exceeds Int.MAX_VALUE (2,147,483,647); the
        // test still expects the full 48000.
        fast.fling(0, 0, 24000, 0, 0, 1000000, 0, 0)
        fast.fling(0, 0, 24000, 0, 0, 1000000, 0, 0)
        assertEquals(48000f, fast.velocity, 1f)
    }
}
