// Stand-in replacement for the TwinklingRefreshLayout library's listener: callers override the
// hooks they need; TwinklingRefreshLayout calls them on the main thread.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    /** The user pulled down at the top (or startRefresh ran): reload, then call finishRefreshing. */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** The user pulled up at the end: load the next page, then call finishLoadmore. */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
