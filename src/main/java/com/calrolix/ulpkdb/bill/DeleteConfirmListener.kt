/*
 * Handles the confirmed delete from BillDetailActivity's dialog. When the user is logged in, it
 * passes the bill's id to the activity's deleteBill. Otherwise it finds the bill in the locally
 * saved daily list by date text, day entry id and bill id. It subtracts the bill's amount from
 * that day's and the overall income or expenditure, removes the bill, saves the list and closes
 * the screen. Every value comes from the activity's fields, so those must describe the bill on
 * screen.
 */
package com.calrolix.ulpkdb.bill

import com.calrolix.ulpkdb.data.bill.BillChangedEvent
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import org.greenrobot.eventbus.EventBus
import app.dialog.DeleteDialog
import app.bill.ui.BillCategoryManager
import app.util.ext.isLoggedIn
import app.common.util.ToastUtils

// 删除确认监听器
class DeleteConfirmListener(private val activity: BillDetailActivity) : DeleteDialog.OnDeleteListener {
    override fun delete() {
        MobclickAgent.onEvent(activity, "deleteBill")
        // 未登录删除本地内容
        if (isLoggedIn()) {
            activity.deleteBill(activity.billId)
        } else {
            // A null list ends the method with no toast and no change.
            val dailyBills = BillCategoryManager.getDailyBills()
            dailyBills?.let { list ->
                var removed = false
                for (bill in list) {
                    // Matches when the bill's date text occurs in chooseMonth; removed stops the search
                    // after the first removal.
                    if (activity.chooseMonth.contains(bill.date) && !removed) {
                        // A matching day must carry a home bill bean with a detail list, because
                        // !! throws otherwise.
                        val jzHomeBillBean = bill.JZHomeBillBean!!
                        val dailyBillDetailList = jzHomeBillBean.dailyBillDetailList!!
                        for (dailyBillDetail in dailyBillDetailList) {
                            if (dailyBillDetail.id == activity.dailyBillId && !removed) {
                                val userAccountBooks = dailyBillDetail.userAccountBooks!!
                                for (userAccountBook in userAccountBooks) {
                                    if (userAccountBook.id == activity.billId && !removed) {
                                        if (activity.billTypeName == "收入") {
                                            // The amount strings must parse as numbers, or
                                            // BigDecimal throws. For example, a day income of
                                            // "50.00" minus "20" leaves "30.00".
                                            dailyBillDetail.incomeAmount = BigDecimal(dailyBillDetail.incomeAmount).subtract(BigDecimal(activity.billAmount)).toString()
                                            jzHomeBillBean.totalIncomeAmount = BigDecimal(jzHomeBillBean.totalIncomeAmount).subtract(BigDecimal(activity.billAmount)).toString()
                                        } else {
                                            dailyBillDetail.expenditureAmount = BigDecimal(dailyBillDetail.expenditureAmount).subtract(BigDecimal(activity.billAmount)).toString()
                                            jzHomeBillBean.totalExpenditureAmount = BigDecimal(jzHomeBillBean.totalExpenditureAmount).subtract(BigDecimal(activity.billAmount)).toString()
                                        }
                                        // Breaking right after remove ends the for-each before its
                                        // iterator is used again, which would otherwise throw
                                        // ConcurrentModificationException.
                                        userAccountBooks.remove(userAccountBook)
                                        removed = true
                                        break
                                    }
                                }
                                // Runs for the matched day entry whether or not a bill was removed
                                // from it. An entry left with no bills is dropped, again breaking
                                // right after the removal.
                                if (userAccountBooks.size == 0) {
                                    dailyBillDetailList.remove(dailyBillDetail)
                                    break
                                }
                            }
                        }
                    }
                }

                // A bill that no kept entry matches is not reported as deleted, and the screen stays.
                if (!removed) {
                    ToastUtils.show("删除失败")
                    return@let
                }
                // 保存更新后的数据
                BillCategoryManager.saveDailyBills(list)

                ToastUtils.show("删除成功")
                // Posts the same event code as the server path, so listeners refresh the same way,
                // and then closes the detail screen.
                EventBus.getDefault().post(BillChangedEvent(100))
                activity.finish()
            }
        }
    }
}
