/*
 * Switches one AI-summary panel between four displays: loading, not generated with an optional
 * action button, generated content, and a fixed cannot-generate message. Each show method sets the
 * visibility of the background image, the description and button group, the content text and the
 * loading group on its own. Callers may therefore call the methods in any order, and the last call
 * decides what is shown.
 */
package com.elrelio.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.elneren.common.util.click
import kotlinx.android.synthetic.main.common_ai_status_view.view.*

class AIStatusView : FrameLayout {
    constructor(context: Context) : super(context) {
        inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context, attrs
    ) {
        inflate(context)

    }

    constructor(
        context: Context, attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        inflate(context)

    }


    private fun inflate(context: Context) {
        LayoutInflater.from(getContext()).inflate(R.layout.common_ai_status_view, this)

    }

    // Loading keeps the background visible but hides both the description group and the content
    // text.
    fun showLoading(loadingDesc: String) {
        iv_bg.visibility = View.VISIBLE
        ll_other.visibility = View.GONE
        tv_ai_content.visibility = View.GONE
        ll_loading.visibility = View.VISIBLE
        tv_loading_desc.text = loadingDesc

    }

    fun showNotGenerated(
        generateDesc: String,
        generateBtn: String = "去生成",
        plusUserFlag: Boolean = false,
        toGenerate: (() -> Unit)? = null,
    ) {
        iv_bg.visibility = View.VISIBLE
        ll_other.visibility = View.VISIBLE
        tv_generate_desc.visibility = View.VISIBLE
        tv_ai_content.visibility = View.GONE
        // The button appears only when plusUserFlag is true; with the default false, only the
        // description shows.
        tv_generate_btn.visibility = if (!plusUserFlag) View.GONE else View.VISIBLE
        ll_loading.visibility = View.GONE

        tv_generate_desc.text = generateDesc
        tv_generate_btn.text = generateBtn
        // A handler is attached on every call; if toGenerate is null, a tap runs nothing.
        tv_generate_btn.click {
            toGenerate?.invoke()
        }
    }

    fun showGeneratedError(
        generateDesc: String,
        generateBtn: String = "重新生成",
        reGenerate: () -> Unit
    ) {
        tv_generate_btn.visibility = View.VISIBLE
        // Delegates with plusUserFlag forced to true, so the retry button always shows and a tap
        // runs reGenerate.
        showNotGenerated(generateDesc, generateBtn,true) {
            reGenerate()
        }
    }

    fun showAIContent(content: String) {
        // Generated text is the only display that hides the background image.
        iv_bg.visibility = View.GONE
        ll_other.visibility = View.GONE
        tv_ai_content.visibility = View.VISIBLE
        ll_loading.visibility = View.GONE
        tv_ai_content.setText(content)
    }

    fun showNoCanGenerated() {
        iv_bg.visibility = View.VISIBLE
        ll_other.visibility = View.VISIBLE
        tv_ai_content.visibility = View.GONE
        ll_loading.visibility = View.GONE
        tv_generate_btn.visibility = View.GONE


        // Uses a fixed description and never offers the button.
        tv_generate_desc.text = "历史数据不可生成AI总结"
    }

}
