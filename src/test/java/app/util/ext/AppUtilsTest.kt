/*
 * Tests the helpers in app.util.ext. checkPermission asks through a rationale dialog and then the
 * system request, shows a tip dialog on denial, and runs the callback at once when the permission
 * is already granted. The plain helpers cover phone numbers, login detection, random ranges,
 * decimal formatting and permission checks. Permissions are set on the shadow of ctx, the shared
 * application getter from app.wifi.
 */
package app.util.ext

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.dialog.PermissionRationaleDialog
import app.ui.dialog.PermissionTipDialog
import app.wifi.answerPermission
import app.wifi.ctx
import com.mh.wifi.stdwf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    @Test
    fun checkPermissionRunsAtOnceWhenGrantedElseAsksAndShowsTheTipOnDenial() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var granted = 0
        // With nothing granted, the call opens the rationale dialog; confirming it leads to the
        // system request that is answered below.
        activity.checkPermission(locationPermissions, 3) { granted++ }
        val rationale = ShadowDialog.getLatestDialog() as PermissionRationaleDialog
        rationale.findViewById<View>(R.id.tv_rationale_confirm).performClick()
        // A denial delivers a failed result, after which the tip dialog names the location
        // permission and the callback has not run.
        answerPermission(activity, false)
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip is PermissionTipDialog && tip.isShowing)
        assertEquals("无法使用位置权限", tip.findViewById<TextView>(R.id.permission_tip_wm_title).text)
        assertEquals(0, granted)

        // Once fine location is granted, a second call runs the callback at once; resetting first
        // means a null latest dialog proves none was shown.
        shadowOf(ctx).grantPermissions(ACCESS_FINE_LOCATION)
        ShadowDialog.reset()
        activity.checkPermission(locationPermissions, 3) { granted++ }
        assertEquals(1, granted)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun formatsChecksAndDraws() {
        assertTrue(isMobileNumber("13812345678"))
        // A number starting with 12, a ten-digit number and null are all rejected.
        assertFalse(isMobileNumber("12812345678") || isMobileNumber("1381234567") || isMobileNumber(null))
        assertEquals("138****5678", maskPhoneNumber("13812345678"))
        // A number too short to mask gives an empty string rather than a partial mask.
        assertEquals("", maskPhoneNumber("13812"))
        // Both the code 501 and that exact message are needed for a login to be required.
        assertTrue(isNeedLogin(501, "请先登录"))
        assertFalse(isNeedLogin(501, "other") || isNeedLogin(200, "请先登录"))
        // 300 draws are taken as enough to see every value; both bounds, 2 and 4, are included.
        assertEquals(setOf(2, 3, 4), (1..300).map { randomInt(2, 4) }.toSet())
        // Ordinary values get two decimals, so 1.234 becomes 1.23 and -5.0 becomes -5.00, while
        // 0.0005, 0.005 and -0.005 keep their digits rather than rounding to zero.
        assertEquals(listOf("0.0005", "0.005", "1.23", "-5.00", "-0.005"),
            listOf(0.0005, 0.005, 1.234, -5.0, -0.005).map { formatDecimal(it) })
        shadowOf(ctx).grantPermissions(ACCESS_FINE_LOCATION)
        shadowOf(ctx).denyPermissions(ACCESS_COARSE_LOCATION)
        // Without arguments the check passes, but every listed permission must be granted, so
        // adding the denied coarse permission makes it fail.
        assertTrue(hasPermissions() && hasPermissions(ACCESS_FINE_LOCATION))
        assertFalse(hasPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION))
    }
}
