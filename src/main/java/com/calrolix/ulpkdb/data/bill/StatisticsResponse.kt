package com.calrolix.ulpkdb.data.bill

/** The sums of one bill type for a period. */
class StatisticsResponse {
    var totalAmount: String = "0"
    var averageAmount: String = "0"
    /** Per category. */
    var typeStatisticsList: List<StatisticsItem>? = null
    /** Per label. */
    var tagStatisticsList: List<StatisticsItem>? = null
    /** The chart's points: one per day of a month or range, one per month of a year. */
    var statisticsDataList: List<StatisticsItem>? = null
}

/** One sum: a category, a label, or a chart point's date ("yyyy-MM-dd", or "yyyy-MM" for a month). */
class StatisticsItem(val name: String, val totalAmount: String)
