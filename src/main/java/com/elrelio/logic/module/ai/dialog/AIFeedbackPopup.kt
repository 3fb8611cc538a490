/*
 * Shows a small white rounded popup with two feedback choices for one AI message, positioned just
 * above a given screen touch point. show stores the message, updates the two icons from its
 * likeStatus, measures the content and places the window. Tapping either choice dismisses the
 * popup first and then passes the stored message to onClickLike or onClickTread. The caller must
 * call show before any tap can reach a callback, because both handlers read the message that show
 * stored.
 */
package com.elrelio.logic.module.ai.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.dpFloat
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import kotlin.math.max

class AIFeedbackPopup(val context: Context) : PopupWindow(context) {

    /**
     * Set only by show; while it is null, taps on either choice just dismiss the popup.
     */
    private var msg: AISessionMsg? = null
    private val popupView: View
    var onClickLike: (msg: AISessionMsg) -> Unit = {}
    var onClickTread: (msg: AISessionMsg) -> Unit = {}


    init {
        popupView = LayoutInflater.from(context).inflate(R.layout.popup_ai_msg_feedback, null)

        popupView.background = ShapeBuilder().apply {
            solid("#FFFFFF")
            corner(12f)
        }.build()

        contentView = popupView
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(null)
        elevation = 4.dpFloat // 添加阴影效果

        // The popup is dismissed before the callback runs, so a callback that opens another dialog
        // is not covered by this popup.
        popupView.findViewById<LinearLayout>(R.id.ll_helpful).click {
            dismiss()
            msg?.let { onClickLike(it) }
        }
        popupView.findViewById<LinearLayout>(R.id.ll_not_helpful).click {
            dismiss()
            msg?.let { onClickTread(it) }
        }
    }

    /**
     * likeStatus 1 highlights the like icon, 2 highlights the tread icon and 0 resets both; any
     * other value leaves the icons as the previous show set them.
     */
    private fun setAISessionMsg(likeStatus: Int, popupView: View) {
        when (likeStatus) {
            1 -> {
                // 点赞
                popupView.findViewById<ImageView>(R.id.iv_ai_like).setImageResource(R.drawable.icon_ai_like)
                popupView.findViewById<ImageView>(R.id.iv_ai_tread).setImageResource(R.drawable.icon_ai_tread_normal)
            }

            2 -> {
                // 点踩
                popupView.findViewById<ImageView>(R.id.iv_ai_like).setImageResource(R.drawable.icon_ai_like_normal)
                popupView.findViewById<ImageView>(R.id.iv_ai_tread).setImageResource(R.drawable.icon_ai_tread)
            }

            0 -> {
                popupView.findViewById<ImageView>(R.id.iv_ai_like).setImageResource(R.drawable.icon_ai_like_normal)
                popupView.findViewById<ImageView>(R.id.iv_ai_tread).setImageResource(R.drawable.icon_ai_tread_normal)
            }
        }

    }

    fun show(msg: AISessionMsg, anchor: View?, rawX: Float, rawY: Float) {
        this.msg = msg
        setAISessionMsg(msg.likeStatus, popupView)

        // The window is not laid out yet, so the content is measured with no limits to get its
        // natural size for the position math below.
        popupView.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        val popupWidth = popupView.measuredWidth
        val popupHeight = popupView.measuredHeight

        val viewPosition = IntArray(2)
        anchor?.getLocationOnScreen(viewPosition)

        val screenWidth = context.resources.displayMetrics.widthPixels

        // The popup is centered on the touch point and kept inside the screen width, e.g. rawX
        // 1050, width 200, screen 1080: 950 is clamped to 880.
        var x = (rawX - popupWidth / 2f).toInt()
        x = x.coerceIn(0, screenWidth - popupWidth)
        // The bottom edge sits at the touch point, and y is clamped to 0 so the popup never goes
        // above the top of the screen.
        var y = (rawY - popupHeight).toInt()
        y = max(0, y)
        super.showAtLocation(anchor ?: return, Gravity.START or Gravity.TOP, x, y)
    }

}
