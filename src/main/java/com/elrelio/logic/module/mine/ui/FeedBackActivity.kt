/*
 * Collects user feedback and sends it through FeedbackPresenter. initView reads the question id,
 * history id, rating and feedback type into the presenter, then wires the content, phone, photo,
 * type and log controls. Submitting copies the text fields and the selected image paths into the
 * presenter. The presenter reports back through submitSuc, which opens a dialog that finishes the
 * activity, or submitError, which re-enables the button. selectedPaths is shared by the gallery
 * result handler and the photo view's remove callback, and stays null until the first non-empty
 * pick.
 */
package com.elrelio.logic.module.mine.ui

import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.forEach
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.google.android.flexbox.FlexboxLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnPermissionDescriptionListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.elneren.common.channel.ChannelUtils
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.clearText
import com.elneren.common.ext.copy
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.ext.gone
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.toastShort
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.logUpload
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elrelio.common.ui.dialog.InfoDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.FeedbackPresenter
import com.elrelio.logic.module.mine.constracts.FeedbackView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.LogDialog
import com.elrelio.logic.sys.network.NetConnectManager
import com.elrelio.logic.sys.uploader.Uploader
import com.elrelio.logic.sys.utils.DeviceIdUtils
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.logic.sys.utils.printInfoLog
import com.elrelio.logic.sys.utils.GlideEngine
import com.elrelio.logic.sys.utils.ImageCompressEngine
import com.elrelio.logic.sys.utils.ImageCropEngine
import com.elrelio.logic.sys.utils.formatPath
import com.elrelio.logic.sys.utils.ofMbaPicSelectorStyle
import com.elrelio.logic.sys.widget.PhotoSelectorView
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.misalix.router.toMbaUri
import com.misalix.router.toSafeInt

class FeedBackActivity: BaseMvpActivity<FeedbackPresenter>(), FeedbackView {

    companion object {
        /**
         * Caps the images per feedback; selectPhoto subtracts the current count from it to limit
         * each gallery session.
         */
        const val IMAGE_SELECT_LIMIT = 4 //图片选择上限
        /**
         * QUES_ID and HISTORY_ID name both the Intent extras and the route Uri query parameters
         * that initView reads.
         */
        const val QUES_ID = "ques_id"
        const val HISTORY_ID = "history_id"
        const val FEED_TYPE = "feed_type"
        const val RATING_PROGRESS = "ratingProgress" // 评分

        /**
         * @param quesId 题目
         * @param historyId 历史记录
         * @param ratingProgress 评分进度
         * @param feedType 反馈类型
         */
        fun start(context: Context, quesId:Int = 0, historyId: Int = 0,
                  ratingProgress: Float = 0f, feedType: String = "1"
        ) = internalStartActivity(context, FeedBackActivity::class.java, arrayOf(
            QUES_ID to quesId, HISTORY_ID to historyId, RATING_PROGRESS to ratingProgress, FEED_TYPE to feedType
        ))
    }

    /**
     * Kept in a field so onDestroy can dismiss the success dialog if it is still on screen.
     */
    private var infoDialog: InfoDialog? = null
    /**
     * Lazy, so the dialog is built only on first use, and the span click and the checkbox then
     * show the same instance.
     */
    private val logDialog: LogDialog by lazy { LogDialog(this) }
    /**
     * Unselected and selected backgrounds for the feedback type cards, applied by
     * initFeedbackTypeView; they differ only in stroke colour.
     */
    private val normalBg: Drawable
    private val checkBg: Drawable

    /**
     * Runs at construction, so both drawables exist before initView first paints the type cards.
     */
    init {
        normalBg = ShapeBuilder().apply {
            stroke("#FF7D8494", 1f)
            corner(6f)
        }.build()

        checkBg = ShapeBuilder().apply {
            stroke("#FF2066FF", 1f)
            corner(6f)
        }.build()
    }

    /**
     * The presenter gets this activity as its FeedbackView, which is how submitSuc, submitError
     * and provideUserId are reached.
     */
    override fun providePresenter(): FeedbackPresenter? {
        return FeedbackPresenter(this)
    }

    /**
     * Null until the first non-empty gallery result; its order matches the photo view's items, so
     * onItemRemove can remove by index.
     */
    private var selectedPaths: MutableList<String>? = null

