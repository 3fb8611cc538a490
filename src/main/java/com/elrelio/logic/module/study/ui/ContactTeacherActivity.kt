/*
 * Shows a teacher's WeChat contact card: a name, a QR code image, a promotional text, and a button
 * that routes to a path. It can be opened by role, by package id, or through newCourseStart with
 * all display data passed as extras. parseParam hands the role and package id to the presenter.
 * loadData then either builds the card from the extras or lets the presenter fetch it; both paths
 * end in teacherImg. A long press on the QR code opens a bottom dialog whose save action calls the
 * presenter, and the dialog closes only when saveImageSuccess is called.
 */
package com.elrelio.logic.module.study.ui

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.dpFloat
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.module.study.constracts.ContactTeacherPresenter
import com.elrelio.logic.module.study.constracts.ContactTeacherView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.roundedCorners
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.ContactTeacherBean

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * 添加导学
 */
class ContactTeacherActivity : BaseMvpActivity<ContactTeacherPresenter>(), ContactTeacherView {

    /**
     * Built in initView and reused for every long press; it stays null until then.
     */
    private var saveImageDialog: Layer? = null

    companion object {
        private const val ROLE = "role"
        private const val PACKAGE_ID = "packageId"
        private const val COURSE_ID = "courseId"
        private const val COURSE_NAME = "courseName"
        fun start(context: Context, role: String?) {
            val intent = Intent(context, ContactTeacherActivity::class.java)
            intent.putExtra(ROLE, role)
            context.startActivity(intent)
        }

        fun start(context: Context, packageId: Long) {
            val intent = Intent(context, ContactTeacherActivity::class.java)
            intent.putExtra(PACKAGE_ID, packageId)
            context.startActivity(intent)
        }

        /**
         * Uses literal extra keys, which loadData reads back under the same names, plus the shared
         * course id and name keys.
         */
        fun newCourseStart(
            context: Context,
            proDoc: String?,
            wechatNum: String?,
            wechatUrl: String?,
            routerPath: String?,
            courseId: String?,
            courseName: String?
        ) {
            val intent = Intent(context, ContactTeacherActivity::class.java)
            intent.putExtra("proDoc", proDoc)
            intent.putExtra("wechatNum", wechatNum)
            intent.putExtra("wechatUrl", wechatUrl)
            intent.putExtra("routerPath", routerPath)
            intent.putExtra(COURSE_ID, courseId)
            intent.putExtra(COURSE_NAME, courseName)
            context.startActivity(intent)
        }
    }

    private lateinit var courseId:String
    private lateinit var courseName:String

    override fun parseParam() {
        // -1 marks that no package id was passed.
        presenter?.packageId = intent.getLongExtra(PACKAGE_ID, -1L)
        presenter?.role = intent.getStringExtra(ROLE)
        // A missing extra becomes an empty string, so these lateinit fields are always set once
        // parseParam has run.
        courseId = intent.getStringExtra(COURSE_ID)?:""
        courseName = intent.getStringExtra(COURSE_NAME)?:""
    }

    override fun loadData() {
        // For example, start(context, null) leaves the role null and the package id -1, so the
        // card is built locally from newCourseStart's extras; start(context, 5L) instead goes
        // through the presenter.
        if (presenter?.role.isNullOrBlank() && presenter?.packageId == -1L) {
            teacherImg(
                ContactTeacherBean(
                    null,
                    intent.getStringExtra("proDoc"),
                    intent.getStringExtra("routerPath"),
                    null,
                    intent.getStringExtra("wechatNum"),
                    intent.getStringExtra("wechatUrl")
                )
            )
        } else {
            presenter?.teacherImg()
        }
    }

    override fun initView() {
        // Colours the system navigation bar to match the bottom dialog area.
        window.navigationBarColor = color(R.color.mba_gray_6_color)
        // Anchored to the bottom and swipe-dismissable; tv_close dismisses it, while tv_save_image
        // only starts the save and leaves the dialog open.
        saveImageDialog = AnyLayer.dialog(this)
            .gravity(Gravity.BOTTOM)
            .swipeDismiss(8)
            .backgroundDimDefault()
            .contentView(R.layout.dialog_contact_teacher_save_image)
            .bindData {
                (it.getView(R.id.ll_save_image_content) as? LinearLayout)?.background = ShapeBuilder().apply {
                    corner(20f, 20f)
                    solid(R.color.colorWhite)
                }.build()
                (it.getView(R.id.ll_save_image_content) as? LinearLayout)?.roundedCorners(
                    R.color.colorWhite,
                    0f,
                    0f,
                    null,
                    20.dpFloat,
                    20.dpFloat,
                    0f,
                    0f
                )
            }
            .onClickToDismiss(R.id.tv_close)
            .onClick({ _, _ ->
                presenter?.saveImg()
            }, R.id.tv_save_image)

        findViewById<TextView>(R.id.tv_to_wechat).background = ShapeBuilder().apply {
            corner(24f)
            solid(R.color.colorTheme)
        }.build()

        findViewById<ImageView>(R.id.iv_wechat_qrcode).setOnLongClickListener {
            saveImageDialog?.show()
            // Returning false leaves the long click unconsumed.
            false
        }
    }

    override fun saveImageSuccess() {
        saveImageDialog?.dismiss()
    }

    override fun teacherImg(contactTeacherBean: ContactTeacherBean) {
        // The name row is hidden for a blank WeChat number, but its text is still formatted.
        findViewById<TextView>(R.id.tv_wechat_name).visible(!contactTeacherBean.wechatNum.isNullOrBlank())
        findViewById<TextView>(R.id.tv_wechat_name).text =
            String.format(getString(R.string.course_wechat_dialog_wechat_num), contactTeacherBean.wechatNum)
        findViewById<ImageView>(R.id.iv_wechat_qrcode).loadImage(contactTeacherBean.wechatUrl)
        // The click listener is replaced on each call, so it always routes with the latest bean's
        // path.
        findViewById<TextView>(R.id.tv_to_wechat).click {
            MbaRouter.routerWithUrl(contactTeacherBean.routerPath)
        }
        // Only a non-null blank text, such as "" or "  ", gets the default string; a null
        // promoteDoc makes the comparison false, and the TextView is set to null.
        findViewById<TextView>(R.id.tv_promoteDoc).text = if (contactTeacherBean.promoteDoc?.isBlank() == true) {
            getString(R.string.default_add_teacher_wechat)
        } else {
            contactTeacherBean.promoteDoc
        }
    }

    override fun providePresenter(): ContactTeacherPresenter {
        // The presenter receives this activity as its view and calls teacherImg and
        // saveImageSuccess back on it.
        return ContactTeacherPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_contact_teacher
    }

    override fun useEventBus(): Boolean {
        return false
    }
}
