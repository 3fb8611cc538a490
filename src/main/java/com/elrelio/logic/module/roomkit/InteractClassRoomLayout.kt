/*
 * Builds a classroom screen from three fixed-size regions inside one FrameLayout: a main area on
 * the left, a seat column on the right, and a chat box in the bottom-right corner over that
 * column. The regions start empty. After the layout is attached to a window, engine events fill
 * them when the user enters the room. They also add a full-size screen-sharing overlay while the
 * local user shares the screen, and remove it when sharing ends. setViewOperationCallBack hands
 * one callback to the controller, chat and screen-sharing views.
 */
package com.elrelio.logic.module.roomkit

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.elrelio.logic.module.roomkit.common.ICR
import com.elrelio.logic.module.roomkit.common.fetchChatHeight
import com.elrelio.logic.module.roomkit.common.fetchMainLayoutWidth
import com.elrelio.logic.module.roomkit.common.fetchSeatLayoutWidth
import com.elrelio.logic.module.roomkit.controller.ICRViewController
import com.elrelio.logic.module.roomkit.controller.ICRViewOperationCallBack
import com.elrelio.logic.module.roomkit.engine.EngineEventParams
import com.elrelio.logic.module.roomkit.engine.ICREngineEvent
import com.elrelio.logic.module.roomkit.engine.ICREngineEventResponder
import com.elrelio.logic.module.roomkit.view.ICRChatView
import com.elrelio.logic.module.roomkit.view.ICRMainScreenView
import com.elrelio.logic.module.roomkit.view.ICRScreenSharingView
import com.elrelio.logic.module.roomkit.view.ICRSeatListView

class InteractClassRoomLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ICREngineEventResponder {
    private val mainContainer = FrameLayout(context)
    private val seatContainer = FrameLayout(context)
    private val chatContainer = FrameLayout(context)
    /**
     * Reading this in onAttachedToWindow creates the controller, because subscribeRoomUIEvent
     * needs it before the room is entered.
     */
    private val viewController by lazy(LazyThreadSafetyMode.NONE) { ICRViewController(context) }
    private val mainScreenView by lazy(LazyThreadSafetyMode.NONE) { ICRMainScreenView(context) }
    private val seatListView by lazy(LazyThreadSafetyMode.NONE) { ICRSeatListView(context) }
    private val chatView by lazy(LazyThreadSafetyMode.NONE) { ICRChatView(context) }
    private val screenSharingView by lazy(LazyThreadSafetyMode.NONE) { ICRScreenSharingView(context) }
  
    init {
        initLayout()
    }
  
    /**
     * addViewInLayout adds the children without asking for a new layout pass. The adding order
     * sets the drawing order, so the chat container, added last, is drawn above the seat column
     * where the two overlap at the bottom right.
     */
    private fun initLayout() {
        addViewInLayout(
            seatContainer,
            childCount, LayoutParams(ICR.fetchSeatLayoutWidth(), ViewGroup.LayoutParams.MATCH_PARENT)
                .apply { gravity = Gravity.RIGHT }
        )
        addViewInLayout(
            mainContainer,
            childCount, LayoutParams(ICR.fetchMainLayoutWidth(), ViewGroup.LayoutParams.MATCH_PARENT)
                .apply { gravity = Gravity.LEFT }
        )
        addViewInLayout(
            chatContainer,
            childCount, LayoutParams(ICR.fetchSeatLayoutWidth(), ICR.fetchChatHeight())
                .apply { gravity = Gravity.RIGHT or Gravity.BOTTOM }
        )
    }
  
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The same three events are unsubscribed on detach, so both lists must be changed
        // together.
        ICRControllerCenter.subscribeEngine(
            arrayOf(ICREngineEvent.ENTER_ROOM, ICREngineEvent.SELF_SCREEN_SHARING, ICREngineEvent.SELF_SCREEN_SHARE_FINISH),
            this
        )
        ICRControllerCenter.subscribeRoomUIEvent(viewController)
    }
  
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ICRControllerCenter.unSubscribeEngine(
            arrayOf(ICREngineEvent.ENTER_ROOM, ICREngineEvent.SELF_SCREEN_SHARING, ICREngineEvent.SELF_SCREEN_SHARE_FINISH),
            this
        )
        ICRControllerCenter.unSubscribeRoomUIEvent(viewController)
    }
  
    override fun onEngineEvent(event: ICREngineEvent, params: EngineEventParams?) {
        when (event) {
            // The main screen view is added before the controller, so the controller is drawn on
            // top of it inside the main area.
            ICREngineEvent.ENTER_ROOM -> {
                mainContainer.addView(mainScreenView)
                mainContainer.addView(viewController)
                seatContainer.addView(seatListView)
                chatContainer.addView(chatView)
            }
            ICREngineEvent.SELF_SCREEN_SHARING -> {
                // The check keeps a repeated sharing event from adding the overlay twice.
                // FrameLayout's default params fill the whole layout, and adding the overlay last
                // puts it above all three regions.
                if (indexOfChild(screenSharingView) == -1) {
                    addView(screenSharingView, generateDefaultLayoutParams())
                }
            }
            // Removing a view that is not a child has no effect, so a finish event without an
            // earlier sharing event does nothing.
            ICREngineEvent.SELF_SCREEN_SHARE_FINISH -> { this.removeView(screenSharingView) }
            else -> {}
        }
    }

    /**
     * Reading screenSharingView here creates it even if sharing never starts, so it already holds
     * the callback when the overlay is added.
     */
    fun setViewOperationCallBack(onOperationCallBack: ICRViewOperationCallBack) {
        viewController.onOperationCallBack = onOperationCallBack
        screenSharingView.onOperationCallBack = onOperationCallBack
        chatView.onViewOperationCallBack = onOperationCallBack
    }
}
