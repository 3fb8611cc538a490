/*
 * Lets the user answer one correction question either as typed text or as up to four picked
 * images, with AnswerQuesPresenter holding the answer type, the selected image paths and the
 * loaded question. parseParam, and onNewIntent, read the type and show either the text panel or
 * the image panel. loadData then asks the presenter for the question by pgTaskId and quesId, and
 * the presenter's callback quesResult fills in the title, the prompt dialog, the reset button and
 * any existing answer. Picking images first requests storage and media permissions, then opens the
 * gallery for the remaining slots and merges the new paths into presenter.selectedPaths. Back
 * press either leaves at once or asks whether to save.
 */
package com.elrelio.logic.module.correct.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.blankj.utilcode.util.ActivityUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.copy
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.toastShort
import com.elrelio.common.ui.dialog.ImagePreviewDialog
import com.elrelio.common.ui.dialog.MessageCornersDialog
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.correct.constacts.AnswerQuesPresenter
import com.elrelio.logic.module.correct.constacts.AnswerQuesView
import com.elrelio.logic.module.correct.dialog.AnswerQuesOptionDialog
import com.elrelio.logic.module.correct.dialog.ViewQuesDialog
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.utils.GlideEngine
import com.elrelio.logic.sys.utils.ImageCompressEngine
import com.elrelio.logic.sys.utils.PictureSelectorPermissionListener
import com.elrelio.logic.sys.utils.formatPath
import com.elrelio.logic.sys.utils.ofMbaPicSelectorStyle
import com.elrelio.logic.sys.widget.PhotoSelectorView
import com.elrelio.service_lib.api.bean.CorrectQuesResultBean
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import com.misalix.router.toSafeLong

import kotlin.jvm.internal.Ref

class AnswerQuestionsActivity : BaseMvpActivity<AnswerQuesPresenter>(), AnswerQuesView {

    /**
     * Stays null until quesResult builds it, so tapping the view-question row before the question
     * has loaded does nothing.
     */
    private var viewQuesDialog: ViewQuesDialog? = null
    override fun initView() {
        KeyboardUtils.fixAndroidBug5497(this)
        findViewById<SimpleTitleBar>(R.id.title_bar).leftIconView.click {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_reset).background = ShapeBuilder().apply {
            corner(25f)
            stroke(R.color.colorTheme, 1f)
        }.build()
        findViewById<LinearLayout>(R.id.ll_view_ques).background = ShapeBuilder().apply {
            corner(8f)
            solid("#F9F9F9")
        }.build()
        findViewById<LinearLayout>(R.id.ll_view_ques).click {
            KeyboardUtils.hideSoftInput(this)
            viewQuesDialog?.show()
        }
        // Only the text field's contents are passed; in image mode the picked paths are already
        // held in presenter.selectedPaths.
        findViewById<TextView>(R.id.tv_answer_ques).click {
            presenter?.saveAnswer(findViewById<EditText>(R.id.et_answer).text.toString())
        }
    }

