/*
 * Empty-state view for the landscape interaction area, built from one inflated layout with an
 * icon, a title, a message and an action. Its setters are private, so content is set only through
 * the nested builder. Each chained builder call forwards to the matching setter on a single
 * instance, and build() returns that instance.
 */
package com.elrelio.logic.module.player.view

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elneren.common.ext.visible
import com.elrelio.logic.R

/**
 * Describe : 横屏互动区空布局
 */
class VodImEmptyView @JvmOverloads constructor(context: Context?) : FrameLayout(context!!) {

    /**
     * Passing this as root attaches the inflated layout as a child of this FrameLayout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_land_im_empty_view, this)
    }

    /**
     * Each setter makes its child visible before filling it, so any child the builder never
     * touches keeps the visibility the layout gives it.
     */
    private fun setIcon(res: Int) {
        findViewById<ImageView>(R.id.iv_empty_icon).visible()
        findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(res)
    }

    private fun setTitle(res: Int) {
        findViewById<TextView>(R.id.tv_empty_title).visible()
        findViewById<TextView>(R.id.tv_empty_title).text = context.getString(res)
    }

    private fun setMsg(res: Int) {
        findViewById<TextView>(R.id.tv_empty_msg).visible()
        findViewById<TextView>(R.id.tv_empty_msg).text = context.getString(res)
    }
    private fun getMsgTextView(): TextView = findViewById<TextView>(R.id.tv_empty_msg)

    /**
     * The click listener runs the given lambda. Calling this again replaces both the text and the
     * earlier listener.
     */
    private fun setAction(actionInfoRes: Int, action: () -> Unit) {
        findViewById<TextView>(R.id.tv_empty_action).visible()
        findViewById<TextView>(R.id.tv_empty_action).text = context.getString(actionInfoRes)
        findViewById<TextView>(R.id.tv_empty_action).setOnClickListener { action() }
    }

    class EmptyViewBuilder(context: Context) {
        private var emptyView: VodImEmptyView? = VodImEmptyView(context)

        fun setIcon(res: Int): EmptyViewBuilder {
            emptyView?.setIcon(res)
            return this
        }

        fun setTitle(res: Int): EmptyViewBuilder {
            emptyView?.setTitle(res)
            return this
        }

        fun setMsg(res: Int): EmptyViewBuilder {
            emptyView?.setMsg(res)
            return this
        }

        /**
         * getDimension already returns pixels, so COMPLEX_UNIT_PX applies the value unscaled. A
         * unit such as SP would scale it a second time.
         */
        fun setMsgSize(res: Int): EmptyViewBuilder {
            emptyView?.apply {
                getMsgTextView()?.apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(res))
                }
            }
            return this
        }

        fun setMsgColorRes(res: Int): EmptyViewBuilder {
            emptyView?.apply {
                getMsgTextView()?.apply {
                    setTextColor(ContextCompat.getColor(context, res))
                }
            }
            return this
        }

        fun setMsgColorInt(color: Int): EmptyViewBuilder {
            emptyView?.apply {
                getMsgTextView()?.apply {
                    setTextColor(color)
                }
            }
            return this
        }

        fun setAction(actionInfoRes: Int, action: () -> Unit): EmptyViewBuilder {
            emptyView?.setAction(actionInfoRes, action)
            return this
        }

        /**
         * Returns the same instance on every call, so builder calls made after build() still
         * change the view that was already returned.
         */
        fun build() = emptyView!!

    }
}
