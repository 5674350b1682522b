/*
 * Tests PetDetailActivity, which requests a pet's details for the name in its "petName" extra from
 * the local TestServer and fills labelled text fields, eight rating bars, and sections that hide
 * when empty. The success tests wait until the price text appears. Failure tests have no text to
 * wait on, so they wait for the activity's private request job to complete, then check that the
 * fields are still empty.
 */
package com.calrolix.ulpkdb.loebsidrp

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import app.common.util.PetAdapter
import com.mh.wifi.stdwf.R
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.TestServer
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class PetDetailActivityTest {
    private fun open(name: String): PetDetailActivity {
        // Evaluated only for its side effect: the server is running before the activity sends its
        // request.
        TestServer.server
        val intent = Intent(RuntimeEnvironment.getApplication(), PetDetailActivity::class.java).putExtra("petName", name)
        return Robolectric.buildActivity(PetDetailActivity::class.java, intent).setup().get()
    }

    private fun PetDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun PetDetailActivity.waitForRequest() {
        // Reads the private "job" field by reflection. Waiting for the job to complete also covers
        // failed requests, which change no text a test could wait on.
        val job = PetDetailActivity::class.java.getDeclaredField("job").apply { isAccessible = true }.get(this) as Job
        waitUntil { job.isCompleted }
    }

    @Test
    fun showsTheDetailsOfThePetNamed() {
        val a = open("布偶猫")
        waitUntil { a.text(R.id.tv_price).isNotEmpty() }
        assertEquals("宠物名称：布偶猫", a.text(R.id.tv_pet_name))
        assertEquals("原产地：美国 寿命：12-15年", a.text(R.id.tv_nation_life))
        assertEquals("价格：5000-15000元", a.text(R.id.tv_price))
        val ratings = listOf(R.id.rating_sticky, R.id.rating_beauty, R.id.rating_shout, R.id.rating_odour,
            R.id.rating_friendly, R.id.rating_saliva, R.id.rating_lint, R.id.rating_active)
        // The values follow the order of the `ratings` ids.
        assertEquals(listOf(5f, 3f, 2f, 1f, 5f, 1f, 4f, 2f), ratings.map { a.findViewById<RatingBar>(it).rating })
        assertEquals("布偶猫原产于美国，寿命约12-15年。", a.text(R.id.tv_message))
        assertEquals("定时定量喂食，保证清洁饮水。", a.text(R.id.tv_feed))
        assertEquals("近似品种：伯曼猫", a.text(R.id.tv_relative))
        assertEquals("挑选时看精神、毛色和眼耳是否干净。", a.text(R.id.tv_pick))
    }

    @Test
    fun emptyRelativeHidesItsSection() {
        val a = open("暹罗猫")
        waitUntil { a.text(R.id.tv_price).isNotEmpty() }
        // This pet's relative field is empty, so the whole section is GONE.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ly_relative).visibility)
    }

    @Test
    fun failedRequestLeavesTheScreenAsItWas() {
        // With a wrong key the request completes but fills nothing, so the price stays empty.
        PetAdapter.put("jisu_ak", "wrong")
        val badKey = open("布偶猫")
        badKey.waitForRequest()
        assertEquals("", badKey.text(R.id.tv_price))

        PetAdapter.put("jisu_ak", "")
        val url = System.getProperty("server_url_3")
        // Port 1 on the loopback address has no listener, so the request fails to connect. The
        // finally block restores the URL for later tests.
        System.setProperty("server_url_3", "http://127.0.0.1:1/") // nothing listens there
        try {
            val down = open("布偶猫")
            down.waitForRequest()
            assertEquals("", down.text(R.id.tv_nation_life))
        } finally {
            System.setProperty("server_url_3", url)
        }
    }
}
