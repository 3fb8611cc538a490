/*
 * Shows a text one character at a time: a runnable on a main-looper Handler sets a growing prefix
 * as the text and posts itself again after typingSpeed milliseconds. setTypeText restarts from an
 * empty prefix after cancelling pending posts, so only one loop runs at a time. finishTyping jumps
 * to the full text and stopTyping clears it; both cancel the loop first, and detaching from the
 * window cancels it too. The completion listener is called by the runnable once the text is fully
 * shown, or by finishTyping.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.elrelio.logic.R

/**
 * 打字机效果的 TextView
 * 特性：
 * 1. 逐字显示文本内容
 * 2. 可配置打字速度
 */
class TypewriterTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // 打字动画相关参数
    private var typingSpeed = 100L   // 打字速度(毫秒/字)
    private var currentIndex = 0     // 当前显示到的字符位置
    private var typeText: CharSequence = ""  // 要显示的文本内容
    private var isTyping = false     // 是否正在打字
    private var onTypingComplete: (() -> Unit)? = null   // 打字完成回调

    // 用于控制打字动画的Handler
    private val handler = Handler(Looper.getMainLooper())

    // 打字动画的Runnable
    private val typingRunnable = object : Runnable {
        override fun run() {
            // Using <= means the full text is shown before the loop ends. For "ab" at 100 ms: ""
            // at 0, "a" at 100, "ab" at 200, then completion at 300.
            if (currentIndex <= typeText.length) {
                // 显示当前文本
                text = typeText.subSequence(0, currentIndex)
                currentIndex++
                // 继续动画
                handler.postDelayed(this, typingSpeed)
            } else {
                // 打字完成
                isTyping = false
                onTypingComplete?.invoke()
            }
        }
    }

    // 是否显示光标
    private var showCursor = true

    init {
        // 解析自定义属性
        context.obtainStyledAttributes(attrs, R.styleable.TypewriterTextView, 0, 0).apply {
            // If the attribute is missing, the speed is 150 ms, which replaces the field's initial
            // 100.
            typingSpeed = getInt(R.styleable.TypewriterTextView_typing_speed, 150).toLong()
            recycle()
        }
    }

    /**
     * 设置要显示的文本并开始打字动画
     * @param text 要显示的文本
     */
    fun setTypeText(text: CharSequence) {
        typeText = text
        currentIndex = 0
        isTyping = true
        // Without this cancel, a restart during typing would leave the old loop running at the
        // same time as the new one.
        handler.removeCallbacksAndMessages(null)
        handler.post(typingRunnable)
    }

    /**
     * 设置打字速度
     * @param speed 每个字符显示的间隔时间(毫秒)
     */
    fun setTypingSpeed(speed: Long) {
        typingSpeed = speed
    }

    /**
     * 设置打字完成回调
     */
    fun setOnTypingCompleteListener(listener: () -> Unit) {
        onTypingComplete = listener
    }

    /**
     * 直接显示所有文本
     */
    fun finishTyping() {
        // Cancelling first means the pending runnable cannot call the completion listener a second
        // time.
        handler.removeCallbacksAndMessages(null)
        currentIndex = typeText.length
        text = typeText
        isTyping = false
        showCursor = false
        invalidate()
        onTypingComplete?.invoke()
    }

    fun stopTyping() {
        // Unlike finishTyping, this does not call the completion listener.
        handler.removeCallbacksAndMessages(null)
        isTyping = false
        showCursor = false
        text = ""
        currentIndex = 0
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending posts are dropped so the loop does not keep setting text on a view that is no
        // longer attached.
        handler.removeCallbacksAndMessages(null)
    }


}