    /**
     * Shows the text panel and hides the image panel, and fills in the counter right away so it is
     * correct before the first keystroke.
     */
    private fun initAnswerTextView() {
        findViewById<NestedScrollView>(R.id.answer_image).gone()
        findViewById<LinearLayout>(R.id.answer_text).visible()
        answerTextLength()
        KeyboardUtils.registerSoftInputChangedListener(window, object : KeyboardUtils.OnSoftInputChangedListener {
            override fun onSoftInputChanged(height: Int) {
                // view_keyboard is shown only while the reported keyboard height is zero or less,
                // that is, while the keyboard is closed.
                findViewById<View>(R.id.view_keyboard).visible(height <= 0)
            }
        })
        findViewById<EditText>(R.id.et_answer).background = ShapeBuilder().apply {
            corner(8f)
            stroke("#80A3AABA", 0.5f)
        }.build()

        findViewById<EditText>(R.id.et_answer).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The counter is rebuilt on every edit, including setText from quesResult, so a
            // restored answer also updates it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                answerTextLength()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Shows the image panel and wires the add, remove and preview actions of PhotoSelectorView to
     * the presenter's path list.
     */
    private fun initAnswerImageView() {
        findViewById<LinearLayout>(R.id.answer_text).gone()
        findViewById<NestedScrollView>(R.id.answer_image).visible()
        findViewById<PhotoSelectorView>(R.id.ll_photo_selector).apply {
            onAddClick = {
                // Both permissions are requested together, and the gallery opens only when every
                // one of them is granted.
                val permissions = arrayOf(
                    PermissionLists.getWriteExternalStoragePermission(),
                    PermissionLists.getReadMediaImagesPermission()
                )
                val permissionsAlertTitle =
                    getString(R.string.permissions_album_title)
                val permissionsAlertContent = getString(R.string.permissions_album_content)
                XXPermissions.with(this@AnswerQuestionsActivity)
                    .apply {
                        for (item in permissions) {
                            permission(item)
                        }
                    }
                    .interceptor(
                        PermissionInterceptor(
                            this@AnswerQuestionsActivity,
                            permissionsAlertTitle,
                            permissionsAlertContent
                        )
                    )
                    .request(object : OnPermissionCallback {
                        override fun onGranted(
                            permissions: MutableList<IPermission>,
                            allGranted: Boolean
                        ) {
                            if (allGranted) {
                                selectPhoto()
                            } else {
                                logD("================部分权限被拒绝, $permissions")
                            }
                        }

                        override fun onDenied(
                            permissions: MutableList<IPermission>,
                            doNotAskAgain: Boolean
                        ) {
                            // A permanent denial is only logged as well; the toast is shown for
                            // every denial.
                            if (doNotAskAgain) {
                                logD("================权限被永久拒绝, $permissions")
                            }
                            toastShort(R.string.com_permission_alert)
                        }
                    })
            }
            onItemRemove = {
                // Removal by index keeps presenter.selectedPaths in the same order as the
                // thumbnails, which the preview below relies on.
                presenter?.selectedPaths?.removeAt(it)
            }
            onItemClick = {
                // The preview covers the whole selected list and opens at the tapped index; an
                // absent presenter gives an empty list.
                ImagePreviewDialog(this@AnswerQuestionsActivity)
                    .setImageUrl(presenter?.selectedPaths ?: emptyList())
                    .defaultIndex(it)
                    .show()
            }
        }
    }

    fun selectPhoto() {
        val activity = this@AnswerQuestionsActivity
        // Only the slots that are left can be picked. For example, 1 selected path gives 4 - 1 = 3
        // slots in multiple mode, and 3 selected paths give 1 slot, which switches the picker to
        // single mode.
        val maxSelectNum = IMAGE_SELECT_LIMIT - (presenter?.selectedPaths?.size ?: 0)
        // An empty holder that is passed to the permission description listener and not read again
        // here.
        val permissionDescriptionText = Ref.ObjectRef<CharSequence>()
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine)
            .isPageStrategy(true)
            .setSelectorUIStyle(ofMbaPicSelectorStyle())
            .isCameraAroundState(false)
            .isMaxSelectEnabledMask(true)
            .setMinSelectNum(0)
            .setMaxSelectNum(maxSelectNum)
            .setImageSpanCount(4)
            .isEmptyResultReturn(false)
            .isCameraRotateImage(true)
            .setSelectionMode(if (maxSelectNum == 1) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE)
            .isPreviewImage(true)
            .setCropEngine(null as com.luck.picture.lib.engine.CropFileEngine?)
            .setCompressEngine(ImageCompressEngine)
            .isGif(false)
            .isWebp(false)
            .isBmp(false)
            .setPermissionDescriptionListener(
                PictureSelectorPermissionListener(
                    "",
                    permissionDescriptionText,
                    ""
                )
            )
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    // A null result is treated as empty, so nothing changes.
                    val medias = result ?: ArrayList()
                    if (medias.isNotEmpty()) {
                        val paths = medias.map { it.formatPath() }
                        // Only add paths that are not already selected
                        presenter?.selectedPaths?.apply {
                            // The filter checks each path against the list as it was before this
                            // addAll, so a path that is already selected is not added a second
                            // time.
                            addAll(
                                paths.filter {
                                    presenter?.selectedPaths?.contains(it) == false
                                }
                            )
                        }
                        // The view is re-rendered from the presenter's whole list, passed through
                        // copy(), and not only from the new batch.
                        findViewById<PhotoSelectorView>(R.id.ll_photo_selector).provideImagePath(
                            presenter?.selectedPaths?.copy()
                        )
                    }
                }

