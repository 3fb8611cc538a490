/*
 * Builds the live-room screen from fixed layers: a sub-stream container, an IM panel container, a
 * main video container, an overlay container for the watermark and danmu, an expand button, a
 * control layer and a message layer, stacked in that order with the last one drawn on top. Each
 * measure pass clears the cached rects and hands them to FastLiveLayoutManager along with the
 * orientation, float and camera flags. Each child is then measured against its rect, and onLayout
 * places the children from those same rects, so measure must run before layout. Clicks and
 * gestures from the IM, control and message views go to one nullable OnFastLiveViewCallBack, so
 * nothing is reported while it is null.
 */
package com.elrelio.logic.module.fastlive.view

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.OneShotPreDrawListener
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.visible
import com.elneren.common.util.imageloader.loadImage
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.OnFastLiveViewCallBack
import com.elrelio.logic.module.fastlive.manager.FastLiveLayoutManager
import com.elrelio.logic.sys.im.MsgDetail
import com.elrelio.service_lib.api.bean.LiveLogoGravity
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * @describe 快直播根视图
 */
@SuppressLint("ViewConstructor")
class FastLiveRootView(context: Context) : ViewGroup(context) {
    /**
     * Holds the main-stream TXCloudVideoView on top of an empty-state placeholder added in init.
     * removeAllVideoViews takes out only the video views, so the placeholder stays.
     */
    private val videoContainer: FrameLayout = FrameLayout(context)
    /**
     * Holds the small-picture TXCloudVideoView on top of its own empty-state placeholder.
     */
    private val subStreamContainer: FrameLayout = FrameLayout(context)
    /**
     * Transparent overlay placed from overrideRect. It holds the watermark at index 0 and, while
     * danmu is enabled, the danmu view above it.
     */
    private val overrideContainer: FrameLayout = FrameLayout(context)

    /**
     * Wraps imView over an empty-state placeholder, so when imView is hidden the placeholder shows
     * on the container's orientation-dependent background.
     */
    private val imContainer: FrameLayout = FrameLayout(context)
    val imView: LiveImView = LiveImView(context)

    val controlView: LiveControlView = LiveControlView(context)

    val messageView: LiveMessageView = LiveMessageView(context)

    /**
     * Its selected state means expanded. It starts selected; doCollapse clears it at once, while
     * doExpand sets it only when its animation ends.
     */
    private val expandView = ImageView(context)

    private val danmuWrap = DanmuViewWrap(context)

    private val liveWatermarkView = ImageView(context)

    /**
     * Both flags change only through setLandscape and setFloating, which request a layout because
     * onMeasure passes them to the layout manager.
     */
    private var isLandscape: Boolean = false
    private var isFloating: Boolean = false

    private var onCallBack: OnFastLiveViewCallBack? = null

    // 是否开启弹幕
    private var enableDanmu: Boolean = false

    // 是否开启摄像头
    private var openCamera: Boolean = false

    /**
     * Minimum side of the expand button's hit area. If this is 44 and expandRect is 24 wide, the
     * hit area grows by 10 on each side to 44.
     */
    private val expandViewTouchSize: Int = getDp(44)
    /**
     * Enlarged hit area in this view's coordinates, rebuilt in onMeasure whenever expandRect is
     * not empty. dispatchTouchEvent sends touches inside it to expandView.
     */
    private val expandViewTouchRect = Rect()

    // Whether the current gesture started inside expandViewTouchRect.
    private var expandGestureActive: Boolean = false

    // 子视图的大小缓存起来，为了动画
    private val videoRect = Rect()
    /**
     * Each rect is cleared at the start of onMeasure, filled through layoutManager.onMeasureChild,
     * used for the children's measure specs, and read again in onLayout.
     */
    private val subStreamRect = Rect()
    private val imRect = Rect()
    private val expandRect = Rect()
    private val messageRect = Rect()
    private val controlRect = Rect()
    private val overrideRect = Rect()

