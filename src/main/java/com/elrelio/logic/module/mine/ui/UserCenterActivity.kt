/*
 * Shows the signed-in user's profile (nickname, major, target school, numeric ID and round avatar)
 * and lets the user edit parts of it. loadData asks the presenter for the profile, and the
 * presenter answers through profileLoaded, which fills the views. The copy and target-school
 * handlers read presenter.userProfile, so they only have real data after that load. Nickname and
 * avatar edits need a bound mobile number; without one the user is sent to BindActivity. A new
 * nickname comes back through onActivityResult, while a new avatar goes through a permission
 * request, the gallery picker with crop and compress, and then presenter.uploadHeader.
 */
package com.elrelio.logic.module.mine.ui

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnPermissionDescriptionListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.internalStartActivityForResult
import com.elneren.common.ext.visible
import com.elneren.common.util.ClipboardUtils
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elneren.common.util.imageloader.GlideCircleTransform
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.login.ui.BindActivity
import com.elrelio.logic.module.mine.constracts.UserCenterPresenter
import com.elrelio.logic.module.mine.constracts.UserCenterView
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.utils.GlideEngine
import com.elrelio.logic.sys.utils.ImageCompressEngine
import com.elrelio.logic.sys.utils.ImageCropEngine
import com.elrelio.logic.sys.utils.formatPath
import com.elrelio.logic.sys.utils.ofMbaPicSelectorStyle
import com.elrelio.service_lib.api.bean.Profile

/**
 * 个人中心页
 */
@ViewSourceAnnotation(name = "个人中心页")
class UserCenterActivity : BaseMvpActivity<UserCenterPresenter>(), UserCenterView {

    /**
     * Request codes that tell results apart in onActivityResult, so the two values must stay
     * different.
     */
    companion object {
        const val NAME_REQUEST_CODE = 1
        const val SCHOOL_REQUEST_CODE = 2
    }

    override fun providePresenter(): UserCenterPresenter {
        return UserCenterPresenter(this)
    }

