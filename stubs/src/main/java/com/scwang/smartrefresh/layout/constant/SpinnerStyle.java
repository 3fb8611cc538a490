// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): how the header moves with the pull.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** The header moves down with the content. */
    Translate
}
