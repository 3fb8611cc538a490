/*
 * Suspends until the given bitmap has been saved to the device gallery, using the activity as
 * context.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.graphics.Bitmap
import com.elneren.common.util.saveImgToGallery

/**
 * 保存课程截图到相册
 * @param bitmap ：截图
 */
suspend fun CourseLiveActivity.saveSnapshot(bitmap: Bitmap) {
    saveImgToGallery(bitmap)
}
