/*
 * Reveals text one grapheme at a time. startStreaming resets the state and launches a main-thread
 * coroutine. On each pass that coroutine moves currentIndex to the next BreakIterator boundary,
 * shows that prefix and waits streamInterval. appendStreaming lengthens fullText underneath the
 * running loop. Pause, resume, stop and complete either flip flags that the loop reads or cancel
 * its job.
 */
package com.elrelio.common.ui

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.text.BreakIterator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 流式 TextView（支持多次 append）
 *
 * 支持功能：
 * - append 新内容不重置动画
 * - 自动保持 Spanned 格式
 * - 支持 pause / resume / stop / complete
 * - 支持 onStreamingComplete 回调
 */
class StreamingTextView : AppCompatTextView {

    /**
     * Delay in milliseconds between revealed graphemes; startStreaming overwrites it with its
     * intervalMs, and the loop rereads it on every pass.
     */
    var streamInterval: Long = 30L
    private companion object {
        @Deprecated("")
        private const val PAUSE_CHECK_INTERVAL = 50L
    }
    // 全部文本
    private var fullText: CharSequence = ""
    /**
     * Count of UTF-16 chars of fullText already shown; the loop stops once it reaches
     * fullText.length.
     */
    private var currentIndex: Int = 0
    var isStreaming: Boolean = false
        private set
    private var isPaused: Boolean = false
    var isStreamingComplete: Boolean = false
        private set

    // 回调
    var onStreamingComplete: (() -> Unit)? = null

    /**
     * Finds grapheme boundaries so a surrogate pair or combining sequence is revealed whole; it
     * only knows the string last passed to setText.
     */
    private val breakIterator = BreakIterator.getCharacterInstance()
    private var streamingJob: Job? = null
    /**
     * The Main dispatcher keeps setText and the callback on the UI thread; this scope is never
     * cancelled, only the individual jobs.
     */
    private var scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 开始新流式（完全替换掉旧的全部内容）
     * @param text 待显示文本
     * @param intervalMs 每个 grapheme 显示间隔
     */
    fun startStreaming(text: CharSequence, intervalMs: Long = streamInterval) {
        cancelStreamingJob()

        fullText = text
        currentIndex = 0
        streamInterval = intervalMs
        isStreaming = true
        isPaused = false

        breakIterator.setText(fullText.toString())
        setText("", BufferType.NORMAL)

        launchStreamingLoop()
    }

    /**
     * 追加内容（不重置当前动画）
     * @param additionalText 追加的文字
     */
    fun appendStreaming(additionalText: String) {
        // 没有在跑就等同于 start
        if (!isStreaming) {
            // When idle this replaces, rather than extends, whatever was streamed before.
            startStreaming(additionalText)
            return
        }

        // 追加文本
        val preIndex = currentIndex  // 预存当前索引，避免丢失
        // Wrapping in SpannableStringBuilder makes fullText Spanned from now on, so the loop
        // renders through its spanned branch.
        fullText =
            SpannableStringBuilder(fullText)
                .append(additionalText)
        // The iterator must see the longer string, or following() would report DONE at the old
        // end.
        breakIterator.setText(fullText.toString())
        // 恢复当前流位置，不重置动画
        currentIndex = preIndex

        if (isPaused) return
        // A running or paused loop rereads fullText.length on each pass, so it simply continues
        // into the appended text.
        if (streamingJob?.isActive == true) return

        // 重新启动 loop
        launchStreamingLoop()
    }

    /**
     * 暂停流式输出
     */
    fun pauseStreaming() {
        // This only sets a flag; the loop polls it every PAUSE_CHECK_INTERVAL, so the pause takes
        // hold after the current delay.
        isPaused = true
    }

    /**
     * 恢复流式输出
     */
    fun resumeStreaming() {
        if (isStreaming && isPaused) {
            isPaused = false
        }
    }

    /**
     * 停止流式输出，但不清空内容
     */
    fun stopStreaming() {
        isStreaming = false
        isPaused = false
        cancelStreamingJob()
    }

    /**
     * 完成流式输出，显示完整文本
     */
    fun completeStreaming() {
        if (!isStreaming) return
        cancelStreamingJob()
        currentIndex = fullText.length
        setText(
            if (fullText is Spanned) SpannableStringBuilder(fullText) else fullText.toString(),
            BufferType.SPANNABLE
        )
        isStreamingComplete = true
        isStreaming = false
        isPaused = false
        onStreamingComplete?.invoke()
    }


    private fun launchStreamingLoop() {
        streamingJob = scope.launch {
            while (isActive) {
                // This is also the exit for empty input: startStreaming("") finishes on the first
                // pass and fires onStreamingComplete at once.
                if (!isStreaming || currentIndex >= fullText.length) {
                    // 内容已全部显示，结束流式
                    isStreamingComplete = true
                    isStreaming = false
                    isPaused = false
                    onStreamingComplete?.invoke()
                    break
                }

                if (isPaused) {
                    delay(PAUSE_CHECK_INTERVAL)
                    continue
                }

                isStreamingComplete = false
                // 使用 BreakIterator 获取下一个 grapheme 边界
                val next = breakIterator.following(currentIndex)
                // Example: with an emoji stored as two chars at index 0, following(0) returns 2
                // and both chars appear together.
                val boundary = if (next == BreakIterator.DONE || next <= currentIndex) {
                    // 兜底：最小前进 1 个字符，防止死循环
                    currentIndex + 1
                } else {
                    next
                }
                currentIndex = boundary
                if (fullText is Spanned) {
                    val newSpanned = SpannableStringBuilder(fullText.subSequence(0, currentIndex))
                    setText(newSpanned, BufferType.SPANNABLE)
                } else {
                    setText(fullText.subSequence(0, currentIndex).toString(), BufferType.NORMAL)
                }

                delay(streamInterval)
            }
        }
    }
    private fun cancelStreamingJob() {
        streamingJob?.cancel()
        streamingJob = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelStreamingJob()
        isStreaming = false
        isPaused = false
    }
}
