// Stand-in for SmartRefreshLayout's API (its old package is not served): only the members this app calls.
package com.scwang.smartrefresh.layout.api

interface RefreshLayout {
    fun finishRefresh(): RefreshLayout
    fun finishLoadMore(): RefreshLayout
}
