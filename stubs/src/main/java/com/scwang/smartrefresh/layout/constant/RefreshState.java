// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): the states of a pull to refresh.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    /** Pulled, not yet far enough to refresh on release. */
    PullDownToRefresh,
    /** Pulled far enough: releasing refreshes. */
    ReleaseToRefresh,
    Refreshing,
    /** Released before it was far enough: going back. */
    PullDownCanceled
}
