/*
 * Shows one bill passed in by Intent extras and lets the user edit or delete it. initView copies
 * the extras into fields and refreshUi draws them. The edit button sends those fields to
 * AddBillActivity with request code 100, and onActivityResult reads the returned BillEntry back
 * into them and redraws. Delete goes through DeleteDialog and DeleteConfirmListener, which either
 * calls deleteBill for a server delete or edits the locally saved list, reading this activity's
 * fields either way. A successful edit or delete posts BillChangedEvent(100) on EventBus, and a
 * delete then closes the screen.
 */
package com.calrolix.ulpkdb.bill

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.mh.wifi.stdwf.R
import com.calrolix.ulpkdb.data.bill.BillChangedEvent
import com.calrolix.ulpkdb.data.bill.BillEntry
import com.calrolix.ulpkdb.base.BaseActivity2
import com.daltavo.app.bill.AddBillActivity
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.bill.ui.BillCategoryManager
import app.dialog.DeleteDialog
import app.common.util.ClickHelper
import app.common.util.NetworkUtils
import app.common.util.PetAdapter
import app.common.util.TitleBarHelper
import app.common.util.ToastUtils
import app.util.ext.isNeedLogin
import app.network.ApiClient

class BillDetailActivity : BaseActivity2() {
    /**
     * Holds the running server delete so onDestroy can cancel it; each deleteBill call replaces
     * it.
     */
    private var deleteJob: Job? = null
    override fun getLayoutId(): Int = R.layout.activity_bill_detail

    /**
     * Used when the caller passes no "billType" extra; it is sent to the edit screen, and an
     * edit's result replaces it.
     */
    private var billType = 2

    /**
     * These fields hold the bill on screen. Their setters are private, so only the launch extras
     * and edit results change them, while DeleteConfirmListener reads them to find and remove the
     * bill.
     */
    var billId: Long = 0
        private set
    var billTypeName = ""
        private set
    var billName: String? = null
        private set
    var billAmount = ""
        private set
    var billDate: String? = null
        private set
    var remarks: String? = null
        private set
    var tagName: String? = null
        private set
    /**
     * The one field with a public setter. It stays empty when the launch has no chooseMonth extra,
     * and DeleteConfirmListener matches saved day dates against it as text.
     */
    var chooseMonth = ""
    var dailyBillId = 0L
        private set
    var accountType: String? = null
        private set

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        TitleBarHelper.fitTitleBar(this, findViewById<LinearLayout>(R.id.rl_title))

        MobclickAgent.onEvent(this, "billDetails")
        billId = intent.getLongExtra("billId", 0)
        billType = intent.getIntExtra("billType", 2)
        // The billTypeName and billAmount extras are required: getStringExtra returns null when
        // one is missing, and !! then throws a NullPointerException.
        billTypeName = intent.getStringExtra("billTypeName")!!
        billName = intent.getStringExtra("billName")
        billAmount = intent.getStringExtra("billAmount")!!
        billDate = intent.getStringExtra("billDate")
        remarks = intent.getStringExtra("remarks")
        tagName = intent.getStringExtra("tagName")
        accountType = intent.getStringExtra("accountType")
        dailyBillId = intent.getLongExtra("dailyBillId", 0L)
        // A missing chooseMonth extra keeps the empty default rather than storing null.
        val chooseMonthExtra = intent.getStringExtra("chooseMonth")
        if (chooseMonthExtra != null) {
            chooseMonth = chooseMonthExtra
        }

