/*
 * Maps an orientation reported by ScreenOrientationProvider to the matching ActivityInfo constant
 * and applies it to the activity.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.content.pm.ActivityInfo
import com.elrelio.logic.module.fastlive.utils.ScreenOrientationProvider

internal class OrientationChangeHandler(
    private val activity: CourseLiveActivity
) : (ScreenOrientationProvider.Orientation) -> Unit {
    override fun invoke(orientation: ScreenOrientationProvider.Orientation) {
        // The when covers all four enum values, so every reported orientation sets a requested
        // orientation.
        activity.requestedOrientation = when (orientation) {
            ScreenOrientationProvider.Orientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            ScreenOrientationProvider.Orientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            ScreenOrientationProvider.Orientation.PORTRAIT_REVERSE -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            ScreenOrientationProvider.Orientation.LANDSCAPE_REVERSE -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        }
    }
}
