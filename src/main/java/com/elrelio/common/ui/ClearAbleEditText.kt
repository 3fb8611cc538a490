/*
 * Wraps an EditText and a clear icon in a FrameLayout whose text size, colors, hint and icon come
 * from XML attributes. The main constructor inflates the layout and reads the attributes into
 * private fields. setUp then applies those fields and registers the text watcher, the IME search
 * handler and the clear click. Text changes go to an optional TextChangeCallback and three
 * optional lambdas, and they also decide whether the clear icon shows.
 */
package com.elrelio.common.ui

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.elneren.common.ext.clearText
import com.elneren.common.ext.visible
import kotlinx.android.synthetic.main.common_ui_layout_clearable_edit_text.view.*

/**
 *@description 文本编辑框，多了一个清除按钮
 */
class ClearAbleEditText : FrameLayout {
    // Lambda hooks run after textChangeCallback for the matching watcher event; null means no
    // hook.
    var beforeTextChanged: ((CharSequence, Int, Int, Int) -> Unit)? = null
    var onTextChanged: ((CharSequence, Int, Int, Int) -> Unit)? = null
    var afterTextChanged: ((Editable?) -> Unit)? = null

    private var textSize: Float = 0f
    private var textColor: Int = Color.BLACK
    private var textColorHint: Int = Color.BLACK
    private var textHint: String = ""

    private var clearDrawableRes: Int = 0
    private var clearBackgroundRes: Int = 0

    // Receives the current text on the IME search action; its result becomes the listener's return
    // value.
    var onSearch: ((text: String) -> Boolean)? = null
    @set:JvmName("textChangeCallback")
    var textChangeCallback: TextChangeCallback? = null

    fun setTextChangeCallback(callback: TextChangeCallback?) {
        textChangeCallback = callback
    }
    // Read only when the text changes, so flipping it does not update the icon until the next
    // edit.
    var enableClear: Boolean = true

    interface TextChangeCallback {
        fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
        fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
        fun afterTextChanged(s: Editable?)
    }

    // Must run after the attributes are read, because it copies the private fields into the views.
    private fun setUp() {

        // 设置文本颜色
        et_content.setTextColor(textColor)
        // 设置文本字号
        et_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        // 设置提示颜色
        et_content.setHintTextColor(textColorHint)
        // 设置hint文本
        et_content.hint = textHint
        // 设置清除图标
        iv_clear.setImageResource(clearDrawableRes)

        et_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                textChangeCallback?.beforeTextChanged(s, start, count, after)
                beforeTextChanged?.invoke(s, start, count, after)
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                textChangeCallback?.onTextChanged(s, start, before, count)
                onTextChanged?.invoke(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
                textChangeCallback?.afterTextChanged(s)
                afterTextChanged?.invoke(s)
                if (s == null) {
                    return
                }

                // The icon shows only for non-empty text with enableClear true; clearing the text
                // hides it again through this same watcher.
                iv_clear.visible(s.isNotEmpty() && enableClear)
            }
        })

        et_content.setOnEditorActionListener { textView, keyId, _ ->
            when (keyId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // If onSearch is null, the action still returns true, meaning it was handled.
                    onSearch?.invoke(textView.text.toString())
                        ?: true
                }

                else -> false

            }
        }

        iv_clear.setOnClickListener {
            // Setting empty text fires the watcher, which hides the icon.
            et_content.setText("")
        }
    }

    // The shorter constructors chain down with null attrs and 0 styles, so every path inflates and
    // sets up the same way.
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int,
    ) : this(context, attrs, defStyleAttr, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.common_ui_layout_clearable_edit_text, this)
        // Missing attributes fall back to the label colors, an empty hint and the default clear
        // and background drawables.
        context.obtainStyledAttributes(attrs, R.styleable.ClearAbleEditText, 0, 0).apply {

            textSize = getDimension(R.styleable.ClearAbleEditText_c_textSize, 0f)
            textColor = getColor(
                R.styleable.ClearAbleEditText_c_textColor,
                ContextCompat.getColor(context,R.color.colorLabelBlack)
            )
            textColorHint =
                getColor(
                    R.styleable.ClearAbleEditText_c_textColorHint, ContextCompat.getColor(context,R.color.colorLabelGrayLight)
                )
            textHint = getString(R.styleable.ClearAbleEditText_c_text_hint) ?: ""

            clearDrawableRes = getResourceId(R.styleable.ClearAbleEditText_c_clearDrawable, R.drawable.ic_clear)
            clearBackgroundRes = getResourceId(R.styleable.ClearAbleEditText_c_background, R.drawable.shape_round_corner_gray_white)

            // Recycled before setUp, which needs only the copied fields.
            recycle()
        }

        setUp()
    }

    fun getText(): String {
        return et_content.text.toString()
    }

    fun setText(content: CharSequence) {
        et_content.setText(content)
    }

    val editText: EditText
        get() = et_content

    val ivClear: ImageView
        get() = iv_clear

    fun clear() {
        et_content.clearText()
    }
}
