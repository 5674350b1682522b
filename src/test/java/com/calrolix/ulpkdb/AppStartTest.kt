/*
 * Covers the launch path. The splash shows a consent dialog: agreeing starts the main screen and
 * finishes the splash, cancelling finishes it without starting anything, and agreement is
 * remembered so a later splash skips the dialog. On the main screen, each tab button shows one
 * fragment and hides the others, the selected label takes the selected color, and two quick back
 * presses close the screen. A recreated screen must still show one tab at a time. The main looper
 * is idled after each tap so fragment transactions run before the checks.
 */
package com.calrolix.ulpkdb

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.bill.ui.StatisticsFragment
import app.ui.fragment.pet.PetListFragment
import app.wifi.status.WifiStatusFragment
import com.calrolix.ulpkdb.picker.PickerFragment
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
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun consentThenMainScreenTabsAndDoubleBack() {
        // Referenced so the test server is set up before the tabs start loading.
        TestServer.server
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val consent = ShadowDialog.getLatestDialog()
        assertTrue(consent.isShowing)
        consent.findViewById<View>(R.id.tv_agree).performClick()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainTabActivity::class.java.name, next.component!!.className)
        // The splash finishes itself once the main screen is started.
        assertTrue(splash.isFinishing)

        // The main screen is built from the intent the splash started.
        val main = Robolectric.buildActivity(MainTabActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.fragmentOne is WifiStatusFragment && main.fragmentOne!!.isVisible)
        // The first tab is selected from the start.
        assertTrue(main.findViewById<View>(R.id.ll_one).isSelected)

        main.findViewById<View>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.fragmentTwo is PetListFragment && main.fragmentTwo!!.isVisible)
        assertTrue(main.fragmentOne!!.isHidden)
        main.findViewById<View>(R.id.ll_three).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.fragmentThree is StatisticsFragment && main.fragmentThree!!.isVisible)
        main.findViewById<View>(R.id.ll_four).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.fragmentFour is PickerFragment && main.fragmentFour!!.isVisible)
        // Only the selected tab's label uses tab_text_selected; tv_one, no longer selected, is
        // back to tab_text_normal.
        assertEquals(main.getColor(R.color.tab_text_selected), main.findViewById<TextView>(R.id.tv_four).currentTextColor)
        assertEquals(main.getColor(R.color.tab_text_normal), main.findViewById<TextView>(R.id.tv_one).currentTextColor)
        main.findViewById<View>(R.id.ll_one).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Going back to the first tab shows fragmentOne again and hides fragmentFour.
        assertTrue(main.fragmentOne!!.isVisible && main.fragmentFour!!.isHidden)

        // The first back press keeps the screen open; a second one right after finishes it.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun cancelClosesAndAgreementIsRemembered() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Cancel finishes the splash without starting any activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(first.isFinishing)
        assertNull(shadowOf(first).nextStartedActivity)

        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Agreeing on the second splash stores the choice; the reset clears the dialog record, so
        // a null latest dialog below proves the third splash showed none.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        ShadowDialog.reset()
        val third = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(MainTabActivity::class.java.name, shadowOf(third).nextStartedActivity.component!!.className)
    }

    @Test
    fun backPressesFurtherApartThanTwoSecondsDoNotExit() {
        val main = Robolectric.buildActivity(MainTabActivity::class.java).setup().get()
        main.onBackPressed()
        // The test waits 2100 ms of real time, past the two-second window, so the second press
        // counts as a first press again.
        Thread.sleep(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
    }

    @Test
    fun recreatedMainScreenShowsOneTabAtATime() {
        // After recreate, fl_content must hold only fragmentOne, with no duplicate left from
        // before.
        val controller = Robolectric.buildActivity(MainTabActivity::class.java).setup().recreate()
        val main = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(main.fragmentOne), main.supportFragmentManager.fragments.filter { it.id == R.id.fl_content })
        main.findViewById<View>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After switching, fragmentTwo is the only visible fragment.
        assertEquals(listOf(main.fragmentTwo), main.supportFragmentManager.fragments.filter { it.isVisible })
    }
}