        refreshUi()
    }

    /**
     * Redraws every view from the fields, so it runs after the launch and again after each edit
     * result.
     */
    private fun refreshUi() {
        // The amount text goes into the tv_account_type view. The category icon is looked up by
        // billName, which must be non-null at this point.
        findViewById<TextView>(R.id.tv_account_type).setText(billAmount)
        findViewById<TextView>(R.id.tv_bill_name).setText(billName)
        findViewById<TextView>(R.id.tv_time).setText(billDate)
        Glide.with(this)
            .load(BillCategoryManager.getIconRes(billName!!))
            .into(findViewById<ImageView>(R.id.iv_type))
        // Both rows are hidden first so a redraw after an edit keeps no tag or remark from the
        // earlier values. For example, a set tag with an empty remark gives a visible container
        // that shows only the label.
        findViewById<TextView>(R.id.tv_label).visibility = View.GONE
        findViewById<TextView>(R.id.tv_remark).visibility = View.GONE
        // So is their container, which stays hidden when both are now empty.
        findViewById<LinearLayout>(R.id.ly_remark).visibility = View.GONE
        if ((remarks == null || remarks!!.isEmpty()) && (tagName == null || tagName!!.isEmpty())) {
            return
        }
        findViewById<LinearLayout>(R.id.ly_remark).visibility = View.VISIBLE

        if (!(tagName == null || tagName!!.isEmpty())) {
            findViewById<TextView>(R.id.tv_label).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_label).setText(tagName)
        }
        if (!(remarks == null || remarks!!.isEmpty())) {
            findViewById<TextView>(R.id.tv_remark).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_remark).setText(remarks)
        }
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Opens the edit screen with every field plus isAppend 2. Request code 100 is the only
        // code onActivityResult accepts, so the two must change together.
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_editor), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                MobclickAgent.onEvent(this@BillDetailActivity, "editBill")
                val intent = Intent(this@BillDetailActivity, AddBillActivity::class.java)
                intent.putExtra("isAppend", 2)
                intent.putExtra("billId", billId)
                intent.putExtra("dailyBillId", dailyBillId)
                intent.putExtra("billTypeName", billTypeName)
                intent.putExtra("billName", billName)
                intent.putExtra("billAmount", billAmount)
                intent.putExtra("billDate", billDate)
                intent.putExtra("billType", billType)
                intent.putExtra("remarks", remarks)
                intent.putExtra("tagName", tagName)
                intent.putExtra("chooseMonth", chooseMonth)
                intent.putExtra("accountType",accountType)
                startActivityForResult(intent, 100)
            }
        })
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_delete), object : ClickHelper.OnClickCallback {
            override fun onClick() {

                // The dialog only reports the confirmation; DeleteConfirmListener chooses between
                // server and local deletion.
                val deleteDialog = DeleteDialog(this@BillDetailActivity)
                deleteDialog.setOnDeleteListener(DeleteConfirmListener(this@BillDetailActivity))
                deleteDialog.show()
            }
        })
    }

    /**
     * 删除账单
     */
    fun deleteBill(id: Long) {
        // When offline, no request is made and only a failure toast is shown.
        if (NetworkUtils.isNetworkAvailable()) {
            // Runs on the main dispatcher so the toast, the event and finish can touch the UI. The
            // job is kept so onDestroy can cancel it.
            deleteJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    launch {
                        try {
                            val response = ApiClient(1).create().deleteBill(
                                id)
                            dismissLoading()
                            // Code 200 means the server removed the bill: other screens are told
                            // through BillChangedEvent(100) and this screen closes.
                            if (response.code == 200) {
                                ToastUtils.show("删除成功")
                                EventBus.getDefault()
                                    .post(BillChangedEvent(100))
                                this@BillDetailActivity.finish()
                            } else {
                                // A code that isNeedLogin accepts clears the stored login through
                                // forceLogout. Any other failure shows the server's message.
                                if (isNeedLogin(response.code, response.message)) {
                                    forceLogout()
                                } else {
                                    ToastUtils.show(response.message)
                                }
                            }
                        } catch (e: Exception) {
                            // A delete cancelled with the screen ends here quietly.
                            if (e is CancellationException) throw e
                            // Any other error, such as a failed request, is shown as the
                            // exception's text.
                            dismissLoading()
                            ToastUtils.show(e.toString())
                        }
                    }
                } catch (e: Exception) {
                    dismissLoading()
                    ToastUtils.show(e.toString())
                }
            }
        } else {
            dismissLoading()
            ToastUtils.show("网络连接失败")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a pending delete from toasting, posting or finishing after the
        // screen is gone. The unregister pairs with the register in initView.
        deleteJob?.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 强制登出
     */
    private fun forceLogout() {
        // Blanks the token and phone and sets is_login to false. It only shows a toast and opens
        // no login screen.
        PetAdapter.put("login_token", "")
        PetAdapter.put("is_login", false)
        PetAdapter.put("login_phone", "")
        ToastUtils.show("登录失效，请重新登录")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BillChangedEvent) {
        event.tag
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 is handled, and resultCode is not checked, so any returned Intent
        // is read. It must carry a BillEntry under singleBillBean, because the cast throws on null
        // or on another type.
        if (requestCode == 100) {
            data?.let {
                val billEntry = it.getSerializableExtra("singleBillBean") as BillEntry
                // A billType of 1 maps to income, and anything else, null included, maps to
                // expenditure. A null billType is then stored as 2, matching the launch default.
                billTypeName = if (billEntry.billType == 1) {
                    "收入"
                } else {
                    "支出"
                }
                billType = billEntry.billType ?: 2
                billId = billEntry.id
                billName = billEntry.billName
                // Concatenating with an empty string stores the amount's text form, for example
                // 12.5 becomes "12.5".
                billAmount = "" + billEntry.billAmount
                billDate = billEntry.billDate
                remarks = billEntry.remarks
                tagName = billEntry.tagName
                chooseMonth = billEntry.chooseMonth
                dailyBillId = billEntry.dailyBillId

                // accountType is rebuilt from the numeric booksType, and the event tells other
                // screens the bill changed before this one redraws.
                accountType = getBooksTypeName(billEntry.booksType)
                EventBus.getDefault().post(BillChangedEvent(100))
                refreshUi()
            }
        }
    }

    /**
     * Codes 2 to 6 each map to their own book name, for example 4 gives "生意账本". Every other code,
     * 0 and 1 included, falls back to "标准账本".
     */
    fun  getBooksTypeName(booksType: Int): String {
        val booksName = when (booksType) {
            2 -> {
                "日常账本"
            }

            3 -> {
                "宠物账本"
            }

            4 -> {
                "生意账本"
            }

            5 -> {
                "家庭账本"
            }

            6 -> {
                "理财账本"
            }

            else -> {
                "标准账本"
            }
        }
        return booksName
    }
}
