/*
 * Tab state in which tabTitleForShow starts as tabTitle and later shows the chosen option.
 */
package com.elrelio.logic.sys.widget.filterTab

data class Tab(val tabTitle: String, var isCheck: Boolean = false, var childOptions: MutableList<Option>? = null) {

    var tabTitleForShow: String = tabTitle
}
