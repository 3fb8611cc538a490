/*
 * Draws a horizontal row of tabs as a single View: the selected tab is a rounded bubble with a
 * curved pointer below it, and the others are plain rounded rectangles. setTabs supplies the
 * items. onMeasure computes only the height, from the text sizes and the arrow, and takes the
 * width from its spec. Every onDraw rebuilds the tab rectangles from the current size and
 * selection, hands them to onBindTabRect, then paints each tab's background, text and optional
 * icon. onTouchEvent hit-tests against the rectangles from the last draw, so taps register only
 * after a first draw; selecting a tab fires onTabSelected and then relayouts or redraws.
 */
package com.elrelio.logic.module.ai.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.elneren.common.ext.drawable
import com.elrelio.logic.R
import kotlin.math.min

/**
 * Setters on layout-affecting properties call requestLayout, and setters on purely visual ones
 * call invalidate, so changes made after construction show up without further calls.
 */
class HorizontalBubbleTab @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {




    // 数据源
    private val tabItems = mutableListOf<BubbleTabItem>()


    /**
     * Changed only through setTabs, setSelectedIndex or a tap. Only a tap invokes onTabSelected.
     */
    var selectedIndex: Int = 0
        private set

    // 是否平均分布所有Tab
    var equalWidth: Boolean = false
        set(value) { field = value; requestLayout() }

    /**
     * When false, ACTION_UP never changes the selection, but ACTION_DOWN is still consumed.
     */
    var isEnableClick: Boolean = true

    var tabSpacing: Float = dp(8f)
        set(value) { field = value; requestLayout() }



    var isGradient :Boolean = false
        set(value) { field = value; requestLayout() }
    // 颜色配置
    var selectedGradientStart: Int = Color.parseColor("#5B4BA8")
        set(value) { field = value; invalidate() }
    var selectedGradientEnd: Int = Color.parseColor("#2D1F6E")
        set(value) { field = value; invalidate() }
    var unselectedBgColor: Int = Color.WHITE
        set(value) { field = value; invalidate() }
    var selectedBgColor :Int = Color.WHITE
        set(value) { field = value; invalidate() }

    var selectedPrimaryTextColor: Int = Color.WHITE
        set(value) { field = value; invalidate() }
    var selectedSecondaryTextColor: Int = Color.parseColor("#E0D8FF")
        set(value) { field = value; invalidate() }
    var unselectedPrimaryTextColor: Int = Color.parseColor("#333333")
        set(value) { field = value; invalidate() }
    var unselectedSecondaryTextColor: Int = Color.parseColor("#666666")
        set(value) { field = value; invalidate() }

    // 字体大小
    var primaryTextSize: Float = sp(14f)
        set(value) { field = value; requestLayout() }
    var secondaryTextSize: Float = sp(11f)
        set(value) { field = value; requestLayout() }
    var textLineSpacing: Float = dp(2f)
        set(value) { field = value; requestLayout() }

    // 尺寸配置
    var cornerRadius: Float = dp(12f)
        set(value) { field = value; invalidate() }

    /**
     * Width of the selected tab in units of an unselected tab's width. It is used only when
     * equalWidth is false.
     */
    var selectedWidthRatio: Float = 1.4f  // 选中Tab相对于未选中的宽度比例
        set(value) { field = value; requestLayout() }

    /**
     * Space below every tab rectangle that is reserved for the selected bubble's pointer. It is
     * subtracted from the content height and added to the tap area.
     */
    var arrowHeight: Float = dp(8f)
        set(value) { field = value; requestLayout() }

    // 底部尖角宽度（底边宽度）
    var arrowWidth: Float = dp(14f)
        set(value) { field = value; invalidate() }

    // 图标大小与间距
    var iconSize: Float = dp(18f)
        set(value) { field = value; invalidate() }
    var iconTextGap: Float = dp(4f)
        set(value) { field = value; invalidate() }

    // 回调监听
    var onTabSelected: ((Int, BubbleTabItem) -> Unit)? = null

    // 底部气泡绘制空间
    private fun getArrowDrawPadding(): Float = dp(1f)

