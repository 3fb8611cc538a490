/*
 * Lets the user edit their target school, category and project type, with a presenter that checks
 * the choices and saves the profile. Starting values come from the intent extras and the stored
 * profile. Each sheet pick asks the presenter whether the school still fits, and the answer comes
 * back through schoolChangeValid. New schools arrive as bus events. The overridden finish puts the
 * stored school name into the result, and it shows a dialog first when the school is unsaved or
 * empty.
 */
package com.elrelio.logic.module.mine.ui

import android.app.Activity
import android.content.Intent
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elneren.common.util.permissions.openNotificationPage
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.ui.SchoolActivity
import com.elrelio.logic.module.mine.constracts.UserVoluntaryTargetsPresenter
import com.elrelio.logic.module.mine.constracts.UserVoluntaryTargetsView
import com.elrelio.logic.module.mine.dialog.BottomCheckSheet
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.buildMsgDialog
import com.elrelio.service_lib.api.bean.School
import kotlinx.android.synthetic.main.activity_voluntary_targets.*
import org.simple.eventbus.Subscriber

class UserVoluntaryTargetsActivity : BaseMvpActivity<UserVoluntaryTargetsPresenter>(),
    UserVoluntaryTargetsView {
    /**
     * Marks an unsaved school change. It is set when a school arrives or is cleared as invalid,
     * and reset by closePage or a String bus event. finish uses it to pick which dialog to show.
     */
    private var isModifyed = false

    override fun providePresenter(): UserVoluntaryTargetsPresenter =
        UserVoluntaryTargetsPresenter(this)

    override fun useEventBus(): Boolean = true

    override fun provideViewRes(): Int = R.layout.activity_voluntary_targets
    private var school: String = ""
    private var professional: String = ""
    /**
     * One shared Intent, so the category extra set by the sheet and the school extra set on exit
     * go back together in the result.
     */
    private val resultIntent = Intent()

    override fun initView() {
        school = intent.getStringExtra(SCHOOL_NAME) ?: ""
        professional = intent.getStringExtra(PROFESSIONAL_NAME) ?: ""
        val profile = UserController.loadUserProfile().profile
        // The project type comes from the stored profile, while school and category come from the
        // caller's extras; the professional extra fills refreshData's userCategory slot.
        refreshData(profile.masterClassifyName(), school, professional)
        //院校选择
        click(ly_user_school) {
            presenter?.jumpSchoolInfoList()
        }
        //类别选择
        click(ly_user_category) { showUserCategorySheet() }
        click(tv_open_notification) { openNotificationPage(this) }
        //类型选择
        click(ly_project_type) { showProjectTypeSheet() }
        click(iv_close_notification_tip) {
            // Closing the tip is reported to the presenter before the bar is hidden.
            presenter?.clickCloseNotification = true
            sbv_open_notification.hide()
        }
        title_bar.setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }
        })
        // 查看院校信息
        click(tv_review_school) {
            internalStartActivity(this, SchoolActivity::class.java)
        }
        //院校群
        click(tv_school_chat) {
            presenter?.onConsult()
        }
        //保存按钮
        click(btn_submit) { presenter?.saveProfile() }
    }

    override fun loadData() {
        presenter?.getWechatConsult()
    }

    private fun showUserCategorySheet() {
        val sheet = BottomCheckSheet(this)
        val projectTypeList: Array<String> = resources.getStringArray(R.array.user_category)
        // The current label is passed in as the preselected entry.
        sheet.setDataList(projectTypeList, tv_user_category.text.toString())
            .setOnCheckCallback { pos, word, dialog ->
                resultIntent.putExtra(PROFESSIONAL_NAME, word)
                setResult(Activity.RESULT_OK, resultIntent)
                tv_user_category.text = word
                dialog.dismiss()
                // pos is zero-based, so the presenter gets pos + 1; picking the first entry sends
                // 1. The result is set here, so the category reaches the caller even without
                // saving.
                presenter?.checkSchoolChangeValid(pos + 1, word)

            }.build().show()
    }

    private fun showProjectTypeSheet() {
        val sheet = BottomCheckSheet(this)
        val projectTypeList: Array<String> = resources.getStringArray(R.array.project_type)

        sheet.setDataList(projectTypeList, tv_project_type.text.toString())
            .setOnCheckCallback { pos, word, dialog ->
                tv_project_type.text = word
                dialog.dismiss()
                // Only the project type is passed, by name. Unlike the category sheet, no result
                // extra is set.
                presenter?.checkSchoolChangeValid(masterClassify = word)
            }.build().show()
    }

    override fun schoolChangeValid(flag: Boolean) {
        btn_submit.isEnabled = flag
        // A bad pairing clears the school label and marks the page modified, so finish then sees
        // an empty school with isModifyed true and uses the not_school_config_back text.
        if (!flag) {
            isModifyed = true
            tv_user_school.text = ""
            toast("所选院校未开设对应专业或项目类别，请重新选择院校")
        }
    }

    override fun refreshData(projectType: String, school: String, userCategory: String) {
        // Saving starts disabled after every refresh and is enabled only through
        // schoolChangeValid(true).
        btn_submit.isEnabled = false
        tv_project_type.text = projectType
        tv_user_school.text = school
        tv_user_category.text = userCategory
    }

    override fun closePage() {
        // The flag is cleared first so the overridden finish skips the unsaved-change dialog and
        // leaves at once.
        isModifyed = false
        finish()
    }

    override fun finish() {
        val length = tv_user_school.text.length
        // A filled but unsaved school asks whether to save. An empty school asks the user to keep
        // filling in. Otherwise the page closes at once. Every leaving path returns the profile's
        // stored school name, not the label text.
        if (length > 0 && isModifyed) {
            buildMsgDialog(this,
                R.string.not_school_save_back,
                R.string.continue_save_in,
                R.string.com_confirm,
                {
                    // This action only asks the presenter to save and does not finish the page
                    // itself.
                    presenter?.saveProfile()
                }, {
                    resultIntent.putExtra(SCHOOL_NAME, UserController.loadUserProfile().profile.schoolName)
                    setResult(Activity.RESULT_OK, resultIntent)
                    super.finish()
                })?.show()
        } else {
           if (tv_user_school.text.isEmpty()){
                buildMsgDialog(this,
                    if(isModifyed) R.string.not_school_config_back else R.string.not_school_config_back_1,
                    R.string.continue_fill_in,
                    R.string.com_confirm, null, {
                        resultIntent.putExtra(SCHOOL_NAME, UserController.loadUserProfile().profile.schoolName)
                        setResult(Activity.RESULT_OK, resultIntent)
                        super.finish()
                    })?.show()
            }else{
                resultIntent.putExtra(SCHOOL_NAME, UserController.loadUserProfile().profile.schoolName)
                setResult(Activity.RESULT_OK, resultIntent)
                super.finish()
            }
        }



    }

    @Subscriber private fun schoolSelected(event: BusEvent) {
        // Only ids 147 and 1 are handled. A School payload is a new pick, and a String payload
        // refreshes through the presenter and clears the modified flag.
        if (event.eventId == BusEvent.EVENT_CHANGE_SCHOOL_SUCCESS || event.eventId == BusEvent.EVENT_SCHOOL_SELECTED) {
            if (event.obg is School) {
                // The new school is treated as valid at once, so saving is enabled before the
                // presenter is told of it.
                schoolChangeValid(true)
                val school = event.obg as? School
                isModifyed = true
                tv_user_school.text = school?.name
                presenter?.updateSchool(school?.name ?: "", school?.id?:0)
            } else if (event.obg is String) {
                isModifyed = false
                presenter?.refreshWebInfo()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from the notification settings page updates
        // the tip.
        presenter?.checkNotification()
    }

    override fun notificationTip(show: Boolean) {
        // Returns early when the bar already matches, which avoids a repeated show or hide.
        if (sbv_open_notification.isShow == show) return
        if (show) {
            sbv_open_notification.show()
        } else {
            sbv_open_notification.hide()
        }
    }

    companion object {
        const val SCHOOL_NAME = "school"
        const val PROFESSIONAL_NAME = "professional"

        fun start(activity: Activity, school: String, professional: String, fromSource:String){
            val intent = Intent(activity, UserVoluntaryTargetsActivity::class.java)
            intent.putExtra(SCHOOL_NAME, school)
            intent.putExtra(PROFESSIONAL_NAME, professional)
            intent.putExtra("from_source", fromSource)
            // The caller gets this screen's result under request code 2. This class never reads
            // the from_source extra.
            activity.startActivityForResult(intent, 2)
        }
    }
}