                override fun onCancel() {}
            })
    }

    /**
     * The reset click handler is bound here because the option dialog needs the task and question
     * ids, with 0 used when either is missing.
     */
    override fun quesResult(correctQuesBean: CorrectQuesResultBean) {
        findViewById<TextView>(R.id.tv_reset).click {
            AnswerQuesOptionDialog(
                this, correctQuesBean.pgTaskId ?: 0, correctQuesBean.quesId ?: 0
            ).show()
        }
        viewQuesDialog =
            ViewQuesDialog(this).setQues("${correctQuesBean.ques?.run { content?.trimEnd() }}(${correctQuesBean.scoreName}分)")
        findViewById<SimpleTitleBar>(R.id.title_bar).titleTextView.text =
            correctQuesBean.ques?.convertQuesTypeToName
        // The reset button shows only when the answer is not flagged resetAnswer and the bean
        // reports hasEdit().
        findViewById<TextView>(R.id.tv_reset).visible(!correctQuesBean.resetAnswer && correctQuesBean.hasEdit())
        // A submitType of 1 restores the answer as text. Any other value treats userAnswer as
        // comma-separated image paths, for example "a.jpg,b.jpg" becomes two thumbnails.
        if (correctQuesBean.submitType == 1) findViewById<EditText>(R.id.et_answer).setText(
            correctQuesBean.userAnswer
        )
        else findViewById<PhotoSelectorView>(R.id.ll_photo_selector).apply {
            provideImagePath(correctQuesBean.userAnswer?.split(","))
        }
    }

    /**
     * The ids are read from the activity's current intent, with 0 used when one is missing.
     */
    override fun loadData() {
        presenter?.run {
            quesResult(
                readParam<Int>(intent, "pgTaskId") ?: 0,
                readParam<Int>(intent, "quesId") ?: 0
            )
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The presenter is reset before the new intent is parsed, so the new type and panel start
        // from a fresh state.
        presenter?.resetQues()
        parseParamType(intent)
    }

    override fun parseParam() {
        parseParamType(intent)
    }

    private fun parseParamType(intent: Intent?) {
        // The TYPE_TEXT fallback applies only when readParam returns null, that is, with a null
        // intent or a router uri that lacks the key. A plain intent without the extra yields
        // getIntExtra's default of 0.
        presenter?.type =
            readParam<Int>(intent, ANSWER_TYPE) ?: TYPE_TEXT

        // Any type other than TYPE_TEXT, including TYPE_IMAGE and 0, shows the image panel.
        if (presenter?.type == TYPE_TEXT) {
            initAnswerTextView()
        } else {
            initAnswerImageView()
        }
    }

    /**
     * Reads a parameter from the router uri when the intent carries one, otherwise from the intent extras.
     */
    private inline fun <reified T : Any> readParam(intent: Intent?, key: String): T? {
        // When the intent carries no router uri, the value comes from the extras, where a non-null
        // intent gives false, 0 or 0L for a missing key instead of null. Types other than String,
        // Boolean, Int and Long give null, and the safe cast also yields null on a type mismatch.
        val uri = intent.getToMbaUri()
        val value: Any? = if (uri == null) {
            when (T::class) {
                String::class -> intent?.getStringExtra(key)
                Boolean::class -> intent?.getBooleanExtra(key, false)
                Int::class -> intent?.getIntExtra(key, 0)
                Long::class -> intent?.getLongExtra(key, 0L)
                else -> null
            }
        } else {
            when (T::class) {
                String::class -> uri.getQueryParameter(key)
                Boolean::class -> uri.getBooleanQueryParameter(key, false)
                Int::class -> uri.getQueryParameter(key)?.toSafeInt()
                Long::class -> uri.getQueryParameter(key)?.toSafeLong()
                else -> null
            }
        }
        return value as? T
    }

    /**
     * Builds the counter as the current character count in the theme colour, followed by the limit
     * text in the primary text colour.
     */
    private fun answerTextLength() {
        findViewById<TextView>(R.id.tv_text_length).text =
            with(SpanUtils.with(findViewById(R.id.tv_text_length))) {
                this.append(findViewById<EditText>(R.id.et_answer).text.length.toString())
                this.setForegroundColor(color(R.color.colorTheme))
                this.append(getString(R.string.correct_answer_text_limit))
                this.setForegroundColor(color(R.color.mba_primary_text_color))
                this.create()
            }
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Leave directly when nothing has been answered yet, otherwise ask whether to save
        if (presenter?.correctQuesBean != null && !presenter?.correctQuesBean!!.hasEdit()) {
            if (presenter?.type == TYPE_TEXT && findViewById<EditText>(R.id.et_answer).text.isEmpty()) {
                super.onBackPressed()
                return
            }
            if (presenter?.type == TYPE_IMAGE && presenter?.selectedPaths.isNullOrEmpty()) {
                super.onBackPressed()
                return
            }
        }
        MessageCornersDialog(this).setCancelText(getString(R.string.com_not_save))
            .setConfirmText(getString(R.string.com_save))
            .setMsg(getString(R.string.correct_save_tip))
            .doOnConfirmClick {
                // Confirm saves the text field through the same presenter call as the submit
                // button.
                presenter?.saveAnswer(findViewById<EditText>(R.id.et_answer).text.toString())
            }.doOnCancelClick {
                // Declining to save finishes every activity above TopicListActivity and keeps
                // TopicListActivity itself.
                ActivityUtils.finishToActivity(
                    TopicListActivity::class.java,
                    false, true
                )
            }.show()
    }

    override fun providePresenter(): AnswerQuesPresenter = AnswerQuesPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_answer_questions

    override fun onDestroy() {
        // Removes the keyboard listener that initAnswerTextView registered on this window.
        KeyboardUtils.unregisterSoftInputChangedListener(window)
        super.onDestroy()
    }

    override fun useEventBus(): Boolean = false

    companion object {
        /**
         * The total number of images an answer may hold, and the base for selectPhoto's
         * remaining-slot count.
         */
        private const val IMAGE_SELECT_LIMIT = 4
        private const val ANSWER_TYPE = "type"
        const val TYPE_TEXT = 1
        const val TYPE_IMAGE = 2

        /**
         * The extra keys must match the ones readParam reads in parseParamType and loadData.
         */
        fun start(context: Context, type: Int, pgTaskId: Int, quesId: Int) {
            context.internalStartActivity(
                AnswerQuestionsActivity::class.java,
                ANSWER_TYPE to type,
                "pgTaskId" to pgTaskId,
                "quesId" to quesId
            )
        }
    }
}
