// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): the layout a header works in.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