    /**
     * Its change callback receives a rect, derives the watermark size from that rect's width and
     * height, and repositions the watermark. setLiveWatermarkView calls forceOnceChangeRect after
     * storing the new gravity and url.
     */
    private val layoutManager = FastLiveLayoutManager().apply {
        onChangeRect = {
            val (width, height) = calcLiveWaterMarkSize(it.width(), it.height())
            val offset = liveWatermarkOffset
            computeLiveWatermarkPositionOffset(width, height, offset)
        }
    }

    // -----------------LiveWaterMark---------- start
    private var logoGravity: LiveLogoGravity = LiveLogoGravity.LeftBottom
    /**
     * Read here only for logging; the image itself is loaded in setLiveWatermarkView.
     */
    private var liveLogoUrl: String = ""

    // -----------------LiveWaterMark---------- end

    // 展开/收拢动画
    private var toggleExpandAnimator: Animator? = null

    /**
     * Listeners are wired before any child is added. Each one reads onCallBack when the event
     * fires, so a callback set later through setCallBack still receives them.
     */
    init {
        videoContainer.run {
            setBackgroundResource(R.color.colorBlackPure)
        }
        subStreamContainer.run {
            setBackgroundResource(R.color.colorBlackPure)
        }
        overrideContainer.run {
            setBackgroundColor(0)
        }
        imContainer.run {
            setBackgroundResource(R.color.liveImBgLandscape)
        }
        imView.onNotice = { onCallBack?.onNotice(it) }
        imView.onLectureNotes = { onCallBack?.onLectureNotes() }
        imView.onInput = { onCallBack?.onInput(it) }
        imView.onSend = { onCallBack?.onSend() }
        imView.onUserClick = { onCallBack?.onUserClick(it) }
        imView.onQrCodeClick = { onCallBack?.onQrCodeOpenDialog() }
        // Cart clicks from imView and from controlView both go through onShoppingCartClick, so
        // both reminders are cleared together.
        imView.onShoppingCartClick = { onShoppingCartClick() }
        imView.onQrCodeImageClick = {
            onCallBack?.onQrCodeImageClick(it.orEmpty())
        }

        controlView.onBack = { onCallBack?.onBack() }
        controlView.onCapture = { onCallBack?.onCapture() }

        controlView.onShare = { onCallBack?.onShare() }

        controlView.onFullscreen = { onCallBack?.onFullscreen() }

        // Only imView is hidden. imContainer keeps its bounds, so the placeholder beneath imView
        // is what remains visible.
        controlView.onToggleIm = { imView.visibility = if (it) VISIBLE else GONE }
        // 控制弹幕是否显示
        controlView.onToggleDanmu = { danmuWrap.toggle(it) }

        controlView.onInput = { onCallBack?.onInput(it) }
        controlView.onSend = { onCallBack?.onSend() }
        controlView.onVolume = { isVolume, offset, screenWidth, screenHeight ->
            onCallBack?.onVolume(
                isVolume,
                offset,
                screenWidth,
                screenHeight
            )
        }
        controlView.onBrightness = { isLeft, offset, screenWidth, screenHeight ->
            onCallBack?.onBrightness(isLeft, offset, screenWidth, screenHeight)
        }

        controlView.onShoppingCartClick = { onShoppingCartClick() }
        controlView.onTipOffClick = { onCallBack?.onTipOffClick() }
        controlView.onSwitchLock = { onCallBack?.onLocked(it) }

        messageView.onBack = { onCallBack?.onBack() }
        messageView.onShare = { onCallBack?.onShare() }

        expandView.setImageResource(R.drawable.selector_live_expand)
        expandView.isSelected = true
        expandView.setOnClickListener { toggleExpand() }

        // Any newly added message hides the controls.
        messageView.onMessageViewAdded = {
            controlView.hide()
        }
        messageView.onMessageViewRemoved = { }

        // The placeholders are added first, so video views added later draw above them.
        subStreamContainer.addView(
            LiveEmptyViewBuilder(subStreamContainer)
                .setText(R.string.live_empty_sharing)
                .build()
        )
        videoContainer.addView(
            LiveEmptyViewBuilder(videoContainer)
                .setText(R.string.live_empty_camera)
                .build()
        )
        imContainer.addView(
            LiveEmptyViewBuilder(imContainer)
                .setIcon(R.drawable.ic_live_empty_im)
                .setText(R.string.live_empty_im)
                .build()
        )

        // imView is added after the placeholder, so it covers it while visible.
        imContainer.addView(imView, generateChildLayoutParams())

        // addViewInLayout avoids a layout request for each add during construction. The order here
        // is the drawing order, from subStreamContainer at the bottom to messageView on top, and
        // touches are offered in the reverse order, starting with messageView.
        addViewInLayout(subStreamContainer, childCount, generateMatchLayoutParams())
        addViewInLayout(imContainer, childCount, generateMatchLayoutParams())
        addViewInLayout(videoContainer, childCount, generateMatchLayoutParams())
        addViewInLayout(overrideContainer, childCount, generateMatchLayoutParams())
        addViewInLayout(expandView, childCount, generateWrapLayoutParams())
        addViewInLayout(controlView, childCount, generateMatchLayoutParams())
        addViewInLayout(messageView, childCount, generateMatchLayoutParams())

        // Runs after the children are set up because switchToLandscape reads
        // controlView.isImOpen() and sets imView's visibility.
        setLandscape(context.resources.configuration.isLandscape())
    }

