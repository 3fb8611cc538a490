/*
 * Saves a snapshot bitmap as a file at cachePlayerSnapPath through saveBitmap.
 */
package com.elrelio.logic.module.player.mdoel

import android.graphics.Bitmap

import com.elneren.common.util.cachePlayerSnapPath
import com.elneren.common.util.saveBitmap

import java.io.File

internal suspend fun MBAPlayerDataHandler.saveSnapshot(bitmap: Bitmap) {
    bitmap.saveBitmap(File(cachePlayerSnapPath))
}
