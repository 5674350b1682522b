package com.calrolix.ulpkdb.data.bill

/** Bills kept on the phone while logged out, one entry per month ("yyyy-MM"). */
class MonthBill(var date: String, var JZHomeBillBean: HomeBillBean?)

class HomeBillBean(
    var totalIncomeAmount: String,
    var totalExpenditureAmount: String,
    var dailyBillDetailList: MutableList<DailyBillDetail>?
)

/** One day ("yyyy-MM-dd") and its bills. */
class DailyBillDetail(
    var id: Long,
    var date: String,
    var incomeAmount: String,
    var expenditureAmount: String,
    var userAccountBooks: MutableList<BillEntry>?
)