    override fun initView() {
        // A missing rating falls back to 0f, and a missing type to "1", the same default start
        // uses.
        presenter?.ratingProgress = this.intent.getFloatExtra(RATING_PROGRESS, 0f)
        presenter?.feedType = this.intent.getStringExtra(FEED_TYPE) ?: "1"
        // 路由 Uri 存在时从其查询参数读取，否则从 Intent extra 读取
        presenter?.quesId = this.intent.toMbaUri?.let { uri ->
            uri.getQueryParameter(QUES_ID)?.toSafeInt() ?: 0
        } ?: this.intent.getIntExtra(QUES_ID, 0)
        // When a route Uri exists, the extra is never read: a Uri without the parameter gives 0,
        // and the Int extra is used only when there is no Uri at all.
        presenter?.historyId = this.intent.toMbaUri?.let { uri ->
            uri.getQueryParameter(HISTORY_ID)?.toSafeInt() ?: 0
        } ?: this.intent.getIntExtra(HISTORY_ID, 0)

        KeyboardUtils.hideSoftInput(this)
        KeyboardUtils.fixAndroidBug5497(this)
        // Both the submit state and the character counter are recomputed from the whole text on
        // every edit.
        findViewById<EditText>(R.id.et_feedback_content).addTextChangedListener(object :TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Submitting needs at least 10 characters: 9 characters keep the button disabled
                // and 10 enable it, unless a submit is still in progress.
                findViewById<TextView>(R.id.tv_submit).isEnabled = findViewById<TextView>(R.id.tv_submit).text.toString() != getString(R.string.com_submit_ing) && findViewById<EditText>(R.id.et_feedback_content).text.toString().length >=10
                findViewById<TextView>(R.id.tv_content_counter).text = String.format(getString(R.string.mine_feedback_content_length_temp), findViewById<EditText>(R.id.et_feedback_content).text.toString().length.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        val mineIphone = findViewById<EditText>(R.id.et_phone)
        mineIphone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon is shown only while the phone field holds text.
                findViewById<ImageView>(R.id.iv_iphone_clear).visible(findViewById<EditText>(R.id.et_phone).text.isNotEmpty())
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        findViewById<TextView>(R.id.tv_submit).click {
            // Disabling the button and showing the in-progress label blocks a second submit; only
            // submitError turns the button back on.
            findViewById<TextView>(R.id.tv_submit).isEnabled = false
            findViewById<TextView>(R.id.tv_submit).text = getString(R.string.com_submit_ing)
            presenter?.let {
                it.feedContent = findViewById<EditText>(R.id.et_feedback_content).text.toString()
                it.mobile = findViewById<EditText>(R.id.et_phone).text.toString()
                // Passes the shared list itself, which is null if no image was ever picked.
                it.submitFeedback(selectedPaths)
            }

            // The log upload starts alongside the feedback request and does not wait for or depend
            // on its result.
            if (findViewById<CheckBox>(R.id.cb_share_log).isChecked) {
                uploadLog()
            }
        }
        findViewById<PhotoSelectorView>(R.id.v_photo_selector).let {
            // Both the storage-write and the media-image permissions are requested;
            // PermissionInterceptor is given the album title and text for the prompt.
            it.onAddClick = {
                val permissions = arrayOf(
                    PermissionLists.getWriteExternalStoragePermission(),
                    PermissionLists.getReadMediaImagesPermission()
                )
                val permissionAlbumTitle = getString(R.string.permissions_album_title)
                val permissionAlbumDesc = getString(R.string.permissions_album_content)
                val onPermissionError = { R.string.com_permission_alert.toastShort() }
                XXPermissions.with(this).apply {
                    permissions.forEach { item -> permission(item) }
                }.interceptor(PermissionInterceptor(this, permissionAlbumTitle, permissionAlbumDesc))
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                            // The gallery opens only when every requested permission is granted; a
                            // partial grant is just logged.
                            if (allGranted) {
                                selectPhoto()
                            } else {
                                logD("================部分权限被拒绝, $permissions")
                            }
                        }

                        // Any denial shows the permission toast, and a permanent denial is also
                        // logged.
                        override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                            if (doNotAskAgain) {
                                logD("================权限被永久拒绝, $permissions")
                            }
                            onPermissionError()
                        }
                    })
            }
            // Receives the index of the removed image; nothing happens while selectedPaths is
            // still null.
            it.onItemRemove = {
                selectedPaths?.removeAt(it)
            }

        }

        KeyboardUtils.registerSoftInputChangedListener(this, object : KeyboardUtils.OnSoftInputChangedListener{
            override fun onSoftInputChanged(height: Int) {
                // A height of 0 means the keyboard has closed, so the form scrolls back to the
                // top.
                if (height == 0){
                    findViewById<NestedScrollView>(R.id.sv_content).smoothScrollTo(0,0)
                }
            }
        })

        // Clearing the field also hides the icon at once, without waiting for the phone watcher.
        findViewById<ImageView>(R.id.iv_iphone_clear).click {
            findViewById<EditText>(R.id.et_phone).clearText()
            findViewById<ImageView>(R.id.iv_iphone_clear).gone()
        }
        setLogInfoStr()
        initFeedbackTypeView()
    }

    /**
     * Repaints every type card by comparing its tag string to presenter.feedType. The selected
     * card gets checkBg, shows child 1 and colours a TextView child 0 with the theme colour. A tap
     * stores that card's tag and repaints all cards. For example, tapping the card tagged "2" sets
     * feedType to "2", and only that card looks selected afterwards.
     */
    private fun initFeedbackTypeView() {
        val isCheck = { tv: RelativeLayout -> tv.tag.toString() == presenter?.feedType }

        findViewById<FlexboxLayout>(R.id.type_box).forEach { type ->
            if (type !is RelativeLayout) return@forEach
            type.background = if (isCheck(type)) checkBg else normalBg
            type.getChildAt(1).visible(isCheck(type))
            type.getChildAt(0).takeIf { it is TextView }?.let {
                val tv = it as TextView
                tv.setTextColor(if (isCheck(type)) color(R.color.mba_theme_normal_color) else color(R.color.mba_prompt_text_color))
            }
            // Each repaint sets the click listener again, which replaces the listener from the
            // previous pass.
            type.click {
                presenter?.feedType = type.tag.toString()
                initFeedbackTypeView()
            }
        }

    }

    /**
     * Characters 2 to 7 of the share text (setSpan's end of 8 is exclusive) get the theme colour
     * and a click that opens the log dialog. LinkMovementMethod is needed for the ClickableSpan to
     * receive taps. Checking the box also opens the dialog, while unchecking does nothing.
     */
    private fun setLogInfoStr() {
        val shareInfo = SpannableString(getString(R.string.mine_feedback_share_info))
        val color = ForegroundColorSpan(this.color(R.color.colorTheme))
        shareInfo.setSpan(color, 2, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                logDialog.show()
                (widget as TextView).highlightColor = Color.TRANSPARENT

            }

            override fun updateDrawState(ds: TextPaint) {
                // Keeps the link look to colour only, with no underline.
                ds.isUnderlineText = false
            }

        }
        // Uses the same range as the colour span, so the coloured text and the clickable text are
        // the same characters.
        shareInfo.setSpan(clickableSpan, 2, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tv_share_log).text = shareInfo
        findViewById<TextView>(R.id.tv_share_log).movementMethod = LinkMovementMethod.getInstance()
        findViewById<CheckBox>(R.id.cb_share_log).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) logDialog.show()
        }
    }

    /**
     * First writes a device summary line to the info log, then calls logUpload. logUpload hands
     * back a file and a callback; the file is uploaded through Uploader, and the callback gets
     * true or false from the COS result.
     */
    private fun uploadLog() {
        fetchDeviceInfo()
        logUpload(UserController.userId().toLong()) { file, callback ->
            val saveFileName = "${serverTime()}_${UserController.userId()}.zip"
            Uploader.upload(
                this,
                3,
                file.absolutePath,
                saveFileName,
                null,
                object : CosXmlResultListener {
                    override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                        // Reports a successful upload back to logUpload.
                        callback.invoke(true)
                    }

                    override fun onFail(
                        request: CosXmlRequest?,
                        exception: CosXmlClientException?,
                        serviceException: CosXmlServiceException?
                    ) {
                        // Any client or service failure reports false.
                        callback.invoke(false)
                    }

                },
                null
            )
        }
    }

    /**
     * Gathers OS, SDK, device id, manufacturer, model, app version, token presence, channel and IP
     * addresses into one info log line. phoneModel holds the Android version and is printed under
     * the androidVersion label.
     */
    private fun fetchDeviceInfo() {
        val phoneModel = DeviceIdUtils.getAndroidVersion()
        val appSDK = Build.VERSION.SDK_INT
        val deviceId = CommonUtils.deviceId()
        val deviceType = CommonUtils.deviceIdType()
        val manufacturer = DeviceIdUtils.getManufacturer()
        val model = DeviceIdUtils.getModel()
        val appVersionCode = AppUtils.getAppVersionCode()
        val token = SPUtils.getInstance().getString("token", "");
        // 日志会上传，token 只记录是否存在
        val maskedToken = if (token.isNullOrEmpty()) "" else "***"
        // The Application context is used only for the channel lookup.
        val app: Application = Utils.getApp()
        val pkgChannel = ChannelUtils.channelName(app)
        val ip = NetConnectManager.getAllIpAddresses()

        printInfoLog(
            "fetch deviceInfo androidVersion:$phoneModel |appSDK:$appSDK |deviceId:$deviceId |deviceType:$deviceType" +
                    "manufacturer:$manufacturer |model:$model |appVersionCode:$appVersionCode |token:$maskedToken |pkgchannel:$pkgChannel |IP:$ip"
        )

    }


    override fun provideViewRes(): Int {
        return R.layout.activity_feed_back
    }

    override fun useEventBus(): Boolean {
        return false
    }

    /**
     * The presenter answers the profile request through provideUserId.
     */
    override fun loadData() {
        presenter?.loadUserProfile()
    }

    override fun provideUserId(userId: Int) {
        // Fills the user id into the mine_id_temp template.
        findViewById<TextView>(R.id.tv_user_id).text = String.format(getString(R.string.mine_id_temp), userId.toString())
    }

    /**
     * Dismisses the success dialog if it is still showing, because that dialog was created on this
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        infoDialog?.let {
            if(it.isShowing){
                it.dismiss()
            }
        }
    }

    override fun submitSuc() {
        showSucDialog()
    }

    /**
     * Restores the button label and enabled state so the user can retry; the typed text and
     * selected images stay in place.
     */
    override fun submitError() {
        R.string.mine_feedback_submit_err.toastShort()
        findViewById<TextView>(R.id.tv_submit).isEnabled = true
        findViewById<TextView>(R.id.tv_submit).text = getString(R.string.com_submit)
    }

    /**
     * The dialog cannot be cancelled, so its confirm action is the only way to close it, and that
     * action also finishes the activity.
     */
    private fun showSucDialog(){
        infoDialog = InfoDialog(this).apply {
            setTitle(getString(R.string.mine_feed_bacK_suc_title))
            setMsg(getString(R.string.mine_feed_bacK_suc_hint))
            setConformText(getString(R.string.com_know_it))
            setImage(R.drawable.ic_feedback_suc)
            setCancelable(false)
            addAction({
                dismiss()
                finish()
            })

            show()
        }
    }


    //选取图片
    private fun selectPhoto() {
        // Only the remaining slots can be picked: with 3 images already chosen, maxSelectNum is 1
        // and the selector switches to single mode; with none chosen it allows 4 in multiple mode.
        val maxSelectNum = IMAGE_SELECT_LIMIT - (selectedPaths?.size ?: 0)
        val permissionAlbumTitle = getString(R.string.permissions_album_title)
        val permissionAlbumDesc = getString(R.string.permissions_album_content)
        // Held outside the listener so onDismiss can close whatever dialog onPermissionDescription
        // opened.
        var permissionDescDialog: AlertDialog? = null
        PictureSelector.create(this as Context).openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine)
            .isPageStrategy(true)
            .setSelectorUIStyle(ofMbaPicSelectorStyle())
            .isCameraAroundState(false)
            .isMaxSelectEnabledMask(true)    //是否开启最大选择数时的mask
            .setMinSelectNum(0)                                 // 最小选择数量
            .setMaxSelectNum(maxSelectNum)                                  // 最大图片选择数量 int
            .setImageSpanCount(4)                               // 每行显示个数 int
            .isEmptyResultReturn(false)                         // 没有选择时是否允许结束
            .isCameraRotateImage(true)                         // 拍摄的图片是否允许自动纠正是否支持
            .setSelectionMode(if (maxSelectNum == 1) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE)
            .isPreviewImage(true)                               // 是否可预览图片
            .setCropEngine(ImageCropEngine(false))                                 //裁剪
            .setCompressEngine(ImageCompressEngine)            //是否压缩
            .isGif(false)
            .isWebp(false)
            .isBmp(false)
            .setPermissionDescriptionListener(object : OnPermissionDescriptionListener {
                override fun onPermissionDescription(fragment: Fragment, permissionArray: Array<String>) {
                    // Explains the album permission with the same title and text the XXPermissions
                    // request used.
                    permissionDescDialog = AlertDialog.Builder(fragment.requireContext())
                        .setTitle(permissionAlbumTitle)
                        .setMessage(permissionAlbumDesc)
                        .show()
                }

                override fun onDismiss(fragment: Fragment) {
                    // Nulled after dismissal so a later callback does not dismiss it twice.
                    permissionDescDialog?.dismiss()
                    permissionDescDialog = null
                }
            })
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                    // A null result counts as an empty selection, which leaves everything
                    // unchanged.
                    val selected = result ?: arrayListOf()
                    if (selected.isNotEmpty()) {
                        // Each LocalMedia is reduced to the path that formatPath returns.
                        val paths = selected.map { it.formatPath() }
                        // Adds only paths that are not already in the list: existing [a, b] plus
                        // picked [b, c] gives [a, b, c]. On the first pick the list is created
                        // from the picked paths instead.
                        selectedPaths?.let { existingPaths ->
                            val element = paths.filterNot { existingPaths.contains(it) }
                            existingPaths.addAll(element)
                        } ?: also {
                            selectedPaths = paths.toMutableList()
                        }

                        // Sends the updated list to the photo view so its thumbnails match
                        // selectedPaths.
                        findViewById<PhotoSelectorView>(R.id.v_photo_selector).provideImagePath(selectedPaths?.copy())

                    }
                }

                // Cancelling the gallery keeps the earlier selection as it was.
                override fun onCancel() {
                }

            })
    }
}
