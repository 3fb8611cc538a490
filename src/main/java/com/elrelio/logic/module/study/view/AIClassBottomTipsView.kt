/*
 * Shows a rounded bottom card that swaps between several screens: streamed title and subtitle text
 * with optional buttons, two reset panels, a looping loading animation, a weekly class-time picker
 * and an error panel. Every `show…` method first calls `prepareContent`, which stops running
 * animations, drops streaming callbacks and removes all children, so only one screen is ever
 * attached. Lazily built child views are reused across screens, while the inflated panels are
 * rebuilt on each call. Selection state for the option grids lives in a throwaway
 * `AIClassBottomAdapter` per call, and the button handlers read it back from that adapter to build
 * the callback arguments.
 */
package com.elrelio.logic.module.study.view

import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lihang.ShadowLayout
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.getDp
import com.elneren.common.util.click
import com.elneren.common.util.toast
import com.elrelio.common.ui.StreamingTextView
import com.elrelio.logic.R
import per.goweii.anylayer.AnyLayer

/**
 * AI规划课表动画流程视图
 */
class AIClassBottomTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Toggles selection on enabled, non-header items and refreshes only the tapped row; headers
     * and disabled items ignore taps.
     */
    private val rvAdapter: AIClassBottomAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AIClassBottomAdapter().apply {
            setOnItemClickListener { _, _, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            if (item.isHeader) return@setOnItemClickListener

            if (item.isEnable) {
                item.isSelected = !item.isSelected
                notifyItemChanged(position)
            }
        }
        }
    }

    // 单独持有委托，以便判断 lottieView 是否已创建
    private val lottieViewDelegate = lazy(LazyThreadSafetyMode.NONE) {
        // The animation repeats forever, so it keeps running until `cancelAnimation` is called
        // from `stopContentAnimations`; creating it here also marks the delegate initialized.
        LottieAnimationView(context).apply {
            layoutParams = LayoutParams(68.getDp, 68.getDp).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = 20.getDp
            }
            setAnimation(R.raw.ic_ai_loading)
            repeatCount = ValueAnimator.INFINITE
        }
    }

    private val lottieView by lottieViewDelegate

    /**
     * Used only by `showLoadingView`, which replaces its text on every call.
     */
    private val loadingTextView by lazy(LazyThreadSafetyMode.NONE) {
        TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(28.getDp, 16.getDp, 28.getDp, 0)
                gravity = Gravity.CENTER_HORIZONTAL
                // Assigned after `setMargins`, so this overrides the bottom value of 0 there and
                // the final bottom margin is 26dp.
                bottomMargin = 26.getDp
            }
            setTextColor(context.color(R.color.mba_primary_text_color))
            textSize = 17F
        }
    }

    /**
     * Streams the headline; `showView1` chains the subtitle onto its completion callback.
     */
    private val tvTitle by lazy(LazyThreadSafetyMode.NONE) {
        StreamingTextView(context).apply {
            textSize = 17F
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(context.color(R.color.mba_primary_text_color))
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(24.getDp, 0, 24.getDp, 0)
            }
        }
    }

    /**
     * Added to the card only when the title finishes streaming, so the subtitle appears below a
     * fully typed title.
     */
    private val tvSubTitle by lazy(LazyThreadSafetyMode.NONE) {
        StreamingTextView(context).apply {
            textSize = 14F
            setTextColor(context.color(R.color.mba_primary_text_color))
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(24.getDp, 12.getDp, 24.getDp, 0)
            }
        }
    }

    private val rv by lazy(LazyThreadSafetyMode.NONE) {
        RecyclerView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                leftMargin = 12.getDp
                rightMargin = 12.getDp
            }
        }
    }

    /**
     * Single full-width button appended by `showView2` after both texts finish streaming.
     */
    private val tvOnce by lazy(LazyThreadSafetyMode.NONE) {
        TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(24.getDp, 12.getDp, 24.getDp, 0)
            }
            setBackgroundResource(R.drawable.ic_ai_class_bottom_btn_once)
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            textSize = 16F
        }
    }
    
    /**
     * The two buttons are added to this container once, when it is first built; `removeAllViews`
     * on the card detaches only this container, so its buttons stay inside it and can be reused by
     * later `showView3` calls.
     */
    private val llTwoBtnVertical by lazy(LazyThreadSafetyMode.NONE) {
        LinearLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            orientation = VERTICAL
            addView(tvBtnVertical1)
            addView(tvBtnVertical2)
        }
    }
    
    /**
     * Primary button of the vertical pair; `showView3` sets its text and click handler each time.
     */
    private val tvBtnVertical1 by lazy(LazyThreadSafetyMode.NONE) {
        TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 47.getDp).apply {
                gravity = Gravity.CENTER
                setMargins(48.getDp, 12.getDp, 48.getDp, 0)
            }
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.shape_round_10_8973ff)            
            textSize = 15F
        }
    }
    
    /**
     * Secondary button of the pair, styled with a light background and the primary text colour.
     */
    private val tvBtnVertical2 by lazy(LazyThreadSafetyMode.NONE) {
        TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 47.getDp).apply {
                setMargins(48.getDp, 12.getDp, 48.getDp, 0)
                gravity = Gravity.CENTER
            }
            setBackgroundResource(R.drawable.shape_round_10_f6f8fa)
            gravity = Gravity.CENTER
            setTextColor(context.color(R.color.mba_primary_text_color))
            textSize = 15F
        }
    }

    /**
     * The card starts GONE and none of the methods below change its visibility.
     */
    init {
        visibility = GONE
        orientation = VERTICAL
        // Keeps any horizontal padding from the XML attributes and replaces only top and bottom
        // with 24dp.
        setPadding(paddingLeft, 24.getDp, paddingRight, 24.getDp)
        setBackgroundResource(R.drawable.shape_round_16_color_white)
        clipChildren = false
        clipToPadding = false
        // The default transition animates children being added or removed; enabling CHANGING also
        // animates size changes that are not caused by add or remove, such as a streaming text
        // view growing line by line.
        layoutTransition = LayoutTransition().apply {
            enableTransitionType(LayoutTransition.CHANGING)
        }
        rv.adapter = rvAdapter
    }

    /**
     * Clears the completion callbacks as well as stopping the stream, so a half-finished flow
     * cannot add its subtitle or buttons after another screen has replaced it. The Lottie view is
     * touched only if it already exists, so this never builds it as a side effect.
     */
    fun stopContentAnimations() {
        tvTitle.stopStreaming()
        tvTitle.onStreamingComplete = null
        tvSubTitle.stopStreaming()
        tvSubTitle.onStreamingComplete = null
        if (lottieViewDelegate.isInitialized()) {
            lottieView.cancelAnimation()
        }
    }

    /**
     * Does nothing if the loading animation was never created. The check runs in a posted callback
     * and restarts playback only while the Lottie view is still a child of this card and not
     * already playing, so a screen that has since replaced the loading view is left alone.
     */
    fun resumeContentAnimations() {
        if (!lottieViewDelegate.isInitialized()) return
        lottieView.post {
            if (lottieView.parent === this && !lottieView.isAnimating) {
                lottieView.playAnimation()
            }
        }
    }

    /**
     * Must run before any screen is added: it stops the old screen's work, and removing reused
     * views from the card lets them be added again without already having a parent.
     */
    private fun prepareContent() {
        stopContentAnimations()
        removeAllViews()
    }

    /**
     * Callbacks are registered before `startStreaming`, so completion always triggers the next
     * step. Flow: title streams, then its callback adds and streams the subtitle, then the
     * subtitle's callback runs `finishPrint` (which may be null, meaning nothing happens after the
     * text).
     */
    fun showView1(title: CharSequence, subTitle: CharSequence, finishPrint: (() -> Unit)? = null) {
        prepareContent()
        addView(tvTitle)
        tvTitle.onStreamingComplete = {
            // title 打字结束后流式展示 subTitle
            addView(tvSubTitle)
            tvSubTitle.startStreaming(subTitle)
        }
        tvSubTitle.onStreamingComplete = finishPrint
        tvTitle.startStreaming(title)
    }

    /**
     * Reuses the streaming flow and appends the single button only once the subtitle finishes, so
     * the button cannot be tapped before the text is fully shown.
     */
    fun showView2(title: CharSequence, subTitle: CharSequence, btnText: String, onClick: () -> Unit) {
        showView1(title, subTitle) {
            tvOnce.text = btnText
            tvOnce.click {
                onClick()
            }
            addView(tvOnce)
        }
    }
    
    /**
     * Same as `showView2` but appends the vertical pair of buttons; the texts are set after the
     * container is added, which still happens before the next layout pass.
     */
    fun showView3(title: CharSequence, subTitle: CharSequence, btnText: String, btnText2: String, onClick: () -> Unit, onClick2: () -> Unit) {
        showView1(title, subTitle) {
            addView(llTwoBtnVertical)
            tvBtnVertical1.text = btnText
            tvBtnVertical1.click {
                onClick()
            }
            tvBtnVertical2.text = btnText2
            tvBtnVertical2.click {
                onClick2()
            }
        }
    }
    
    
    /**
     * Each flag controls both the look and the behaviour of one entry: when enabled, its marker
     * icon is hidden and taps run the callback; when disabled, the icon is shown and taps are
     * ignored.
     */
    fun showResetView1(aimChangeEnable: Boolean, habitChangeEnable: Boolean, reStudyEnable: Boolean, rearrangeTodayEnable: Boolean,
                       rearrangeToday: () -> Unit, habitChange: () -> Unit, reStart: () -> Unit, aimChangeClick: () -> Unit, close: () -> Unit) {
        prepareContent()
        // Inflated with a null root, so the layout's own root layout params are ignored and
        // `addView` gives it the vertical LinearLayout defaults (match-parent width, wrap-content
        // height).
        LayoutInflater.from(context).inflate(R.layout.layout_ai_class_reset_1, null).apply {
            findViewById<ImageView>(R.id.iv_aim_change).visibility = if (aimChangeEnable) View.GONE else View.VISIBLE
            findViewById<ImageView>(R.id.iv_habit_change).visibility = if (habitChangeEnable) View.GONE else View.VISIBLE
            findViewById<ImageView>(R.id.iv_re_study).visibility = if (reStudyEnable) View.GONE else View.VISIBLE
            findViewById<ImageView>(R.id.iv_rearrange_today).visibility = if (rearrangeTodayEnable) View.GONE else View.VISIBLE
            
            findViewById<LinearLayout>(R.id.ll_rearrange_today).click {
                if (!rearrangeTodayEnable) return@click
                rearrangeToday()
            }
            findViewById<LinearLayout>(R.id.ll_habit_change).click {
                if (!habitChangeEnable) return@click
                habitChange()
            }
            // This entry does not call `reStart` directly; it first opens a confirmation dialog.
            findViewById<LinearLayout>(R.id.ll_re_study).click {
                if (!reStudyEnable) return@click
                
                showReStudyDialog(reStart)
            }
            findViewById<LinearLayout>(R.id.ll_aim_change).click {
                if (!aimChangeEnable) return@click
                aimChangeClick()
            }
            findViewById<ImageView>(com.misalix.router.R.id.iv_close).click {
                close()
            }
            addView(this)
        }
    }

    /**
     * Any of the three listed views closes the dialog, but only `tv_re_start` also runs `reStart`;
     * closing or "think again" just dismisses it.
     */
    private fun showReStudyDialog(reStart: () -> Unit) {
        AnyLayer.dialog(context)
            .gravity(Gravity.BOTTOM)
            .backgroundDimDefault()
            .contentView(R.layout.dialog_ai_class_re_study)
            .onClickToDismiss({ _, view ->
                when (view.id) {
                    R.id.tv_re_start -> {
                            reStart()
                        }
                    }
            }, com.misalix.router.R.id.iv_close, R.id.tv_think_again, R.id.tv_re_start)
            .show()
    }
    
    /**
     * `subjectId` sets the starting state. A subject option is preselected and enabled only when
     * its value appears in the list, and all duration options are enabled only when the list is
     * non-empty, with the first duration preselected. With an empty list, every option is disabled
     * and the right button is inert.
     */
    fun showResetView(subjectId: List<Int>, onClose: () -> Unit, onLeftClick: () -> Unit, onRightClick: (List<Int>, Int) -> Unit) {
        prepareContent()
        
        LayoutInflater.from(context).inflate(R.layout.layout_ai_class_reset, null).apply {
            // 初始化选项数据
            val options = listOf(
                AIClassBottom.header("今日学习科目", "可多选"),
                AIClassBottom.option("逻辑", GROUP_RESET_SUBJECT, 1, subjectId.contains(1), subjectId.contains(1)),
                AIClassBottom.option("数学", GROUP_RESET_SUBJECT, 2, subjectId.contains(2), subjectId.contains(2)),
                AIClassBottom.option("写作", GROUP_RESET_SUBJECT, 4, subjectId.contains(4), subjectId.contains(4)),
                
                AIClassBottom.header("今日学习时长"),
                AIClassBottom.option("1-2h", GROUP_RESET_DURATION, 1, subjectId.isNotEmpty(), subjectId.isNotEmpty()),
                AIClassBottom.option("2-3h", GROUP_RESET_DURATION, 2, isEnable = subjectId.isNotEmpty()),
                AIClassBottom.option("3-4h", GROUP_RESET_DURATION, 3, isEnable = subjectId.isNotEmpty()),
                AIClassBottom.option("4h以上", GROUP_RESET_DURATION, 4, isEnable = subjectId.isNotEmpty())
            )

            // Subjects are multi-select with at least one kept: with only one subject selected,
            // tapping it returns early, while with two selected, tapping one deselects it.
            // Durations are single-select: tapping the selected one does nothing, and tapping
            // another clears the group first.
            val adapterTemp = AIClassBottomAdapter(options).apply {
                setOnItemClickListener { _, _, position ->
                    val item = getItem(position) ?: return@setOnItemClickListener
                    if (item.isHeader) return@setOnItemClickListener

                    if (item.isEnable) {
                        when (item.group) {
                            GROUP_RESET_SUBJECT -> {
                                // 多选逻辑（允许多个科目同时选中）
                                if (item.isSelected) {
                                    // 至少保留一个选中
                                    val selectedCount = data.count { it.group == GROUP_RESET_SUBJECT && it.isSelected }
                                    if (selectedCount <= 1) return@setOnItemClickListener
                                }
                                item.isSelected = !item.isSelected
                                notifyDataSetChanged()
                            }
                            GROUP_RESET_DURATION -> {
                                // 单选逻辑（同一时长分组内单选）
                                if (item.isSelected) return@setOnItemClickListener
                                getData().filter { it.group == item.group && it.isSelected }.forEach { it.isSelected = false }
                                item.isSelected = true
                                notifyDataSetChanged()
                            }
                        }
                    }
                }
            }

            // 初始化RecyclerView
            findViewById<RecyclerView>(R.id.rv_times).apply {
                // Three columns; headers and options share the same grid, so the header layout is
                // left to the adapter.
                layoutManager = GridLayoutManager(context, 3)
                adapter = adapterTemp
            }

            // 按钮点击监听
            findViewById<ShadowLayout>(R.id.btn_left).click { onLeftClick() }
            
            // The disabled background matches the early return in the click handler below, which
            // blocks submission when `subjectId` was empty.
            findViewById<TextView>(R.id.btn_right).background = context.drawable(if (subjectId.isNotEmpty()) R.drawable.bg_reset_today_task else R.drawable.bg_reset_today_task_disable)
            findViewById<TextView>(R.id.btn_right).click {
                // Only enabled, selected, non-header items count. Example: with two subjects of
                // values 1 and 4 selected and the "3-4h" duration (value 3) selected, this calls
                // `onRightClick([1, 4], 3)`; if no duration were selected it would pass 1.
                if (subjectId.isEmpty()) return@click
                // 使用预声明的adapterTemp获取数据
                val subjectList = adapterTemp.getData()
                    .filter { !it.isHeader && it.group == GROUP_RESET_SUBJECT && it.isEnable && it.isSelected }
                    .map { it.value }
                val duration = adapterTemp.getData()
                    .filter { !it.isHeader && it.group == GROUP_RESET_DURATION && it.isEnable && it.isSelected }
                    .map { it.value }.firstOrNull() ?: 1
                onRightClick(subjectList, duration)
            }

            // 关闭按钮事件
            findViewById<ImageView>(R.id.iv_close).click { onClose() }
            
            addView(this)
        }
    }

    /**
     * The Lottie view is created here on first use, which is what later lets
     * `stopContentAnimations` and `resumeContentAnimations` act on it.
     */
    fun showLoadingView(loadingText: String = "AI学习计划生成中，预计5分钟内完成...") {
        prepareContent()

        addView(lottieView)
        lottieView.playAnimation()

        loadingTextView.text = loadingText
        addView(loadingTextView)
    }
    
    /**
     * Starts with the first five days selected, weekday duration value 2 selected, and the weekend
     * group disabled but with value 2 already selected. The callback gets the arrange way (or
     * null), the selected enabled day values, and the selected enabled weekday and weekend
     * duration values, each null when that group is disabled or empty.
     */
    fun showClassTimeSelectionView(onClose: () -> Unit, onClick: (Int?, List<Int>, Int?, Int?) -> Unit) {
        prepareContent()
        LayoutInflater.from(context).inflate(R.layout.layout_ai_class_time_select, null).apply {
            val options = listOf(
                AIClassBottom.header("哪天上课"),
                AIClassBottom.option("周一", GROUP_DAY, 1, true), // 默认选中周一
                AIClassBottom.option("周二", GROUP_DAY, 2, true), // 默认选中周二
                AIClassBottom.option("周三", GROUP_DAY, 3, true), // 默认选中周三
                AIClassBottom.option("周四", GROUP_DAY, 4, true), // 默认选中周四
                AIClassBottom.option("周五", GROUP_DAY, 5, true), // 默认选中周五
                AIClassBottom.option("周六", GROUP_DAY, 6),
                AIClassBottom.option("周日", GROUP_DAY, 7),

                AIClassBottom.header("周内"),
                AIClassBottom.option("1-2h", GROUP_WEEKDAY_DURATION, 1),
                AIClassBottom.option("2-3h", GROUP_WEEKDAY_DURATION, 2, true), // 默认选中
                AIClassBottom.option("3h以上", GROUP_WEEKDAY_DURATION, 3),

                AIClassBottom.header("周末"),
                AIClassBottom.option("2-3h", GROUP_WEEKEND_DURATION, 1, isEnable = false),
                AIClassBottom.option("3-4h", GROUP_WEEKEND_DURATION, 2, isSelected = true, isEnable = false), // 默认选中，但因未选择上课日子，不可操作
                AIClassBottom.option("4h以上", GROUP_WEEKEND_DURATION, 3, isEnable = false)
            )

            // Day taps are multi-select and cannot clear the last selected day. After each day
            // change, a duration group is enabled only while at least one matching day (flagged
            // `isWeekday` or `isWeekend`) is selected. Its selection is kept while disabled:
            // selecting a weekend day re-enables the weekend group with value 2 still selected, so
            // `weekendDuration` becomes 2 without a further tap.
            val adapterTemp = AIClassBottomAdapter(options).apply {
                setOnItemClickListener { _, _, position ->
                    val item = getItem(position) ?: return@setOnItemClickListener
                    if (item.isHeader) return@setOnItemClickListener

                    when (item.group) {
                        GROUP_DAY -> {
                            // 多选逻辑
                            if (item.isSelected) {
                                val selectedCount = data.count { it.group == GROUP_DAY && it.isSelected }
                                if (selectedCount <= 1) return@setOnItemClickListener // 至少保留—个选中
                                item.isSelected = false
                            } else {
                                item.isSelected = true
                            }

                            // 更新周内和周末的选项状态
                            val hasWeekday = data.any { it.isWeekday && it.isSelected }
                            val hasWeekend = data.any { it.isWeekend && it.isSelected }

                            data.forEach { opt ->
                                when (opt.group) {
                                    GROUP_WEEKDAY_DURATION -> opt.isEnable = hasWeekday
                                    GROUP_WEEKEND_DURATION -> opt.isEnable = hasWeekend
                                }
                            }
                            notifyDataSetChanged()

                            // 隐藏提示
                            findViewById<LinearLayout>(R.id.ll_time_tips).visibility = View.GONE
                            findViewById<CheckBox>(R.id.cb_tips).isChecked = false
                            findViewById<CheckBox>(R.id.cb_tips).tag = ""
                        }

                        // Duration groups are single-select. Disabled groups ignore taps, and
                        // because a group holds at most one selection, tapping the selected option
                        // always hits the count guard and leaves it selected.
                        GROUP_WEEKDAY_DURATION, GROUP_WEEKEND_DURATION -> {
                            // 单选逻辑（同一个分组内单选）
                            if (!item.isEnable) return@setOnItemClickListener

                            if (item.isSelected) {
                                val selectedInGroup = data.count { it.group == item.group && it.isSelected }
                                if (selectedInGroup <= 1) return@setOnItemClickListener
                                item.isSelected = false
                            } else {
                                // 取消同组其他选择
                                data.filter { it.group == item.group && it.isSelected }
                                    .forEach { it.isSelected = false }
                                item.isSelected = true
                            }
                            notifyDataSetChanged()

                            // 隐藏提示
                            findViewById<LinearLayout>(R.id.ll_time_tips).visibility = View.GONE
                            findViewById<CheckBox>(R.id.cb_tips).isChecked = false
                            findViewById<CheckBox>(R.id.cb_tips).tag = ""
                        }
                    }
                }
            }

            findViewById<RecyclerView>(R.id.rv_times).apply {
                layoutManager = GridLayoutManager(context, 4)
                adapter = adapterTemp
            }

            findViewById<TextView>(R.id.tv_btn).click {
                // While the tips row is visible, submission is blocked until its checkbox is
                // ticked.
                val showTips = findViewById<LinearLayout>(R.id.ll_time_tips).visibility == View.VISIBLE
                if (showTips && !findViewById<CheckBox>(R.id.cb_tips).isChecked) {
                    toast("请勾选自动排课或变更时间选择")
                    return@click
                }

                // 收集数据（使用已声明的adapterTemp）
                val arrangeWay = if (findViewById<CheckBox>(R.id.cb_tips).tag?.toString().isNullOrBlank()) null
                    else findViewById<CheckBox>(R.id.cb_tips).tag.toString().toInt()
                val classDays = adapterTemp.getData().filter { it.group == GROUP_DAY && it.isSelected && it.isEnable }.map { it.value }
                val weekdayDuration = adapterTemp.getData().filter { it.group == GROUP_WEEKDAY_DURATION && it.isSelected && it.isEnable }
                    .map { it.value }.firstOrNull()
                val weekendDuration = adapterTemp.getData().filter { it.group == GROUP_WEEKEND_DURATION && it.isSelected && it.isEnable }
                    .map { it.value }.firstOrNull()

                onClick(
                    arrangeWay,
                    classDays, weekdayDuration, weekendDuration
                )
            }

            findViewById<ImageView>(R.id.iv_close).click {
                onClose()
            }

            addView(this)
        }
    }
    
    
    /**
     * Uses nullable lookups, so it does nothing unless the time-selection panel is currently
     * attached. Arrange way 1 gets the first text and any other value gets the second; the value
     * is stored in the checkbox tag for the submit button to read back.
     */
    fun showClassTimeTips(arrangeWay: Int) {
        findViewById<LinearLayout>(R.id.ll_time_tips)?.visibility = View.VISIBLE
        
        findViewById<CheckBox>(R.id.cb_tips)?.apply {
            text = if (arrangeWay == 1) "休息日固定，每日学习时间动态调整" else "不考虑学习偏好，AI模型自动排课"
            tag = arrangeWay
        }
    }
    
    
    /**
     * 错误视图
     */
    fun showErrorView(title: String, btnText: String, onClick: () -> Unit) {
        prepareContent()
        
        LayoutInflater.from(context).inflate(R.layout.layout_ai_class_error, null).apply {
            findViewById<TextView>(R.id.tv_error_title).text = title
            findViewById<TextView>(R.id.tv_retry).apply {
                text = btnText
                click { onClick() }
            }
            addView(this)
        }
    }

    /**
     * Stops streaming and the loading loop but keeps the children attached; after reattaching,
     * `resumeContentAnimations` can restart the Lottie loop, but streamed text is not resumed.
     */
    override fun onDetachedFromWindow() {
        stopContentAnimations()
        super.onDetachedFromWindow()
    }

    /**
     * Group ids tag options in a shared adapter list; the click handlers and data collection
     * filter by them, so each id must stay distinct.
     */
    companion object {
        private const val GROUP_DAY = 1
        private const val GROUP_WEEKDAY_DURATION = 2
        private const val GROUP_WEEKEND_DURATION = 3
        private const val GROUP_RESET_SUBJECT = 4
        private const val GROUP_RESET_DURATION = 5
    }
}