    override fun initView() {
        // let hands the builder in and returns build(), so the copy button gets a light fill with
        // 4f rounded corners.
        findViewById<TextView>(R.id.tv_user_id_copy).background = ShapeBuilder().let {
            it.corner(4f)
            it.solid("#E4ECFF")
            it.build()
        }
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }
        })
        // An empty mobile field in the stored profile means no phone is bound, so the editor is
        // not opened and the bind page is shown instead.
        findViewById<RelativeLayout>(R.id.ly_user_nick_name).click {
            if (UserController.loadUserProfile().mobile.isEmpty()) {
                //未绑定手机号
                toastShort(R.string.com_no_phone_alert)
                internalStartActivity(BindActivity::class.java)
                return@click
            }
            // Started for a result so the new name comes back under NAME_REQUEST_CODE in
            // onActivityResult.
            internalStartActivityForResult(UserNameModifyActivity::class.java, NAME_REQUEST_CODE)
        }
        // Uses the same bound-phone check as the nickname row before the photo flow may start.
        findViewById<RelativeLayout>(R.id.rl_user_header).click {
            if (UserController.loadUserProfile().mobile.isEmpty()) {
                //未绑定手机号
                toastShort(R.string.com_no_phone_alert)
                internalStartActivity(BindActivity::class.java)
                return@click
            }
            selectPhoto()
        }

        //国际版 隐藏地址管理
        findViewById<RelativeLayout>(R.id.ly_user_address).visible(!ProjectController.isGlobalMba())

        // Shown only when the row is visible, and it is hidden for global builds just above.
        findViewById<RelativeLayout>(R.id.ly_user_address).click {
            internalStartActivity(AddManagerActivity::class.java)
        }

        // Does nothing, with no toast, if the presenter or its loaded profile is still null, for
        // example when tapped before profileLoaded has run.
        findViewById<TextView>(R.id.tv_user_id_copy).click {
            presenter?.userProfile?.profile?.let {
                ClipboardUtils.copyText(it.userid.toString())
                toastShort(R.string.com_copy_success)
            }
        }

        // Hidden when either flag is set, so it shows only for builds that are neither global nor
        // GK.
        findViewById<RelativeLayout>(R.id.ly_voluntary_targets).isVisible =
            !(ProjectController.isGlobalMba() || ProjectController.isGK())

        findViewById<RelativeLayout>(R.id.ly_voluntary_targets).click {
            // Falls back to empty strings when the profile has not loaded yet, so the target page
            // always gets non-null values.
            val schoolName: String = presenter?.userProfile?.profile?.schoolName ?: ""
            val masterTypeName: String = presenter?.userProfile?.profile?.masterTypeName ?: ""
            UserVoluntaryTargetsActivity.start(
                this,
                schoolName,
                masterTypeName,
                viewName(this)
            )
            MBA_Click.reportSchoolFunClick(getViewName(this), "设置目标院校")
        }
    }

    override fun loadData() {
        presenter?.userProfile()
    }

    /**
     * Marks the result OK each time a profile is shown, so a caller that started this page for a
     * result gets RESULT_OK even if nothing was edited.
     */
    override fun profileLoaded(data: Profile) {
        setResult(RESULT_OK)
        //昵称
        findViewById<TextView>(R.id.tv_user_nick_name).text = data.profile.nickname
        //专业
        findViewById<TextView>(R.id.tv_user_category).text = data.profile.masterTypeName
        //目标院校
        findViewById<TextView>(R.id.tv_user_school).text = data.profile.schoolName

        // The label row needs at least one non-blank value, but the divider needs both. For
        // example, a major with a blank school shows the label and hides the divider.
        // Whitespace-only text counts as blank.
        findViewById<LinearLayout>(R.id.ll_school_label).visible(
            data.profile.masterTypeName.isNotBlank() || data.profile.schoolName.isNotBlank()
        )
        findViewById<View>(R.id.view_voluntary).visible(
            data.profile.masterTypeName.isNotBlank() && data.profile.schoolName.isNotBlank()
        )

        //ID
        findViewById<TextView>(R.id.tv_user_id).text = data.profile.userid.toString()
        //头像
        Glide.with(this)
            .load(data.profile.avatar)
            .apply(RequestOptions().transform(GlideCircleTransform()))
            .into(findViewById<ImageView>(R.id.iv_user_header))
    }

    /**
     * Only RESULT_OK results are handled, so cancelled editors leave the views unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                NAME_REQUEST_CODE -> {
                    // Uses the returned extra directly instead of reloading the profile. A missing
                    // extra gives null, and the TextView then shows empty text.
                    val userName = data?.getStringExtra(UserNameModifyActivity.USER_NAME_PARAM)
                    findViewById<TextView>(R.id.tv_user_nick_name).text = userName
                }
                SCHOOL_REQUEST_CODE -> {
                    // Asks the presenter to reload instead of reading values from the returned
                    // Intent.
                    presenter?.refreshProfile()
                }
            }
        }
    }


    /**
     * Requests write-storage and read-images permissions, and the interceptor shows the album
     * title and content as the rationale. The picker opens only when every permission is granted.
     * A partial grant only logs, and a denial always shows the permission toast.
     */
    private fun selectPhoto() {
        val err: () -> Unit = {
            toastShort(R.string.com_permission_alert)
        }
        val title = getString(R.string.permissions_album_title)
        val content = getString(R.string.permissions_album_content)
        XXPermissions.with(this)
            .permission(PermissionLists.getWriteExternalStoragePermission())
            .permission(PermissionLists.getReadMediaImagesPermission())
            .interceptor(PermissionInterceptor(this, title, content))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                    if (allGranted) {
                        // 相册权限说明弹窗
                        var descriptionDialog: AlertDialog? = null
                        // Configured for exactly one still image, with GIF, WebP and BMP excluded.
                        // The image is cropped and compressed before it is returned, and an empty
                        // selection is not returned.
                        PictureSelector.create(this@UserCenterActivity)
                            .openGallery(SelectMimeType.ofImage())
                            .setImageEngine(GlideEngine)
                            .isPageStrategy(true)
                            .setSelectorUIStyle(ofMbaPicSelectorStyle())
                            .isCameraAroundState(false)
                            .isMaxSelectEnabledMask(true)
                            .setMinSelectNum(0)
                            .setMaxSelectNum(1)
                            .setImageSpanCount(4)
                            .isEmptyResultReturn(false)
                            .isCameraRotateImage(true)
                            .setSelectionMode(1)
                            .isPreviewImage(true)
                            .setCropEngine(ImageCropEngine(true))
                            .setCompressEngine(ImageCompressEngine)
                            .isGif(false)
                            .isWebp(false)
                            .isBmp(false)
                            .setPermissionDescriptionListener(object : OnPermissionDescriptionListener {
                                override fun onPermissionDescription(
                                    fragment: Fragment,
                                    permissionArray: Array<String>
                                ) {
                                    // Shows the same title and content again while the picker asks
                                    // for its own permissions.
                                    descriptionDialog = AlertDialog.Builder(fragment.requireContext())
                                        .setTitle(title)
                                        .setMessage(content)
                                        .show()
                                }

                                override fun onDismiss(fragment: Fragment) {
                                    descriptionDialog?.dismiss()
                                    descriptionDialog = null
                                }
                            })
                            .forResult(object : OnResultCallbackListener<LocalMedia> {
                                // A null result is treated as empty. With a maximum of one
                                // selection, only the first item's formatted path is uploaded.
                                override fun onResult(result: ArrayList<LocalMedia>?) {
                                    val medias = result ?: arrayListOf()
                                    if (medias.isNotEmpty()) {
                                        //头像
                                        val photoSelector = medias.map { data ->
                                            data.formatPath()
                                        }.first()
                                        presenter?.uploadHeader(photoSelector)
                                    }
                                }

                                // Cancelling the picker does nothing, so the current avatar stays.
                                override fun onCancel() {}
                            })
                    } else {
                        logD("================部分权限被拒绝, $permissions")
                    }
                }

                override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                    // Permanent denial is only logged, and the toast below appears in both cases.
                    if (doNotAskAgain) {
                        //权限被永久拒绝
                        logD("================权限被永久拒绝, $permissions")
                    }
                    err()
                }
            })
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_user_center
    }

    override fun useEventBus(): Boolean {
        return false
    }


}
