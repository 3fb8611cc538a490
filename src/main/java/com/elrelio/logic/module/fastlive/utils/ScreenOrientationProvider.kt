/*
 * Turns raw orientation sensor angles into one of four orientations and passes changes on to
 * registered listeners. While enabled, OrientationEventListener calls onOrientationChanged(Int)
 * with degrees. The angle is bucketed and compared with the last orientation, and only a change
 * triggers notifyListener. Listeners registered with justOnSystemRotationEnable hear changes only
 * while the system auto-rotate setting is on.
 */
package com.elrelio.logic.module.fastlive.utils

import android.content.Context
import android.provider.Settings
import android.view.OrientationEventListener
import android.view.Surface

import com.elrelio.logic.sys.utils.printErrorLog

class ScreenOrientationProvider(private val context: Context) :
    OrientationEventListener(context) {
    private data class OnOrientationChangeListenerOwner(
        var justOnSystemRotationEnable: Boolean,
        val onOrientationChangeListener: OnOrientationChangeListener,
    )

    enum class Orientation {
        PORTRAIT,
        LANDSCAPE,
        PORTRAIT_REVERSE,
        LANDSCAPE_REVERSE;

        fun getRotation(): Int = when (this) {
            PORTRAIT -> 0
            LANDSCAPE -> 90
            PORTRAIT_REVERSE -> 180
            LANDSCAPE_REVERSE -> 270
        }

        fun getSurfaceRotation(): Int = when (this) {
            PORTRAIT -> Surface.ROTATION_0
            LANDSCAPE -> Surface.ROTATION_90
            PORTRAIT_REVERSE -> Surface.ROTATION_180
            LANDSCAPE_REVERSE -> Surface.ROTATION_270
        }

        companion object {
            /**
             * Buckets sensor degrees into orientations. 315 matches the first branch, so it counts
             * as PORTRAIT, and 100 maps to LANDSCAPE_REVERSE. Values outside 0–359, such as the
             * unknown value -1, give null.
             */
            fun from(orientation: Int): Orientation? = when (orientation) {
                in 0..45, in 315..359 -> PORTRAIT
                in 46..135 -> LANDSCAPE_REVERSE
                in 136..225 -> PORTRAIT_REVERSE
                in 226..315 -> LANDSCAPE
                else -> null
            }
        }
    }

    var currOrientation: Orientation? = null
        private set
    private val ownerList = arrayListOf<OnOrientationChangeListenerOwner>()

    /**
     * Reads the auto-rotate setting, and any failure to read it counts as disabled.
     */
    fun isSystemRotationEnable(): Boolean {
        return try {
            1 == Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION)
        } catch (e: Exception) {
            e.printErrorLog()
            false
        }
    }

    fun addOnOrientationChangeListener(
        justOnSystemRotationEnable: Boolean,
        listener: OnOrientationChangeListener,
    ) {
        ownerList.add(OnOrientationChangeListenerOwner(justOnSystemRotationEnable, listener))
    }

    /**
     * Wraps a lambda as an OnOrientationChangeListener. crossinline is needed because the lambda
     * runs inside the anonymous object, not directly in this inline body.
     */
    inline fun onOrientationChanged(
        justOnSystemRotationEnable: Boolean,
        crossinline function: (Orientation) -> Unit
    ) {
        addOnOrientationChangeListener(
            justOnSystemRotationEnable,
            listener = object : OnOrientationChangeListener {
                override fun onOrientationChanged(orientation: Orientation) {
                    function(orientation)
                }
            }
        )
    }

    override fun onOrientationChanged(degrees: Int) {
        // Unknown angles are ignored, and repeated readings within the same bucket don't notify,
        // so listeners see each orientation change once.
        val orientation = Orientation.from(degrees) ?: return
        if (currOrientation != orientation) {
            currOrientation = orientation
            notifyListener()
        }
    }

    private fun notifyListener() {
        if (ownerList.isEmpty()) return
        val currOrientation = currOrientation ?: return
        // Lazy so the setting is read at most once per notification, and only when a filtered
        // listener reaches it.
        val isEnable by lazy { isSystemRotationEnable() }
        for (owner in ownerList) {
            if (owner.justOnSystemRotationEnable) {
                if (isEnable) {
                    owner.onOrientationChangeListener.onOrientationChanged(currOrientation)
                }
            } else {
                owner.onOrientationChangeListener.onOrientationChanged(currOrientation)
            }
        }
    }

    interface OnOrientationChangeListener {
        fun onOrientationChanged(orientation: Orientation)
    }
}
