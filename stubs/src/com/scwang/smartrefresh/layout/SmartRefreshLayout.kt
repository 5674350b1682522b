// Stand-in for SmartRefreshLayout (its old package is not served): a layout around one scrolling
// child. A pull down at the top calls the refresh listener, a pull up at the bottom the load-more
// listener, each only while enabled.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var enableRefresh = true
    private var enableLoadMore = true
    private var downY = 0f
    var isRefreshing = false
        private set
    var isLoading = false
        private set

    fun setEnableRefresh(enabled: Boolean): SmartRefreshLayout = apply { enableRefresh = enabled }

    fun setEnableLoadMore(enabled: Boolean): SmartRefreshLayout = apply { enableLoadMore = enabled }

    fun setOnRefreshListener(listener: OnRefreshListener): SmartRefreshLayout = apply { refreshListener = listener }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener): SmartRefreshLayout = apply { loadMoreListener = listener }

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener): SmartRefreshLayout = apply {
        refreshListener = listener
        loadMoreListener = listener
    }

    /** What a pull down at the top does. */
    fun autoRefresh(): Boolean {
        // Calls the listener at once and moves no header, unlike SmartRefreshLayout, which first
        // animates its header into place and only then calls onRefresh.
        if (!enableRefresh || refreshListener == null || isRefreshing) return false
        isRefreshing = true
        refreshListener!!.onRefresh(this)
        return true
    }

    /** What a pull up at the bottom does. */
    fun autoLoadMore(): Boolean {
        if (!enableLoadMore || loadMoreListener == null || isLoading) return false
        isLoading = true
        loadMoreListener!!.onLoadMore(this)
        return true
    }

    /**
     * Clears the flag at once, unlike the library, which keeps the header shown for a short
     * finishing delay and animation.
     */
    override fun finishRefresh(): RefreshLayout = apply { isRefreshing = false }

    override fun finishLoadMore(): RefreshLayout = apply { isLoading = false }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val child = getChildAt(0) ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                return (dy > PULL && !child.canScrollVertically(-1)) || (dy < -PULL && !child.canScrollVertically(1))
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_UP) {
            val dy = ev.y - downY
            if (dy > PULL) autoRefresh() else if (dy < -PULL) autoLoadMore()
        }
        return true
    }

    private companion object {
        const val PULL = 120f
    }
}
