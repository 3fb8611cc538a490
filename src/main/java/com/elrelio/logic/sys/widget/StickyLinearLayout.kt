/*
 * The chapter bar that stays pinned above a course's chapter list; a plain horizontal
 * LinearLayout that the page shows, hides and anchors its index popup to.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class StickyLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
