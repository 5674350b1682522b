/*
 * Adapts a StatisticsFragment into a plain function, so invoking it reloads that fragment.
 */
package app.bill.ui

/**
 * 被调用时刷新统计数据
 */
class StatisticsRefreshAction(
    private val fragment: StatisticsFragment
) : () -> Unit {

    override fun invoke() {
        fragment.reload()
    }
}