    private fun setLandscape(isLandscape: Boolean) {
        this.isLandscape = isLandscape
        if (isLandscape) {
            switchToLandscape()
        } else {
            switchToPortrait()
        }
        requestLayout()
    }

    /**
     * Float mode changes only the IM background and messageView. Leaving it runs setLandscape
     * again with the current configuration to restore the orientation styling.
     */
    private fun setFloating(isFloating: Boolean) {
        this.isFloating = isFloating
        if (isFloating) {
            switchToFloatMode()
        } else {
            switchToNormalMode()
        }
        requestLayout()
    }

    /**
     * Resets the view for another session. The callback is cleared first, so events are dropped
     * until setCallBack is called again. Only videoContainer is emptied of video views here.
     */
    fun reuse() {
        setCallBack(null)
        removeAllVideoViews()
        imView.reuse()
        controlView.reuse()
        messageView.reuse()
        setInputMsg(null)
    }

    fun setCallBack(onCallBack: OnFastLiveViewCallBack?) {
        this.onCallBack = onCallBack
    }

    fun setFloatOrNormal(floating: Boolean) {
        setFloating(floating)
    }

    /**
     * Puts the same text into both input fields; reuse passes null.
     */
    fun setInputMsg(msg: String?) {
        imView.setInputMsg(msg)
        controlView.setInputMsg(msg)
    }

    fun setLiveEndInputMutedMsg() {
        imView.setInputMutedMsg()
        controlView.setInputMutedMsg()
    }

    fun setLiveWatermarkView(url: String, gravity: LiveLogoGravity) {
        this.liveLogoUrl = url
        this.logoGravity = gravity
        liveWatermarkView.loadImage(url)
        layoutManager.forceOnceChangeRect()
    }

    /**
     * Requests layout only for overrideContainer, not for this view, so the cached rects are not
     * recomputed.
     */
    fun notificationOverrideLayout() {
        // 通知覆盖层重新布局
        overrideContainer.requestLayout()
    }

    /**
     * Walks backwards so that removing a child does not shift the indices still to be visited. The
     * placeholder and any other non-video children stay.
     */
    fun removeAllVideoViews() {
        val childCount = videoContainer.childCount
        for (index in (childCount - 1) downTo 0) {
            val child = videoContainer.getChildAt(index)
            if (child is TXCloudVideoView) {
                videoContainer.removeViewAt(index)
            }
        }
    }


