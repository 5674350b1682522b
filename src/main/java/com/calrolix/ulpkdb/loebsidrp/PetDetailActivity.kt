/*
 * Shows the details of one pet whose name comes in as an intent extra. initView reads that name,
 * fits the title bar and wires the back button. loadAd then calls requestPetInfo, which hands the
 * open id from loadAccount to a coroutine on the main dispatcher. That coroutine fetches the
 * detail and, on status 0 with a non-null result, fills the views through showPetInfo. The
 * coroutine's Job is kept so onDestroy can cancel a request still in flight.
 */
package com.calrolix.ulpkdb.loebsidrp

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.mh.wifi.stdwf.R
import com.mqobhqtpkh.qqxujhhe.ResultPet
import com.calrolix.ulpkdb.base.BaseActivity2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.util.ext.prepareGroup
import app.util.ext.loadAccount
import app.network.ApiClient
import app.common.util.TitleBarHelper
import app.common.util.PetAdapter
import app.common.util.ToastUtils

class PetDetailActivity : BaseActivity2() {

    /**
     * Each requestPetInfo call replaces this, so onDestroy cancels only the most recent request.
     */
    private var job: Job? = null

    /**
     * requestPetInfo sends this as the query name exactly as it stands, so initView must have set
     * it first.
     */
    private var petName = ""

    override fun getLayoutId(): Int = R.layout.activity_pet_detail

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }

    override fun loadAd() {
        prepareGroup(findViewById<FrameLayout>(R.id.fl_n))
        requestPetInfo()
    }

    override fun initView(savedInstanceState: Bundle?) {
        PetAdapter.put("isFirst", true)
        PetAdapter.put("ispet_na", true)
        TitleBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        TitleBarHelper.setDarkStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        intent?.let {
            // The string template turns a missing extra into the text "null", so with no "petName"
            // extra the request asks for "null" rather than an empty name.
            petName = "${it.getStringExtra("petName")}"
        }
        findViewById<TextView>(R.id.tv_pet_name).text = "宠物名称：$petName"
    }

    // Loads the pet's details once the open id is available
    fun requestPetInfo() {
        loadAccount { openId ->
            job = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val response = ApiClient(3).create().getPetDetail(openId, petName)

                    val result = response.result
                    // Any other status, or a null result, leaves the screen as laid out and shows
                    // no message.
                    if (response.status == 0 && result != null) {
                        showPetInfo(result)
                    }
                } catch (e: Exception) {
                    // A failed request is shown; one cancelled as the screen closes is not.
                    if (e is CancellationException) throw e
                    ToastUtils.show(e.toString())
                }
            }
        }

    }

    fun showPetInfo(result: ResultPet) {
        findViewById<TextView>(R.id.tv_nation_life).text =
            "原产地：${result.nation} 寿命：${result.life}"
        findViewById<TextView>(R.id.tv_price).text = "价格：${result.price}"
        // Glide.with(this) ties the image load to this activity's lifecycle.
        Glide.with(this).load(result.pic).into(findViewById<ImageView>(R.id.iv_pet_img))
        // If any rating assignment throws, the remaining bars are skipped and the exception is
        // dropped, while the text fields below are still filled.
        try {
            findViewById<RatingBar>(R.id.rating_sticky).rating = result.sticky
            findViewById<RatingBar>(R.id.rating_beauty).rating = result.beauty
            findViewById<RatingBar>(R.id.rating_shout).rating = result.shout
            findViewById<RatingBar>(R.id.rating_odour).rating = result.odour
            findViewById<RatingBar>(R.id.rating_friendly).rating = result.friendly
            findViewById<RatingBar>(R.id.rating_saliva).rating = result.saliva
            findViewById<RatingBar>(R.id.rating_lint).rating = result.lint
            findViewById<RatingBar>(R.id.rating_active).rating = result.active
        } catch (e: Exception) {
        }
        findViewById<TextView>(R.id.tv_message).text = result.message
        findViewById<TextView>(R.id.tv_feed).text = result.feed
        // A null or empty relative hides the whole ly_relative group instead of showing a blank
        // text.
        if (result.relative.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.ly_relative).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_relative).text = result.relative
        }
        findViewById<TextView>(R.id.tv_pick).text = result.pick
    }
}
