/*
 * Declares one method through which an implementer exposes the view that scrolls.
 */
package com.elrelio.logic.sys.widget

import android.view.View

interface ScrollableContainer {

    fun getScrollableView(): View

}