    /**
     * Full-size params for children of the inner FrameLayout containers.
     */
    private fun generateChildLayoutParams(): ViewGroup.LayoutParams {
        return FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Params of this ViewGroup's own type. measureChild combines them with the rect-based specs
     * from onMeasure.
     */
    private fun generateWrapLayoutParams(): ViewGroup.LayoutParams {
        return LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    private fun generateMatchLayoutParams(): ViewGroup.LayoutParams {
        return LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * Reapplies the orientation styling outside float mode and requests layout, then passes the
     * change on to danmuWrap.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isFloating) {
            isLandscape = newConfig.isLandscape()
            requestLayout()
        } else {
            setLandscape(newConfig.isLandscape())
        }
        danmuWrap.onConfigurationChanged(newConfig)
    }

    /**
     * A touch inside the enlarged rect, even one outside expandView's own bounds, is moved to
     * expandView's centre and sent straight to it, so it counts as a press on the button and no
     * other child sees it. The whole gesture is routed by where its down event lands.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            expandGestureActive = expandViewTouchRect.contains(ev.x.toInt(), ev.y.toInt())
        }
        if (expandGestureActive) {
            ev.setLocation(
                expandView.width.toFloat() / 2f,
                expandView.height.toFloat() / 2f
            )
            return expandView.dispatchTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Uses the spec sizes whatever the mode, so this view always takes the full size it is
     * offered.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // The untouchable areas and the rects are reset on every pass, so the expand hit area from
        // the previous layout is not kept in controlView.
        controlView.clearUntouchableRect()
        videoRect.setEmpty()
        subStreamRect.setEmpty()
        imRect.setEmpty()
        expandRect.setEmpty()
        messageRect.setEmpty()
        controlRect.setEmpty()
        overrideRect.setEmpty()

        // The layout manager writes the child bounds into the rects passed here. A rect it leaves
        // empty gives that child a zero size.
        layoutManager.onMeasureChild(
            floating = isFloating,
            landscape = isLandscape,
            parentView = this,
            videoContainer = videoContainer,
            subStreamContainer = subStreamContainer,
            overrideContainer = overrideContainer,
            imContainer = imContainer,
            imView = imView,
            expandView = expandView,
            messageView = messageView,
            controlView = controlView,
            parentWidth = widthSize,
            parentHeight = heightSize,
            videoRect = videoRect,
            subStreamRect = subStreamRect,
            imRect = imRect,
            expandRect = expandRect,
            messageRect = messageRect,
            controlRect = controlRect,
            overrideRect = overrideRect,
            openCamera = openCamera,
        )

        // measureChild combines each spec with the child's own LayoutParams. MATCH_PARENT children
        // get exactly their rect size, but expandView, added with WRAP_CONTENT, gets at most
        // expandRect's size. onLayout still places it on expandRect.
        measureChild(
            subStreamContainer,
            MeasureSpec.makeMeasureSpec(subStreamRect.width(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(subStreamRect.height(), MeasureSpec.EXACTLY)
        )

        measureChild(
            imContainer,
            MeasureSpec.makeMeasureSpec(imRect.width(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(imRect.height(), MeasureSpec.EXACTLY)
        )

        measureChild(
            videoContainer,
            MeasureSpec.makeMeasureSpec(videoRect.width(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(videoRect.height(), MeasureSpec.EXACTLY)
        )

        measureChild(
            expandView,
            MeasureSpec.makeMeasureSpec(expandRect.width(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(expandRect.height(), MeasureSpec.EXACTLY)
        )

        measureChild(
            messageView,
            MeasureSpec.makeMeasureSpec(messageRect.width(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(messageRect.height(), MeasureSpec.EXACTLY)
        )

        measureChild(
            controlView,
            MeasureSpec.makeMeasureSpec(controlRect.width(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(controlRect.height(), MeasureSpec.EXACTLY)
        )

        measureChild(
            overrideContainer,
            MeasureSpec.makeMeasureSpec(overrideRect.width(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(overrideRect.height(), MeasureSpec.EXACTLY)
        )

        setMeasuredDimension(widthSize, heightSize)

        // Only a non-empty expandRect rebuilds the hit area. With a touch size of 44 and a 24x24
        // rect, each inset is -(44-24)/2 = -10, giving 44x44 around the same centre. A side
        // already 44 or larger is left as it is.
        if (!expandRect.isEmpty) {
            expandViewTouchRect.set(expandRect)

            val insetX =
                if (expandRect.width() < expandViewTouchSize) -(expandViewTouchSize - expandRect.width()) / 2 else 0
            val insetY =
                if (expandRect.height() < expandViewTouchSize) -(expandViewTouchSize - expandRect.height()) / 2 else 0

            expandViewTouchRect.inset(insetX, insetY)

            // The same area is registered with controlView, whose untouchable areas were cleared
            // at the start of this pass.
            controlView.addUntouchableRect(expandViewTouchRect)
        }
    }

    /**
     * Ignores l, t, r and b, and places every child from the rects computed in the last onMeasure.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        subStreamContainer.layout(
            subStreamRect.left, subStreamRect.top,
            subStreamRect.right, subStreamRect.bottom
        )

        imContainer.layout(
            imRect.left, imRect.top,
            imRect.right, imRect.bottom
        )
        videoContainer.layout(
            videoRect.left, videoRect.top,
            videoRect.right, videoRect.bottom
        )
        expandView.layout(
            expandRect.left, expandRect.top,
            expandRect.right, expandRect.bottom
        )
        messageView.layout(
            messageRect.left, messageRect.top,
            messageRect.right, messageRect.bottom
        )
        controlView.layout(
            controlRect.left, controlRect.top,
            controlRect.right, controlRect.bottom
        )
        overrideContainer.layout(
            overrideRect.left, overrideRect.top,
            overrideRect.right, overrideRect.bottom
        )
    }

    /**
     * Cancelling on attach and on detach stops an animation from running against a view that was
     * removed or re-added. Cancelling also delivers onAnimationEnd, which requests layout.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        toggleExpandAnimator?.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        toggleExpandAnimator?.cancel()
    }


    /**
     * 还原界面
     */
    private fun switchToNormalMode() {
        // Reapplies the orientation from the current configuration, since float mode replaced the
        // IM background.
        setLandscape(context.resources.configuration.isLandscape())
        messageView.onFloatModeChanged(false)
    }

    /**
     * 悬浮窗模式
     */
    private fun switchToFloatMode() {
        // Uses the portrait IM background in either orientation and leaves imView's visibility as
        // it was.
        imContainer.setBackgroundResource(R.color.liveImBgPortrait)
        messageView.onFloatModeChanged(true)
    }

    /**
     * 竖屏模式
     */
    private fun switchToPortrait() {
        imContainer.setBackgroundResource(R.color.liveImBgPortrait)
        // Portrait always shows the IM panel, whatever the control toggle says.
        imView.visible()
    }

    /**
     * 横屏模式
     */
    private fun switchToLandscape() {
        imContainer.setBackgroundResource(R.color.liveImBgLandscape)
        // Landscape follows the IM toggle state held by controlView.
        imView.visibility = if (controlView.isImOpen) VISIBLE else GONE
    }

    /**
     * Collects only the TXCloudVideoView children, in child order, skipping the placeholder.
     */
    private fun getVideoViews(): List<TXCloudVideoView> {
        val videoViews = ArrayList<TXCloudVideoView>()
        val childCount = videoContainer.childCount
        for (index in 0 until childCount) {
            val child = videoContainer.getChildAt(index)
            if (child is TXCloudVideoView) {
                videoViews.add(child)
            }
        }
        return videoViews
    }

    /**
     * Counts only main-stream video views; the sub-stream container is not included.
     */
    fun getVideoViewCount(): Int {
        val videoViews = getVideoViews()
        return videoViews.size
    }

    /**
     * 添加主视频流 TXVideoView
     */
    fun addMainFastVideoView(view: TXCloudVideoView) {
        view.setBackgroundColor(
            color(
                view.context,
                R.color.colorBlackPure
            )
        )
        // Each added view fills the container and draws above the children added before it.
        videoContainer.addView(view, generateChildLayoutParams())
    }

    /**
     * 添加小画面 TXVideoView
     */
    fun addSubFastVideoView(view: TXCloudVideoView) {
        view.setBackgroundColor(
            color(
                view.context,
                R.color.colorBlackPure
            )
        )
        // Same as the main stream, but placed in subStreamContainer, which is laid out from
        // subStreamRect.
        subStreamContainer.addView(view, generateChildLayoutParams())
    }

    /**
     * 开启（关闭）弹幕
     */
    fun enableDanmu(isEnable: Boolean) {
        // Creates the danmu view lazily, when none exists or danmuWrap reports it is not
        // initialised, and attaches it to overrideContainer above the watermark. Disabling only
        // removes it from overrideContainer. controlView is told the new state in both cases.
        enableDanmu = isEnable
        var danmuView = danmuWrap.fetchDanmuView()
        if (isEnable) {
            if (danmuView == null || !danmuWrap.isInit) {
                danmuWrap.initDanMuView()
                danmuView = danmuWrap.fetchDanmuView()
            }
            danmuView?.let { _danmuView ->
                val indexOfChild = overrideContainer.indexOfChild(_danmuView)
                // indexOfChild stops the same view from being added twice when danmu is enabled
                // repeatedly.
                if (indexOfChild == -1) {
                    // FrameLayout.addView converts these plain params into
                    // FrameLayout.LayoutParams, which is why the cast below holds.
                    overrideContainer.addView(_danmuView, generateMatchLayoutParams())
                    // Only the top margin becomes 15dp. The other margins are read back and kept,
                    // and they are 0 on freshly converted params.
                    val dp15 = getDp(15)
                    val startMargin =
                        (_danmuView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
                    val endMargin =
                        (_danmuView.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
                    val bottomMargin =
                        (_danmuView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                    val layoutParams = _danmuView.layoutParams as FrameLayout.LayoutParams
                    layoutParams.setMargins(startMargin, dp15, endMargin, bottomMargin)
                    _danmuView.layoutParams = layoutParams
                }
            }
        }

        // Also runs when isEnable is false and no danmu view exists; then only controlView is
        // updated.
        if (!isEnable && danmuView != null) {
            overrideContainer.removeView(danmuView)
        }
        controlView.enableDanmu(isEnable)
    }

    /**
     * 添加弹幕
     */
    fun addDanmu(msgDetail: MsgDetail) {
        // Forwarded whether or not danmu is enabled.
        danmuWrap.addDanmu(msgDetail)
    }

    fun stopDanmu() {
        danmuWrap.closeDanmu()
    }

    fun startDanmu() {
        danmuWrap.openDanmu()
    }

    /**
     * 是否显示小窗口
     *
     * @param openCamera true 显示
     */
    fun showHeadVideoView(openCamera: Boolean) {
        // The flag takes effect only in the next onMeasure, where it is passed to the layout
        // manager.
        this.openCamera = openCamera
        requestLayout()
    }

    /**
     * Cancelling first delivers onAnimationEnd to a running animation. A tap during expansion
     * therefore completes the expanded state, the selected check then sees true, and the view
     * collapses.
     */
    private fun toggleExpand() {
        toggleExpandAnimator?.cancel()
        if (expandView.isSelected) {
            doCollapse()
        } else {
            doExpand()
        }
    }

    /**
     * Flips the state and requests layout first, then builds the animation in the next pre-draw,
     * after the collapsed layout has been measured and placed. When the animation ends it requests
     * layout again.
     */
    private fun doCollapse() {
        expandView.isSelected = false
        controlView.setExpand(false)
        requestLayout()
        OneShotPreDrawListener.add(this) {
            toggleExpandAnimator = layoutManager.createCollapseAnim(
                parentView = this,
                subStreamContainer = subStreamContainer,
                imContainer = imContainer,
                videoContainer = videoContainer,
                expandView = expandView,
                controlView = controlView,
                messageView = messageView
            )?.apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        requestLayout()
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                start()
            }
        }
    }

    /**
     * Builds and starts the animation from the current collapsed layout. The expanded state and
     * the new layout are applied only in onAnimationEnd, so if createExpandAnim returns null the
     * view stays collapsed.
     */
    private fun doExpand() {
        toggleExpandAnimator = layoutManager.createExpandAnim(
            parentView = this,
            subStreamContainer = subStreamContainer,
            imContainer = imContainer,
            videoContainer = videoContainer,
            expandView = expandView,
            controlView = controlView,
            messageView = messageView
        )?.apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    expandView.isSelected = true
                    controlView.setExpand(true)
                    requestLayout()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            start()
        }
    }

    fun setShoppingRemind() {
        imView.setShoppingRemind()
        controlView.setShoppingRemind()
    }

    fun displayShoppingCart(flag: Boolean) {
        imView.displayShoppingCart(flag)
        controlView.displayShoppingCart(flag)
    }

    /**
     * Reads imView's cart view only; controlView's copy is not consulted.
     */
    val cartVisible: Boolean get() = imView.getShoppingView().isVisible

    val remindVisible: Boolean get() = imView.getShoppingRemind().isVisible

    /**
     * 点击购物车
     */
    private fun onShoppingCartClick() {
        // Both reminders are cleared before the callback is notified, even when the callback is
        // null.
        imView.clearShoppingRemind()
        controlView.clearShoppingRemind()
        onCallBack?.onShoppingCartClick()
    }

    /**
     * Places the watermark inside overrideContainer at the given size and corner, with the same
     * offset used as the margin on both edges of that corner. It returns early for None or a zero
     * size and leaves any earlier placement untouched. For example, RightTop with offset 12 gives
     * gravity RIGHT|TOP with topMargin and rightMargin at 12.
     */
    internal fun computeLiveWatermarkPositionOffset(
        liveWidthSize: Int,
        liveHeightSize: Int,
        offset: Int
    ) {
        logD("@@@@@@@@@@@@@@ computeLiveWatermarkPositionOffset1 " + logoGravity + " " + liveLogoUrl)
        if (logoGravity == LiveLogoGravity.None
            || liveWidthSize == 0
            || liveHeightSize == 0
        ) {
            return
        }
        logD("@@@@@@@@@@@@@@ computeLiveWatermarkPositionOffset2" + logoGravity + " " + liveLogoUrl + " ")
        val layoutParams =
            FrameLayout.LayoutParams(liveWidthSize, liveHeightSize)

        // 计算出水印建设的放置位置
        when (logoGravity) {
            LiveLogoGravity.LeftBottom -> {
                layoutParams.apply {
                    gravity = Gravity.LEFT or Gravity.BOTTOM
                    leftMargin = offset
                    bottomMargin = offset
                }
            }

            LiveLogoGravity.LeftTop -> {
                layoutParams.apply {
                    gravity = Gravity.LEFT or Gravity.TOP
                    topMargin = offset
                    leftMargin = offset
                }
            }

            LiveLogoGravity.RightBottom -> {
                layoutParams.apply {
                    gravity = Gravity.RIGHT or Gravity.BOTTOM
                    rightMargin = offset
                    bottomMargin = offset
                }
            }

            LiveLogoGravity.RightTop -> {
                layoutParams.apply {
                    gravity = Gravity.RIGHT or Gravity.TOP
                    topMargin = offset
                    rightMargin = offset
                }
            }

            else -> {

            }
        }

        // 直播水印添加到最底层，不然会挡在控制层之上
        if (overrideContainer.indexOfChild(liveWatermarkView) == -1) {
            overrideContainer.addView(liveWatermarkView, 0)
        }

        // Later calls only replace the params of the view already added; it is not added again.
        liveWatermarkView.layoutParams = layoutParams
    }

    fun resume() {
        // Lifecycle calls reach only danmuWrap; video views are not touched here.
        danmuWrap.resume()
    }

    fun pause() {
        danmuWrap.pause()
    }

    fun destroy() {
        // Releases only the danmu resources; callbacks and video views are not cleared here.
        danmuWrap.release()
    }
}
