/*
 * Turns raw 0–359 sensor angles into four coarse orientations and notifies listeners only when
 * that bucket changes. The given lifecycle owner turns the sensor on at resume and off at pause,
 * when detection is possible. On each change, orientation listeners are called first, then
 * rotation listeners receive the signed shortest turn from the old orientation to the new one.
 * Listeners can be added but never removed.
 */
package com.elrelio.logic.photosearch

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ScreenOrientationListener(context: Context, lifecycleOwner: LifecycleOwner) :
    OrientationEventListener(context) {

    private val onOrientationChangeListenerList: ArrayList<OnOrientationChangeListener>
    private val onMinRotationChangeListenerList: ArrayList<OnMinRotationChangeListener>

    init {
        // If the owner is already resumed, addObserver replays onResume at once, so the sensor can
        // be enabled during construction.
        lifecycleOwner.lifecycle.addObserver(
            object : DefaultLifecycleObserver {

                override fun onResume(owner: LifecycleOwner) {
                    super.onResume(owner)
                    if (canDetectOrientation()) {
                        enable()
                    }
                }

                override fun onPause(owner: LifecycleOwner) {
                    super.onPause(owner)
                    if (canDetectOrientation()) {
                        disable()
                    }
                }

            }
        )
        onOrientationChangeListenerList = ArrayList()
        onMinRotationChangeListenerList = ArrayList()
    }

    /**
     * Null until the first reading that maps to an orientation.
     */
    private var currOrientation: Orientation? = null

    fun getCurrOrientation() = currOrientation

    fun addOnOrientationChangeListener(listener: OnOrientationChangeListener) {
        onOrientationChangeListenerList.add(listener)
    }

    fun addOnMinRotationChangeListener(listener: OnMinRotationChangeListener) {
        onMinRotationChangeListenerList.add(listener)
    }

    /**
     * 0-359
     * from OrientationEventListener
     */
    override fun onOrientationChanged(orientation: Int) {
        // OrientationEventListener reports -1 when the device lies flat, and `from` maps it to
        // null, so such readings are ignored and the last orientation is kept.
        Orientation.from(orientation)?.let {
            if (it != currOrientation) {
                val lastOrientation = currOrientation
                currOrientation = it
                onOrientationChangeListenerList.forEach { listener ->
                    listener.onOrientationChanged(it)
                }
                calcMinRotationAngle(it, lastOrientation)
            }
        }
    }

    private fun calcMinRotationAngle(curr: Orientation, last: Orientation?) {
        val currRotation = curr.rotation
        // The first change is measured from 0 because there is no earlier orientation.
        val lastRotation = last?.rotation ?: 0

        // The result is wrapped into -180..180. From 270 to 0: 0-270 = -270, +360 = 90. From 0 to
        // 270: 270, -360 = -90. A change from 0 to 180 stays +180.
        var res = currRotation - lastRotation
        if (res > 180) {
            res -= 360
        } else if (res < -180) {
            res += 360
        }

        onMinRotationChangeListenerList.forEach {
            it.onMinRotationChanged(res)
        }
    }


    interface OnOrientationChangeListener {
        fun onOrientationChanged(orientation: Orientation)
    }


    enum class Orientation {
        ORIENTATION_0,
        ORIENTATION_90,
        ORIENTATION_180,
        ORIENTATION_270;

        /**
         * Gives the Surface rotation constant that matches each bucket.
         */
        fun getSurfaceRotation() = when (this) {
            ORIENTATION_0 -> Surface.ROTATION_0
            ORIENTATION_90 -> Surface.ROTATION_90
            ORIENTATION_180 -> Surface.ROTATION_180
            ORIENTATION_270 -> Surface.ROTATION_270
        }

        val rotation: Int
            get() = when (this) {
                ORIENTATION_0 -> 0
                ORIENTATION_90 -> 90
                ORIENTATION_180 -> 180
                ORIENTATION_270 -> 270
            }

        companion object {


            fun from(orientation: Int): Orientation? {
                // Sensor readings around 90 map to ORIENTATION_270 and readings around 270 map to
                // ORIENTATION_90. A reading of exactly 315 matches the first range, so it gives
                // ORIENTATION_0.
                return if (orientation in 0..45 || orientation in 315..359) {
                    // 0  [315-45]
                    ORIENTATION_0
                } else if (orientation in 46..135) {
                    // 90  [46 - 135]
                    ORIENTATION_270
                } else if (orientation in 136..225) {
                    // 180  [136-225]
                    ORIENTATION_180
                } else if (orientation in 226..315) {
                    // 270  [226-314]
                    ORIENTATION_90
                } else {
                    null
                }
            }
        }
    }

    interface OnMinRotationChangeListener {
        fun onMinRotationChanged(angle: Int)
    }

}
