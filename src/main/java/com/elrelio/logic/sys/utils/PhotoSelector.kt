/*
 * Launches the PictureSelector image gallery with a shared look, then hands the picked media back
 * through plain Kotlin callbacks. The first overload adds optional cropping, image preview and a
 * permission explanation dialog, and the second leaves all three out; both compress the picks.
 * Formats other than GIF, WebP and BMP stay selectable. formatPath turns one picked LocalMedia
 * into the path that best reflects its processing, and ofMbaPicSelectorStyle builds the colours
 * and drawables both overloads use.
 */
package com.elrelio.logic.sys.utils

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.UriUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnPermissionDescriptionListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorStyle
import com.elneren.common.util.permissions.PermissionsTipDialog
import com.elrelio.logic.R

fun Activity.pictureSelector(
    maxSelectable: Int,
    isCircle: Boolean,
    enableCrop: Boolean = true,
    permissionDescTitle: String = "",
    permissionDesc: String = "",
    onError: () -> Unit = { },
    onSuccess: (ArrayList<LocalMedia>)->Unit = {}
) {
    // Shared by both permission callbacks, so onDismiss can close the dialog that
    // onPermissionDescription opened; it stays null when no description was given, and then
    // dismissing does nothing.
    var permissionTipDialog: PermissionsTipDialog? = null
    PictureSelector.create(this)
        .openGallery(SelectMimeType.ofImage())
        .setImageEngine(GlideEngine)
        .isPageStrategy(true)
        .setSelectorUIStyle(ofMbaPicSelectorStyle())
        .isCameraAroundState(false)
        .isMaxSelectEnabledMask(true)
        .setMinSelectNum(0)
        .setMaxSelectNum(maxSelectable)
        .setImageSpanCount(4)
        .isEmptyResultReturn(false)
        .isCameraRotateImage(true)
        .setSelectionMode(if (maxSelectable == 1) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE)
        .isPreviewImage(true)
        .setCropEngine(if (enableCrop) ImageCropEngine(isCircle) else null)
        .setCompressEngine(ImageCompressEngine)
        .isGif(false)
        .isWebp(false)
        .isBmp(false)
        .setPermissionDescriptionListener(object : OnPermissionDescriptionListener {
            override fun onPermissionDescription(
                fragment: Fragment?,
                permissionArray: Array<out String?>?
            ) {
                // The explanation dialog appears only when a description text was passed and the
                // library supplied a fragment to take the activity from.
                if (permissionDesc.isNotEmpty() && fragment != null) {
                    permissionTipDialog = PermissionsTipDialog(fragment.requireActivity(), permissionDescTitle, permissionDesc)
                    permissionTipDialog?.show()
                }
            }

            override fun onDismiss(fragment: Fragment?) {
                permissionTipDialog?.dismiss()
            }

        })
        .forResult(object : OnResultCallbackListener<LocalMedia> {

            override fun onResult(result: ArrayList<LocalMedia>?) {
                // A null result becomes an empty list, so onSuccess never receives null.
                onSuccess(result ?: arrayListOf())
            }

            override fun onCancel() {
                // Backing out of the picker is reported through onError, so callers can't tell it
                // apart from a failure.
                onError()
            }
        })
}

/**
 * Same gallery setup as above, but without cropping, without image preview and without a
 * permission dialog.
 */
fun Activity.pictureSelector(
    maxSelectable: Int,
    onError: () -> Unit = { },
    onSuccess: (ArrayList<LocalMedia>)->Unit = {}
) {
    PictureSelector.create(this)
        .openGallery(SelectMimeType.ofImage())
        .setImageEngine(GlideEngine)
        .isPageStrategy(true)
        .setSelectorUIStyle(ofMbaPicSelectorStyle())
        .isCameraAroundState(false)
        .isMaxSelectEnabledMask(true)
        .setMinSelectNum(0)
        .setMaxSelectNum(maxSelectable)
        .setImageSpanCount(4)
        .isEmptyResultReturn(false)
        .isCameraRotateImage(true)
        .setSelectionMode(if (maxSelectable == 1) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE)
        .isPreviewImage(false)
        .setCompressEngine(ImageCompressEngine)
        .isGif(false)
        .isWebp(false)
        .isBmp(false)
        .forResult(object : OnResultCallbackListener<LocalMedia> {

            override fun onResult(result: ArrayList<LocalMedia>?) {
                onSuccess(result?: arrayListOf())
            }

            override fun onCancel() {
                onError()
            }
        })
}

// Picks the cropped, compressed or original path and resolves it to an absolute file path when possible.
fun LocalMedia.formatPath(): String {
    // Compression takes precedence: whenever isCompressed is true the compressed path is used,
    // even for cropped media. So cut-only media gives cutPath, cut plus compressed gives
    // compressPath, and untouched media keeps its original path.
    val path = if (isCut && !isCompressed) {
        cutPath
    } else if (isCompressed || isCut && isCompressed) {
        compressPath
    } else {
        path
    }
    // The chosen string is parsed as a Uri and resolved to a file. If that throws, the unresolved
    // path is returned instead.
    return path.runCatching { UriUtils.uri2File(Uri.parse(this)).absolutePath }
        .getOrDefault(path)
}

/**
 * Each sub-style is read from a fresh PictureSelectorStyle, changed in place and assigned back, so
 * the result starts from the library defaults.
 */
fun ofMbaPicSelectorStyle(): PictureSelectorStyle {
    //相册标题
    val selectorStyle = PictureSelectorStyle()
    val titleBarStyle = selectorStyle.titleBarStyle
    titleBarStyle.titleLeftBackResource = R.drawable.ic_title_bar_back_1
    titleBarStyle.titleTextColor = Color.BLACK
    titleBarStyle.titleBackgroundColor = Color.WHITE
    titleBarStyle.titleCancelTextColor = Color.BLACK
    titleBarStyle.titleTextSize = 17
    titleBarStyle.titleDrawableRightResource = R.drawable.ic_gray_arrow_down_right
    selectorStyle.titleBarStyle = titleBarStyle
    //底部NavBar
    val bottomNavBarStyle = selectorStyle.bottomBarStyle
    bottomNavBarStyle.bottomNarBarBackgroundColor = Color.WHITE
    bottomNavBarStyle.bottomEditorTextColor = Color.BLACK
    bottomNavBarStyle.bottomSelectNumTextColor = Color.BLACK
    bottomNavBarStyle.bottomOriginalTextColor = Color.BLACK
    bottomNavBarStyle.bottomPreviewSelectTextColor = Color.BLACK
    // This assignment runs after the black value set above, so the selected-count text ends up
    // white on the oval from the next line.
    bottomNavBarStyle.bottomSelectNumTextColor = Color.WHITE
    bottomNavBarStyle.bottomSelectNumResources = R.drawable.picture_preview_num_oval
    selectorStyle.bottomBarStyle = bottomNavBarStyle
    //主样式
    val selectMainStyle = selectorStyle.selectMainStyle
    selectMainStyle.selectBackground = R.drawable.picture_checkbox_num_selector
    // Makes the selection checkboxes show each picked item's order number instead of a plain tick.
    selectMainStyle.isSelectNumberStyle = true
    selectMainStyle.isDarkStatusBarBlack = true
    selectMainStyle.mainListBackgroundColor = Color.WHITE
    selectMainStyle.navigationBarColor = Color.WHITE
    selectMainStyle.selectTextColor = Color.BLACK
    selectMainStyle.previewSelectBackground = R.drawable.picture_preveiw_checkbox_num_selector
    selectorStyle.selectMainStyle = selectMainStyle
    return selectorStyle
}
