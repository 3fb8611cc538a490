/*
 * Builds a reusable empty-state panel by inflating a fixed layout into a FrameLayout and filling
 * in its optional icon, title, message and action views. Every setter looks its child up by id on
 * each call, so it always works on the inflated views. Placement works by rewriting the
 * FrameLayout.LayoutParams of the ll_empty_content block. The nested builder creates one view when
 * it is constructed, passes each chained call to the private setters, and build hands back that
 * same instance.
 */
package com.elrelio.common.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.visible

class ComEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {


    /**
     * Inflating with this view as root attaches the layout's children right away, and every
     * findViewById below depends on that.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.common_ui_layout_com_empty_view, this)
    }

    /**
     * Under Gravity.CENTER a FrameLayout adds topMargin to the centred position, so a negative
     * offset lifts the block. For example, -40dp moves it 40dp above true centre. The cast needs
     * ll_empty_content to sit directly in a FrameLayout, and reassigning layoutParams requests a
     * new layout.
     */
    private fun setCenterInParent(offset: Int = getDp(0)) {
        findViewById<LinearLayout>(R.id.ll_empty_content).let {
            val lp = it.layoutParams as LayoutParams
            lp.gravity = Gravity.CENTER
            lp.topMargin = offset
            it.layoutParams = lp
        }
    }

    /**
     * margin is a dimension resource id, not pixels. getDimension resolves it and toInt truncates
     * it.
     */
    private fun setAlignParentTop(margin: Int) {
        findViewById<LinearLayout>(R.id.ll_empty_content).let {
            val lp = it.layoutParams as LayoutParams
            lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            lp.topMargin = it.context.resources.getDimension(margin).toInt()
            it.layoutParams = lp
        }
    }

    /**
     * visible() is called before the image is set, so a view hidden by the layout can show once an
     * icon is supplied.
     */
    fun setIcon(res: Int) {
        findViewById<ImageView>(R.id.iv_empty_icon).visible()
        findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(res)
    }

    private fun setTitle(res: Int) {
        findViewById<TextView>(R.id.tv_empty_title).visible()
        findViewById<TextView>(R.id.tv_empty_title).text = context.getString(res)
    }

    fun setMsg(res: Int) {
        findViewById<TextView>(R.id.tv_empty_msg).visible()
        findViewById<TextView>(R.id.tv_empty_msg).text = context.getString(res)
    }

    /**
     * Runs the block with the message TextView as receiver, for styling the setters below don't
     * cover.
     */
    @Suppress("unused")
    fun setMsg(init: (TextView.() -> Unit)) {
        findViewById<TextView>(R.id.tv_empty_msg).visible()
        findViewById<TextView>(R.id.tv_empty_msg).init()
    }

    fun setMsg(res: CharSequence) {
        findViewById<TextView>(R.id.tv_empty_msg).visible()
        findViewById<TextView>(R.id.tv_empty_msg).text = res
    }

    private fun getMsgTextView(): TextView {
        return findViewById(R.id.tv_empty_msg)
    }

    /**
     * Each call replaces any earlier click listener, and the lambda runs on every click.
     */
    private fun setAction(actionInfoRes: Int, action: (() -> Unit)) {
        findViewById<TextView>(R.id.tv_empty_action).visible()
        findViewById<TextView>(R.id.tv_empty_action).text = context.getString(actionInfoRes)
        findViewById<TextView>(R.id.tv_empty_action).setOnClickListener {
            action.invoke()
        }
    }

    private fun setAction(actionInfo: String, action: (() -> Unit)) {
        findViewById<TextView>(R.id.tv_empty_action).visible()
        findViewById<TextView>(R.id.tv_empty_action).text = actionInfo
        findViewById<TextView>(R.id.tv_empty_action).setOnClickListener {
            action.invoke()
        }
    }

    /**
     * color is handed to the context.color extension rather than used as a raw ARGB value.
     */
    private fun setEmptyBgColor(color: Int) {
        setBackgroundColor(context.color(color))
    }


    /**
     * Chained configuration: each method returns this, so calls can be made in any order before
     * build.
     */
    class EmptyViewBuilder(context: Context) {
        /**
         * Assigned once here; each call still goes through ?.
         */
        private var emptyView: ComEmptyView? = ComEmptyView(context)

        /**
         * The default of -40dp places the content above the vertical centre, while
         * setCenterInParent below uses no offset.
         */
        fun setCenterInParentOffset(offset: Int = getDp(-40)): EmptyViewBuilder {
            emptyView?.setCenterInParent(offset)
            return this
        }

        fun setCenterInParent(): EmptyViewBuilder {
            emptyView?.setCenterInParent(getDp(0))
            return this
        }

        /**
         * Expects a dimension resource id, which defaults to R.dimen.marginLot.
         */
        fun setAlignParentTop(margin: Int = R.dimen.marginLot): EmptyViewBuilder {
            emptyView?.setAlignParentTop(margin)
            return this
        }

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

        @Suppress("unused")
        fun setMsg(init: (TextView.() -> Unit)): EmptyViewBuilder {
            emptyView?.setMsg(init)
            return this
        }

        fun setMsg(str: CharSequence): EmptyViewBuilder {
            emptyView?.setMsg(str)
            return this
        }

        /**
         * getDimension already returns pixels, so COMPLEX_UNIT_PX stops a second scaling. At a
         * scale of 2.0 a 14sp resource gives 28 and is applied as 28 px.
         */
        fun setMsgSize(res: Int): EmptyViewBuilder {
            emptyView?.getMsgTextView()?.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(res))
            }
            return this
        }

        @Suppress("unused")
        fun setMsgColorRes(res: Int): EmptyViewBuilder {
            emptyView?.getMsgTextView()?.apply {
                setTextColor(ContextCompat.getColor(context, res))
            }
            return this
        }

        fun setEmptyBgColor(color: Int): EmptyViewBuilder {
            emptyView?.setEmptyBgColor(color)
            return this
        }

        @Suppress("unused")
        fun setMsgColorInt(color: Int): EmptyViewBuilder {
            emptyView?.getMsgTextView()?.apply {
                setTextColor(color)
            }
            return this
        }

        fun setAction(actionInfoRes: Int, action: (() -> Unit)): EmptyViewBuilder {
            emptyView?.setAction(actionInfoRes, action)
            return this
        }

        @Suppress("unused")
        fun setAction(actionInfoRes: String, action: (() -> Unit)): EmptyViewBuilder {
            emptyView?.setAction(actionInfoRes, action)
            return this
        }

        /**
         * Returns the instance created at construction, so repeated calls give the same view.
         */
        fun build(): ComEmptyView {
            return emptyView!!
        }
    }
}
