/*
 * Inflates a like/tread button pair into this view, then lets callers read the two buttons' ids,
 * switch their icons by a rating status, and show or hide both together. Every method looks the
 * buttons up again with findViewById, so the view keeps no state of its own.
 */
package com.elrelio.logic.module.ai.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elneren.common.ext.visible
import com.elrelio.logic.R

class AIMsgCommentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

  init {
    // Passing this as the root attaches the inflated children directly to this ConstraintLayout,
    // which is why later findViewById calls on this view find both buttons.
    inflate(context, R.layout.item_bottom_ai_like_or_tread, this)

  }

  fun getLikeId(): Int {
    return findViewById<ImageView>(R.id.btn_ai_like).id
  }

  fun getTreadId(): Int {
    return findViewById<ImageView>(R.id.btn_ai_tread).id
  }

  fun setAISessionMsg(likeStatus:Int) {
    // Status 1 highlights like, 2 highlights tread and 0 shows both plain; any other value leaves
    // the current icons unchanged.
    when (likeStatus) {
      1 -> {
        findViewById<ImageView>(R.id.btn_ai_like).setImageResource(R.drawable.icon_ai_like)
        findViewById<ImageView>(R.id.btn_ai_tread).setImageResource(R.drawable.icon_ai_tread_normal)
      }
      2 -> {
        findViewById<ImageView>(R.id.btn_ai_like).setImageResource(R.drawable.icon_ai_like_normal)
        findViewById<ImageView>(R.id.btn_ai_tread).setImageResource(R.drawable.icon_ai_tread)
      }
      0 -> {
        findViewById<ImageView>(R.id.btn_ai_like).setImageResource(R.drawable.icon_ai_like_normal)
        findViewById<ImageView>(R.id.btn_ai_tread).setImageResource(R.drawable.icon_ai_tread_normal)
      }
    }
  }

  fun visibleCommentView(flag:Boolean){
    findViewById<ImageView>(R.id.btn_ai_like).visible(flag)
    findViewById<ImageView>(R.id.btn_ai_tread).visible(flag)
  }
}
