/*
 * Holds the layout rectangles for the player's parts, such as video, camera, interaction, status,
 * controls, subtitle, audio, the expand icon and a right side area, so layout and touch code share
 * one set of bounds. The Rect fields are final and changed in place, so references already handed
 * out stay current. A separate list collects rectangles registered as untouchable.
 * setExpandViewTouchRect adds the same expandViewTouchRect instance on every call, so
 * clearUntouchableRect has to run first on each layout pass to avoid duplicates.
 */
package com.elrelio.logic.module.player.mdoel

import android.graphics.Rect

import com.elneren.common.ext.getDp

import java.util.LinkedList

class RectObject {
    val videoRect = Rect()
    val cameraRect = Rect()
    val imRect = Rect()
    val playStatusRect = Rect()
    val controlRect = Rect()
    val subtitleRect = Rect()
    val audioRect = Rect()
    val expandRect = Rect() // 缩小展开图标
    val expandViewTouchRect = Rect()
    val rightSideRect = Rect()

    /**
     * The result of getDp(44), computed once when the object is constructed.
     */
    private val expandViewTouchSize = getDp(44)

    val untouchableRect = LinkedList<Rect>()

    fun clearUntouchableRect() {
        untouchableRect.clear()
    }

    fun addUntouchableRect(rect: Rect) {
        untouchableRect.add(rect)
    }

    // Grows the expand icon's touch area to at least expandViewTouchSize in each direction
    fun setExpandViewTouchRect() {
        expandViewTouchRect.set(expandRect)
        // A negative inset grows the rect. For a 20 x 30 icon with size 44, the insets are -12 and
        // -7, giving 44 x 44. With an odd gap, such as width 21, the inset is -11 and the result
        // is 43 wide.
        val width = if (expandRect.width() < expandViewTouchSize) -(expandViewTouchSize - expandRect.width()) / 2 else 0
        val height =
            if (expandRect.height() < expandViewTouchSize) -(expandViewTouchSize - expandRect.height()) / 2 else 0
        expandViewTouchRect.inset(width, height)
        // An empty expand icon is not registered, but expandViewTouchRect still keeps the grown
        // copy of the empty rect.
        if (!expandRect.isEmpty) {
            addUntouchableRect(expandViewTouchRect)
        }
    }

    /**
     * This resets only the layout rects. expandViewTouchRect and the untouchable list keep their
     * contents until they are recomputed or cleared separately.
     */
    fun setEmpty() {
        videoRect.setEmpty()
        cameraRect.setEmpty()
        imRect.setEmpty()
        playStatusRect.setEmpty()
        controlRect.setEmpty()
        subtitleRect.setEmpty()
        audioRect.setEmpty()
        expandRect.setEmpty()
        rightSideRect.setEmpty()
    }
}
