/*
 * Inflates the live empty-state layout with its icon and text hidden, and lets callers reveal
 * either part by setting it through chained calls before taking the view with build.
 */
package com.elrelio.logic.module.fastlive.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.R

class LiveEmptyViewBuilder(parentView: ViewGroup) {

    /**
     * Inflated with attachToRoot false, so the caller must add the built view to a parent itself.
     */
    private val view = LayoutInflater.from(parentView.context).inflate(R.layout.layout_live_empty, parentView, false)
    private val imageView = view.findViewById<ImageView>(R.id.iv_empty)
    private val textView = view.findViewById<TextView>(R.id.tv_empty)

    /**
     * Both parts start hidden, so any part that is never set stays gone.
     */
    init {
        imageView.gone()
        textView.gone()
    }

    fun setText(@StringRes text: Int) : LiveEmptyViewBuilder{
        textView.visible()
        textView.setText(text)
        return this
    }

    fun setIcon(@DrawableRes icon: Int): LiveEmptyViewBuilder {
        imageView.visible()
        imageView.setImageResource(icon)
        return this
    }

    /**
     * Returns the same instance on every call, so building twice does not make a second view.
     */
    fun build(): View {
        return view
    }
}