    /**
     * Shared by all tab backgrounds. Its color or shader is reset for each tab before drawing.
     */
    private val bgPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
    }
    private val primaryPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
    }
    private val secondaryPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
    }

    // 缓存Rect和Path，避免重复创建
    private val tabRects = mutableListOf<RectF>()
    /**
     * Reused by buildBubblePath on every call, so the returned Path stays valid only until the
     * next call.
     */
    private val bubblePath = Path()

    /**
     * Each assignment goes through the property setter, so defaults declared on the fields are
     * overridden by XML or by the fallbacks given here.
     */
    init {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.HorizontalBubbleTab, 0,0)
        equalWidth = arr.getBoolean(R.styleable.HorizontalBubbleTab_s_equalWidth, false)
        tabSpacing = arr.getDimension(R.styleable.HorizontalBubbleTab_s_tabSpacing, dp(8f))
        isGradient = arr.getBoolean(R.styleable.HorizontalBubbleTab_s_isGradient, false)

        selectedGradientStart = arr.getColor(R.styleable.HorizontalBubbleTab_s_selectedGradientStart, Color.parseColor("#5B4BA8"))
        selectedGradientEnd = arr.getColor(R.styleable.HorizontalBubbleTab_s_selectedGradientEnd, Color.parseColor("#2D1F6E"))
        unselectedBgColor = arr.getColor(R.styleable.HorizontalBubbleTab_s_unselectedBgColor, Color.WHITE)
        selectedBgColor = arr.getColor(R.styleable.HorizontalBubbleTab_s_selectedBgColor, Color.BLUE)
        selectedPrimaryTextColor = arr.getColor(R.styleable.HorizontalBubbleTab_s_selectedPrimaryTextColor, Color.WHITE)
        selectedSecondaryTextColor = arr.getColor(R.styleable.HorizontalBubbleTab_s_selectedSecondaryTextColor, Color.parseColor("#E0D8FF"))
        unselectedPrimaryTextColor = arr.getColor(R.styleable.HorizontalBubbleTab_s_unselectedPrimaryTextColor, Color.parseColor("#333333"))
        unselectedSecondaryTextColor = arr.getColor(R.styleable.HorizontalBubbleTab_s_unselectedSecondaryTextColor, Color.parseColor("#666666"))
        primaryTextSize = arr.getDimension(R.styleable.HorizontalBubbleTab_s_primaryTextSize, sp(14f))
        secondaryTextSize = arr.getDimension(R.styleable.HorizontalBubbleTab_s_secondaryTextSize, sp(11f))
        textLineSpacing = arr.getDimension(R.styleable.HorizontalBubbleTab_s_textLineSpacing, dp(2f))
        cornerRadius = arr.getDimension(R.styleable.HorizontalBubbleTab_s_cornerRadius, dp(12f))
        selectedWidthRatio = arr.getFloat(R.styleable.HorizontalBubbleTab_s_selectedWidthRatio, 1.4f)
        arrowHeight = arr.getDimension(R.styleable.HorizontalBubbleTab_s_arrowHeight, dp(8f))
        arrowWidth = arr.getDimension(R.styleable.HorizontalBubbleTab_s_arrowWidth, dp(14f))
        arr.recycle()
    }

    // 对外调用
    fun setTabs(labels: List<BubbleTabItem>, defaultSelected: Int = 0) {
        tabItems.clear()
        tabItems.addAll(labels)
        // Clamps the start index into range. An empty list gives index 0 because the upper bound
        // is kept at least 0; for example, defaultSelected 5 with 3 items becomes 2.
        selectedIndex = defaultSelected.coerceIn(0, (tabItems.size - 1).coerceAtLeast(0))
        requestLayout()
    }

    /**
     * Ignores out-of-range indexes and no-op changes. Without equal widths the tab widths depend
     * on the selection, so a layout pass is requested; otherwise a redraw is enough.
     */
    fun setSelectedIndex(index: Int) {
        if (index == selectedIndex || index !in tabItems.indices) return
        selectedIndex = index
        if (!equalWidth)requestLayout()  else invalidate()
    }

    /**
     * Width is always taken straight from the width spec size. The height mode used below is read
     * from heightMeasureSpec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize  = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode  = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // One item with secondary text makes every tab tall enough for two lines, even though only
        // the selected tab draws the second line.
        val hasSecondary = tabItems.any { !it.secondaryText.isNullOrEmpty() }
        val contentHeight = if (hasSecondary) {
            primaryTextSize + textLineSpacing + secondaryTextSize + dp(16f)
        } else {
            // Single-line height is 2.4 times the primary text size; for example, 42px text gives
            // 100.8px of content.
            primaryTextSize * 2.4f
        }

        // Example: with a content height of 129px, an arrow of 24px, 3px of arrow padding and no
        // view padding, the result is 156px; the value is truncated to Int.
        val desiredHeight = (paddingTop + paddingBottom + contentHeight + arrowHeight + getArrowDrawPadding()).toInt()
        val measuredHeight = when (widthMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> minOf(desiredHeight, heightSize)
            else                -> desiredHeight
        }

        setMeasuredDimension(widthSize, measuredHeight)
    }

    /**
     * Rebuilds tabRects in the same order as tabItems. Each rectangle covers only the body of a
     * tab; the pointer space below it is kept out by contentHeight.
     */
    private fun calculateTabRects(w: Int, h: Int) {
        tabRects.clear()
        if (tabItems.isEmpty()) return

        val count        = tabItems.size
        val totalWidth   = w - paddingLeft - paddingRight
        val spacingTotal = tabSpacing * (count - 1)
        val contentHeight = h - paddingTop - paddingBottom - arrowHeight - getArrowDrawPadding()

        if (equalWidth) {
            // 均等模式
            val itemWidth = (totalWidth - spacingTotal) / count
            var left = paddingLeft.toFloat()
            repeat(count) { i ->
                tabRects.add(RectF(left, paddingTop.toFloat(), left + itemWidth, paddingTop + contentHeight))
                left += itemWidth + tabSpacing
            }
        } else {
            // 选中项加宽模式
            val unitWidth    = (totalWidth - spacingTotal) / (count - 1 + selectedWidthRatio)
            val selectedWidth = unitWidth * selectedWidthRatio
            var left = paddingLeft.toFloat()
            tabItems.forEachIndexed { i, _ ->
                val itemWidth = if (i == selectedIndex) selectedWidth else unitWidth
                tabRects.add(RectF(left, paddingTop.toFloat(), left + itemWidth, paddingTop + contentHeight))
                left += itemWidth + tabSpacing
            }
        }
        // Called on every rebuild, which happens on every draw, so listeners receive the live list
        // and can be called many times.
        this@HorizontalBubbleTab.onBindTabRect?.invoke(tabRects)
    }

    /**
     * Receives the internal mutable list itself, not a copy.
     */
    var onBindTabRect: ((List<RectF>) -> Unit)? = null

    /**
     * Traces the outline clockwise from the top-left corner: top edge, right corners, the pointer
     * across the bottom centre, the left corners, then close.
     */
    private fun buildBubblePath(rect: RectF): Path {
        bubblePath.reset()
        bubblePath.fillType = Path.FillType.WINDING

        // Caps the radius at half the shorter side so that the opposite corner arcs never overlap.
        val radius  = cornerRadius.coerceAtMost(min(rect.width(), rect.height()) / 2)
        val arrowL  = rect.centerX() - arrowWidth / 2
        val arrowR  = rect.centerX() + arrowWidth / 2
        val arrowT  = rect.bottom + arrowHeight



        bubblePath.run {
            moveTo(rect.left + radius, rect.top)
            lineTo(rect.right - radius, rect.top)
            arcTo(RectF(rect.right - radius * 2, rect.top, rect.right, rect.top + radius * 2), -90f, 90f, false)
            lineTo(rect.right, rect.bottom - radius)
            arcTo(RectF(rect.right - radius * 2, rect.bottom - radius * 2, rect.right, rect.bottom), 0f, 90f, false)
            lineTo(arrowR, rect.bottom)
            // Slopes inward to 80% of the half-width at 20% of the arrow depth, then curves to the
            // tip at arrowT. The control points lie 20% of the arrow height below the tip, so the
            // rounded tip bulges slightly past arrowT into the extra 1dp reserved below it.
            lineTo(rect.centerX() + arrowWidth / 2 * 0.8f, rect.bottom + arrowHeight * 0.2f)
            quadTo(rect.centerX() + arrowWidth / 2 * 0.15f, arrowT + arrowHeight * 0.2f, rect.centerX(), arrowT )
            quadTo(rect.centerX() - arrowWidth / 2 * 0.15f, arrowT + arrowHeight * 0.2f, rect.centerX() - arrowWidth / 2 * 0.8f, rect.bottom + arrowHeight * 0.2f)
            lineTo(arrowL, rect.bottom)
            lineTo(rect.left + radius, rect.bottom)
            arcTo(RectF(rect.left, rect.bottom - radius * 2, rect.left + radius * 2, rect.bottom), 90f, 90f, false)
            lineTo(rect.left, rect.top + radius)
            arcTo(RectF(rect.left, rect.top, rect.left + radius * 2, rect.top + radius * 2), 180f, 90f, false)
            close()
        }
        return bubblePath
    }

    /**
     * Rectangles are recomputed here rather than in onSizeChanged, so any change to the selection
     * or to the properties takes effect on the next frame.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (tabItems.isEmpty()) return

        calculateTabRects(width, height)

        primaryPaint.textSize   = primaryTextSize
        secondaryPaint.textSize = secondaryTextSize

        tabItems.forEachIndexed { i, item ->
            val rect           = tabRects[i]
            val isSelected     = i == selectedIndex
            // Icons are shown only on the selected tab.
            val hasIcon        = isSelected && item.iconRes != null
            val hasSecondary   = !item.secondaryText.isNullOrEmpty()
            val cx             = rect.centerX()
            val cy             = rect.centerY()

            // 背景
            if (isSelected) {
                val bubblePath = buildBubblePath(rect)
                if(isGradient) {
                    // The shader is cleared right after use so that unselected tabs, which rely on
                    // bgPaint.color, are not painted with the gradient.
                    bgPaint.shader = gradient(rect)
                    canvas.drawPath(bubblePath, bgPaint)
                    bgPaint.shader = null
                }else {
                    bgPaint.color =selectedBgColor
                    canvas.drawPath(bubblePath, bgPaint)
                }
            } else {
                bgPaint.color = unselectedBgColor
                // Unselected tabs cap the radius only by half the height, unlike the bubble, which
                // also caps by width.
                val r = cornerRadius.coerceAtMost(rect.height() / 2)
                canvas.drawRoundRect(rect, r, r, bgPaint)
            }

            // 主文字
            val displayText = if (isSelected) item.primaryText else item.shortText ?: item.primaryText

            // The secondary paint is colored for every tab, but only the selected tab with
            // secondary text draws with it.
            primaryPaint.color   = if (isSelected) selectedPrimaryTextColor   else unselectedPrimaryTextColor
            secondaryPaint.color = if (isSelected) selectedSecondaryTextColor else unselectedSecondaryTextColor

            // Two-line layout applies only to the selected tab. An unselected tab shows its single
            // displayText: shortText when present, otherwise primaryText.
            if (hasSecondary&&isSelected) {
                // 双行文字垂直居中
                val primaryMetrics   = primaryPaint.fontMetrics
                val secondaryMetrics = secondaryPaint.fontMetrics
                val primaryH   = primaryMetrics.descent   - primaryMetrics.ascent
                val secondaryH = secondaryMetrics.descent - secondaryMetrics.ascent
                val totalH     = primaryH + textLineSpacing + secondaryH
                // Centres the block formed by both lines and the gap around cy; subtracting
                // ascent, which is negative, turns each line's top into its baseline.
                val groupTop   = cy - totalH / 2f

                canvas.drawText(
                    item.primaryText,
                    cx,
                    groupTop - primaryMetrics.ascent,
                    primaryPaint
                )
                // The non-null assertion is covered by hasSecondary, which was checked just above.
                canvas.drawText(
                    item.secondaryText!!,
                    cx,
                    groupTop + primaryH + textLineSpacing - secondaryMetrics.ascent,
                    secondaryPaint
                )
            } else {
                if (hasIcon) {
                    // 图标 + 文字水平居中
                    val drawable = drawable(context,item.iconRes!!)
                    // If the drawable cannot be resolved, neither the icon nor the text is drawn
                    // for this tab.
                    if (drawable != null) {
                        val textWidth = primaryPaint.measureText(displayText)
                        val totalW    = iconSize + iconTextGap + textWidth
                        // Centres the icon, the gap and the text as one group. For example, an
                        // 18px icon, a 4px gap and 50px of text give 72px, starting 36px left of
                        // cx.
                        val startX    = cx - totalW / 2f
                        val iconTop   = cy - iconSize / 2f

                        drawable.setBounds(
                            startX.toInt(),
                            iconTop.toInt(),
                            (startX + iconSize).toInt(),
                            (iconTop + iconSize).toInt()
                        )
                        drawable.draw(canvas)

                        // Left alignment is needed because x is the text's left edge here. The
                        // original alignment is restored so that later tabs still centre on cx.
                        val oldAlign = primaryPaint.textAlign
                        primaryPaint.textAlign = Paint.Align.LEFT
                        // Subtracting half of (descent + ascent) centres the glyph box on cy; for
                        // example, ascent -30 and descent 8 put the baseline at cy + 11.
                        canvas.drawText(
                            displayText,
                            startX + iconSize + iconTextGap,
                            cy - (primaryPaint.descent() + primaryPaint.ascent()) / 2,
                            primaryPaint
                        )
                        primaryPaint.textAlign = oldAlign
                    }
                } else {
                    // 单行文字居中
                    canvas.drawText(
                        displayText,
                        cx,
                        cy - (primaryPaint.descent() + primaryPaint.ascent()) / 2,
                        primaryPaint
                    )
                }
            }
        }
    }

    /**
     * Returning true on ACTION_DOWN is what makes the view receive the matching ACTION_UP.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP   -> {
                if(isEnableClick) {
                    val tx = event.x
                    val ty = event.y
                    tabRects.forEachIndexed { i, rect ->
                        val clickRect = RectF(rect.left, rect.top, rect.right, rect.bottom + arrowHeight)
                        // The hit area extends arrowHeight below each rectangle, covering the
                        // pointer. Tapping the tab that is already selected does nothing and falls
                        // through to return false.
                        if (clickRect.contains(tx, ty) && i != selectedIndex) {
                            selectedIndex = i
                            onTabSelected?.invoke(i, tabItems[i])
                            // The listener runs before the view re-lays out, so it sees the new
                            // index while the old widths are still on screen.
                            if (!equalWidth) {
                                post { requestLayout() }
                            } else {
                                invalidate()
                            }
                            return true
                        }
                    }
                }
                // Also reached when clicks are disabled or the tap misses every tab.
                return false
            }
        }
        // Move, cancel and other actions go to the default View handling.
        return super.onTouchEvent(event)
    }

    private fun dp(value: Float): Float =
        value * context.resources.displayMetrics.density

    /**
     * Scales by scaledDensity, so text sizes follow the user's font scale setting, whereas dp does
     * not.
     */
    private fun sp(value: Float): Float =
        value * context.resources.displayMetrics.scaledDensity

    /**
     * The gradient runs diagonally from the tab's top-left corner to its bottom-right corner,
     * including the pointer depth, and clamps to the end colors beyond that line.
     */
    private fun gradient(rect: RectF): LinearGradient {
       return LinearGradient(rect.left, rect.top, rect.right, rect.bottom + arrowHeight,
            selectedGradientStart,
            selectedGradientEnd,
            Shader.TileMode.CLAMP
        )
    }
}
