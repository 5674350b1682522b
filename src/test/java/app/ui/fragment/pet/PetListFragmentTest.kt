/*
 * Opens the main screen's second tab against a local test server and checks the pet list. It
 * covers pages of ten for the default type, opening a detail screen, load-more stopping at the
 * server's total, refresh and switching types. It also checks what happens when the key is wrong,
 * a request hangs, or a load-more fails. The server address comes from the system property
 * server_url_3; tests point it at a silent socket or a closed port and then restore it. The
 * fragment's private job is read by reflection to watch the request in flight.
 */
package app.ui.fragment.pet

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.common.util.PetAdapter as Prefs
import com.calrolix.ulpkdb.MainTabActivity
import com.calrolix.ulpkdb.loebsidrp.PetDetailActivity
import com.mh.wifi.stdwf.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.TestServer
import testutil.waitUntil
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class PetListFragmentTest {
    /**
     * Set by openTab, so each test must call openTab before using the view getters below.
     */
    private lateinit var fragment: PetListFragment
    private val list get() = fragment.requireView().findViewById<RecyclerView>(R.id.rv_pet_list)
    /**
     * PetAdapter here is the list adapter of this package; the preferences helper with the same
     * name is imported as Prefs.
     */
    private val names get() = (list.adapter as PetAdapter).data.map { it.name }
    private val refresh get() = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    /**
     * Reflection reads the current job on every access, so a later load changes what it returns;
     * tests copy it into a local before waiting on it.
     */
    private val job get() = PetListFragment::class.java.getDeclaredField("job").apply { isAccessible = true }.get(fragment) as Job

    private fun openTab(): MainTabActivity {
        // Referenced first so the test server is set up before the tab requests its first page.
        TestServer.server
        val activity = Robolectric.buildActivity(MainTabActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.ll_two).performClick()
        // Idling the main looper runs the fragment transaction, so fragmentTwo is attached before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        fragment = activity.fragmentTwo!!
        return activity
    }

    @Test
    fun listsPetsByTypeWithRefreshAndLoadMore() {
        val activity = openTab()
        waitUntil { names.size == 20 } // pages 1 and 2 of type 1
        assertEquals("布偶猫", names[0])
        // Clicking the first row starts the detail activity and passes the pet's name as the
        // petName extra.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PetDetailActivity::class.java.name, started.component!!.className)
        assertEquals("布偶猫", started.getStringExtra("petName"))

        assertTrue(refresh.autoLoadMore()) // 20 of 23
        waitUntil { names.size == 22 } // page 3 repeats 布偶猫: the first one stays
        assertEquals(1, names.count { it == "布偶猫" })
        assertFalse(refresh.autoLoadMore()) // 3 × 10 passes the total

        assertTrue(refresh.autoRefresh())
        // A refresh drops the merged pages and loads back up to 20 entries.
        waitUntil { names.size == 20 }
        assertTrue(refresh.autoLoadMore()) // back under the total: on again

        // ll_gg switches to another type, whose list holds just three pets.
        fragment.requireView().findViewById<View>(R.id.ll_gg).performClick()
        waitUntil { names == listOf("金毛寻回犬", "哈士奇", "柯基犬") }
    }

    @Test
    fun wrongKeyLeavesTheListAsItWas() {
        openTab()
        waitUntil { names.size == 20 }
        // A wrong value stored under jisu_ak makes the reload fail; the list must keep its 20
        // entries rather than be cleared.
        Prefs.put("jisu_ak", "wrong")
        refresh.autoRefresh()
        val reload = job
        // Waits on the job captured right after the refresh, since the getter could return a later
        // one.
        waitUntil { reload.isCompleted }
        assertEquals(20, names.size)
    }

    @Test
    fun switchingTabsDropsThePendingPageOfTheOldType() {
        openTab() // page 1 of type 1 is on its way
        val url = System.getProperty("server_url_3")
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { silent -> // takes requests, never answers
            System.setProperty("server_url_3", "http://127.0.0.1:${silent.localPort}/")
            // The address was swapped after page 1 was requested, so page 1 still arrives and page
            // 2 goes to the silent socket.
            waitUntil { names.size == 10 }
            val pending = job // page 2 of type 1, waiting on the silent server
            // Restored before the type switch so the new type loads from the test server.
            System.setProperty("server_url_3", url)
            fragment.requireView().findViewById<View>(R.id.ll_gg).performClick()
            // The type switch must cancel the pending job, so no late page of the old type is
            // added to the new list.
            assertTrue(pending.isCancelled)
            waitUntil { names == listOf("金毛寻回犬", "哈士奇", "柯基犬") }
        }
    }

    @Test
    fun aFailedLoadMoreIsShownAndThatPageLoadsNextTime() {
        openTab()
        waitUntil { names.size == 20 }
        val url = System.getProperty("server_url_3")
        System.setProperty("server_url_3", "http://127.0.0.1:1/") // nothing listens there
        try {
            refresh.autoLoadMore()
            // The failed load-more is reported through a toast.
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
        } finally {
            System.setProperty("server_url_3", url)
        }
        // The failed page must not move the page counter on, so this retry asks for page 3 again.
        refresh.autoLoadMore()
        waitUntil { names.size == 22 } // page 3, not page 4
    }
}
