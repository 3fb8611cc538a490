/*
 * Hosts the interactive classroom screen. On creation it forces sensor landscape, and parseParam
 * passes the sectionId argument to the presenter. loadData subscribes to engine and room-UI events
 * through ICRControllerCenter, then asks the presenter for section details and evaluation labels.
 * The presenter answers through provideRoomConfig, which shows the loading animation and enters
 * the room. From then on, engine events drive dialogs, the keep-screen-on flag, the presenter's
 * timer and sign-in, and finishing the activity. Layout taps arrive as string codes in
 * onViewOperation, and teacher requests in onRoomUIEvent reuse those same codes. onDestroy undoes
 * the subscriptions, the controller instance, the screen flag and the receiver registered in
 * onCreate.
 */
package com.elrelio.logic.module.roomkit.page

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.airbnb.lottie.LottieAnimationView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.ext.gone
import com.elneren.common.ext.isPortrait
import com.elneren.common.ext.visible
import com.elneren.common.util.logD
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.roomkit.ICRControllerCenter
import com.elrelio.logic.module.roomkit.InteractClassRoomLayout
import com.elrelio.logic.module.roomkit.common.EngineState
import com.elrelio.logic.module.roomkit.common.ICRExitEvaluateDialog
import com.elrelio.logic.module.roomkit.common.ICRExitRoomWarnDialog
import com.elrelio.logic.module.roomkit.common.ICRMsgInputDialog
import com.elrelio.logic.module.roomkit.common.ICRRoomConfig
import com.elrelio.logic.module.roomkit.common.ICRWarnMsgDialog
import com.elrelio.logic.module.roomkit.common.ScreenShareApplyDialog
import com.elrelio.logic.module.roomkit.common.isGrantedDrawOverlays
import com.elrelio.logic.module.roomkit.common.requestDrawOverlays
import com.elrelio.logic.module.roomkit.controller.ICRViewOperationCallBack
import com.elrelio.logic.module.roomkit.engine.ApplyScreenShareAction
import com.elrelio.logic.module.roomkit.engine.ApplyScreenShareParams
import com.elrelio.logic.module.roomkit.engine.EngineEventParams
import com.elrelio.logic.module.roomkit.engine.ICREngineEvent
import com.elrelio.logic.module.roomkit.engine.ICREngineEventResponder
import com.elrelio.logic.module.roomkit.engine.ICRRoomUIEventResponder
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.EvaluateLabel

class InteractClassRoomFragment : BaseMvpFragment<InteractClassRoomPresenter>(),
    InteractClassRoomView, ICRViewOperationCallBack, ICREngineEventResponder, ICRRoomUIEventResponder {

    /**
     * Kept so unregisterReceiver can release the same instance. It is null before onCreate
     * registers it and after unregisterReceiver clears it.
     */
    private var orientationReceiver: OrientationReceiver? = null

    /**
     * The one list used both to subscribe in loadData and to unsubscribe in onDestroy, so an event
     * added here is released symmetrically. onEngineEvent handles events by name and ignores any
     * others through its empty else.
     */
    private val needSubscribeEvent = arrayOf(
        ICREngineEvent.ENTER_ROOM,
        ICREngineEvent.ERROR, ICREngineEvent.ROOM_END,
        ICREngineEvent.APPLY_SCREEN_SHARE, ICREngineEvent.ALL_USER_MICROPHONE_DISABLE,
        ICREngineEvent.EXIT_ROOM, ICREngineEvent.KICKED_OFF_LINE,
        ICREngineEvent.KICKED_OUT_OF_ROOM, ICREngineEvent.ROOM_DISMISSED,
        ICREngineEvent.ERROR_ROOM_NOT_EXIST,
        ICREngineEvent.SELF_SCREEN_SHARING
    )

    /**
     * Built on first use and reused afterwards. It is null if the fragment has no context at that
     * moment, and every call site uses ?., so a missing dialog is skipped silently.
     * LazyThreadSafetyMode.NONE adds no locking, so it must only be touched from the UI thread
     * callbacks.
     */
    private val screenShareApplyDialog by lazy(LazyThreadSafetyMode.NONE) {
        context?.let {
            ScreenShareApplyDialog(it).apply {
                // Cancelling tells the controller to withdraw the pending screen-share
                // application.
                onCancel = {
                    ICRControllerCenter.cancelApplyScreenShare()
                }
            }
        }
    }

    /**
     * The first callback stores an unsent draft in the presenter, and the second sends the text
     * through the controller. show_input later restores the draft, and send_msg_suc clears it.
     */
    private val msgInputDialog by lazy(LazyThreadSafetyMode.NONE) {
        activity?.let {
            ICRMsgInputDialog(it, {
                presenter?.lastMsg = it
            }, {
                ICRControllerCenter.sendMsg(it)
            })
        }
    }

    /**
     * Shown on the exit_room_warn UI event. Confirming shows the loading animation and calls
     * exitRoom(true); the activity then closes when the EXIT_ROOM event arrives.
     */
    private val exitRoomWarnDialog by lazy(LazyThreadSafetyMode.NONE) {
        activity?.let {
            ICRExitRoomWarnDialog(it).apply {
                onConfirm = {
                    showPlayerLoading()
                    ICRControllerCenter.exitRoom(true)
                }
            }
        }
    }

    /**
     * Shown when the room is dismissed. Its labels arrive through provideEvaluateLabels from the
     * getEvaluateLabels request made in loadData. Submit passes the chosen labels and rating to
     * the presenter, and both submit and exit finish the activity.
     */
    private val exitEvaluateDialog by lazy(LazyThreadSafetyMode.NONE) {
        activity?.let {activity->
            ICRExitEvaluateDialog(activity).apply {
                onSubmit = { labels, rate ->
                    presenter?.evaluateAdd(labels, rate)
                    activity.finish()
                }
                onExit = {
                    activity.finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate, ahead of the view being built.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        super.onCreate(savedInstanceState)
        // Tied to this fragment as lifecycle owner, so it is removed when the fragment is
        // destroyed. Back does not finish directly; it asks the controller to exit, and the
        // activity closes on EXIT_ROOM or from a dialog action.
        activity?.onBackPressedDispatcher?.addCallback(this, object :OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                ICRControllerCenter.exitRoom()
            }

        })
        // Registered here and released in onDestroy, so the receiver covers the fragment's whole
        // life.
        registerReceiver()
    }

    override fun parseParam() {
        super.parseParam()
        presenter?.let {
            // A missing argument becomes an empty sectionId rather than null.
            it.sectionId = arguments?.getString("sectionId") ?: ""
        }
    }

    override fun providePresenter(): InteractClassRoomPresenter = InteractClassRoomPresenter(this)

    override fun initView() {
        // Routes the layout's button taps to onViewOperation.
        requireView().findViewById<InteractClassRoomLayout>(R.id.icr_layout).setViewOperationCallBack(this)
    }

    override fun loadData() {
        // Subscribing happens before the presenter requests, so events from the room entered later
        // through provideRoomConfig reach this fragment.
        ICRControllerCenter.subscribeEngine(*needSubscribeEvent, responder = this)
        ICRControllerCenter.subscribeRoomUIEvent(this)
        presenter?.fetchSectionDetail()
        presenter?.getEvaluateLabels()
    }

    override fun onDestroy() {
        // Subscriptions are released before the controller instance is destroyed. The
        // keep-screen-on flag set on ENTER_ROOM is then cleared, the record uploaded and the
        // receiver dropped.
        ICRControllerCenter.unSubscribeEngine(*needSubscribeEvent, responder = this)
        ICRControllerCenter.unSubscribeRoomUIEvent(this)
        ICRControllerCenter.destroyInstance()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        presenter?.uploadRecord()
        unregisterReceiver()
        super.onDestroy()
    }

    override fun provideViewRes(): Int = R.layout.fragment_interact_class_room

    override fun useEventBus(): Boolean = false

    /**
     * Takes codes from the layout and from onRoomUIEvent. Opening the camera or microphone goes
     * through a permission request, while closing calls the controller directly. An unknown code
     * falls to the empty else and does nothing.
     */
    override fun onViewOperation(event: String) {
        when (event) {
            "back" -> ICRControllerCenter.exitRoom()
            "close_chat" -> ICRControllerCenter.openChat()
            "open_chat" -> ICRControllerCenter.closeChat()
            "open_camera" -> openCamera()
            "close_camera" -> ICRControllerCenter.closeLocalCamera()
            "open_microphone" -> openMicrophone()
            "close_microphone" -> ICRControllerCenter.closeLocalMicrophone()
            "open_beauty" -> ICRControllerCenter.openBeauty()
            "close_beauty" -> ICRControllerCenter.closeBeauty()
            "apply_screen_sharing" -> applyScreenShare()
            "show_input" -> {
                // Restores the unsent draft before showing the dialog; the value is null when
                // nothing was kept.
                msgInputDialog?.lastMsg = presenter?.lastMsg
                msgInputDialog?.show()
            }
            "send_msg_suc"->{
                // A sent message clears the draft, so the next input opens empty.
                presenter?.lastMsg = null
            }
            else -> {}
        }
    }

    /**
     * Screen sharing needs the draw-over-other-apps permission. Without it only the request is
     * made, so the user has to tap again after granting.
     */
    private fun applyScreenShare() {
        if (!isGrantedDrawOverlays()) {
            requestDrawOverlays()
        } else {
            ICRControllerCenter.startScreenShare()
        }
    }

    /**
     * The camera opens only when XXPermissions reports every requested permission granted. The
     * interceptor shows the title and content explaining the request. A partial grant only logs,
     * and a denial always toasts and also logs when the system will no longer ask.
     */
    private fun openCamera() {
        activity?.let {
            XXPermissions.with(it)
                .permission(
                    PermissionLists.getCameraPermission(),
                )
                .interceptor(
                    PermissionInterceptor(
                        it,
                        getString(R.string.permissions_camera_title),
                        getString(R.string.permissions_camera_content)
                    )
                )
                .request(object : OnPermissionCallback {
                    /**
                     * 权限申请成功回调
                     *
                     * @param permissions       本次授予了哪些权限
                     * @param allGranted        是否全部授予了权限，true 表示全部权限已授予
                     */
                    override fun onGranted(permissions: List<IPermission>, allGranted: Boolean) {
                        if (allGranted) {
                            ICRControllerCenter.openLocalCamera()
                        } else {
                            logD("================部分权限被拒绝, $permissions")
                        }
                    }

                    override fun onDenied(permissions: List<IPermission>, doNotAskAgain: Boolean) {
                        if (doNotAskAgain) {
                            logD("================权限被永久拒绝, $permissions")
                        }
                        toastShort(R.string.com_permission_alert)
                    }
                })
        }
    }

    /**
     * Same flow as openCamera, but for the record-audio permission. It is also called on
     * ALL_USER_MICROPHONE_DISABLE to reopen a microphone that was open before mute-all.
     */
    private fun openMicrophone() {
        activity?.let {
            XXPermissions.with(it)
                .permission(
                    PermissionLists.getRecordAudioPermission(),
                )
                .interceptor(
                    PermissionInterceptor(
                        it,
                        getString(R.string.permissions_camera_title),
                        getString(R.string.permissions_camera_content)
                    )
                )
                .request(object : OnPermissionCallback {
                    /**
                     * 权限申请成功回调
                     *
                     * @param permissions       本次授予了哪些权限
                     * @param allGranted        是否全部授予了权限，true 表示全部权限已授予
                     */
                    override fun onGranted(permissions: List<IPermission>, allGranted: Boolean) {
                        if (allGranted) {
                            ICRControllerCenter.openLocalMicrophone()
                        } else {
                            logD("================部分权限被拒绝, $permissions")
                        }
                    }

                    override fun onDenied(permissions: List<IPermission>, doNotAskAgain: Boolean) {
                        if (doNotAskAgain) {
                            logD("================权限被永久拒绝, $permissions")
                        }
                        toastShort(R.string.com_permission_alert)
                    }
                })
        }
    }

    /**
     * Teacher requests reuse the onViewOperation codes, so they pass the same permission checks as
     * a user tap before the toast explains the change.
     */
    override fun onRoomUIEvent(uiEvent: String, engineState: EngineState) {
        when (uiEvent) {
            "apply_screen_share_end" -> {
                // The apply dialog stays visible between apply_screen_share_start and
                // apply_screen_share_end.
                screenShareApplyDialog?.dismiss()
            }
            "apply_screen_share_start" -> {
                screenShareApplyDialog?.show()
            }
            "need_request_open_camera" -> {
                onViewOperation("open_camera")
                // Beauty is reapplied only if the engine state says it was on. The camera
                // permission result may still be pending at this point.
                if (engineState.isOpenBeauty) {
                    onViewOperation("open_beauty")
                }
                toastShort(R.string.com_icr_teacher_open_self_camera)
            }
            "need_request_close_camera" -> {
                onViewOperation("close_camera")
                toastShort(R.string.com_icr_teacher_close_self_camera)
            }
            "need_request_open_microphone" -> {
                onViewOperation("open_microphone")
                toastShort(R.string.com_icr_teacher_open_self_microphone)
            }
            "need_request_close_microphone" -> {
                onViewOperation("close_microphone")
                toastShort(R.string.com_icr_teacher_close_self_microphone)
            }
            "exit_room_warn" -> {
                exitRoomWarnDialog?.show()
            }
        }
    }

    /**
     * Handles the subscribed events. Several of them end in activity.finish, either directly or
     * from a dialog's confirm button.
     */
    override fun onEngineEvent(event: ICREngineEvent, params: EngineEventParams?) {
        when (event) {
            ICREngineEvent.ENTER_ROOM -> {
                hidePlayerLoading()
                // The screen is kept on only while in the room; ROOM_END and onDestroy clear the
                // flag.
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // The presenter's timer runs from room entry until EXIT_ROOM stops it.
                presenter?.startTimer()
                presenter?.icrRoomSignIn()
            }
            ICREngineEvent.ERROR -> {
                // Hides the loading animation shown by provideRoomConfig or by the exit confirm,
                // then offers a quit dialog whose confirm finishes the activity.
                hidePlayerLoading()
                activity?.let {
                    ICRWarnMsgDialog(it)
                        .setWarnMsg(R.string.com_icr_error)
                        .setActionText(R.string.com_icr_quit_classroom)
                        .setConform {
                            activity?.finish()
                        }.show()
                }
            }
            // Room-not-exist, kick-out and off-line events each show a one-button dialog that
            // finishes the activity. Only the message and the button text differ between them.
            ICREngineEvent.ERROR_ROOM_NOT_EXIST -> {
                activity?.let {
                    ICRWarnMsgDialog(it)
                        .setWarnMsg(R.string.com_icr_this_class_end)
                        .setActionText(R.string.com_icr_quit_classroom)
                        .setConform {
                            activity?.finish()
                        }.show()
                }
            }
            ICREngineEvent.KICKED_OUT_OF_ROOM -> {
                activity?.let {
                    ICRWarnMsgDialog(it)
                        .setWarnMsg(R.string.com_icr_you_is_teacher_be_kick_out)
                        .setActionText(R.string.com_back)
                        .setConform {
                            activity?.finish()
                        }.show()
                }
            }
            ICREngineEvent.KICKED_OFF_LINE -> {
                activity?.let {
                    ICRWarnMsgDialog(it)
                        .setWarnMsg(R.string.com_icr_you_other_platform_login)
                        .setActionText(R.string.com_back)
                        .setConform {
                            activity?.finish()
                        }.show()
                }
            }
            ICREngineEvent.ROOM_END -> {
                // Only the keep-screen-on flag is cleared; the activity stays open until a later
                // event or the user exits.
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            ICREngineEvent.ROOM_DISMISSED -> {
                // The evaluation dialog's submit or exit is what finishes the activity here.
                exitEvaluateDialog?.show()
            }
            ICREngineEvent.APPLY_SCREEN_SHARE -> {
                // For this event, ext must hold an ApplyScreenShareParams because the cast is
                // unchecked. A null ext skips the toast.
                params?.ext?.let {
                    toastScreenShareAction(it as ApplyScreenShareParams)
                }
            }
            ICREngineEvent.SELF_SCREEN_SHARING -> {
                // The presenter is told when this user's own screen share starts.
                presenter?.icrStartLiveStudent()
            }
            ICREngineEvent.ALL_USER_MICROPHONE_DISABLE -> {
                // The presenter learns the new mute-all state first. If mute-all is lifted and the
                // engine state says the microphone was open before, it is reopened through the
                // permission flow. For example, isMicrophoneDisableForAllUser false with
                // isLastMicrophoneOpen true calls openMicrophone, while a true value never does.
                params?.roomInfo?.let {
                    presenter?.onAllUserMicrophoneDisable(it.isMicrophoneDisableForAllUser)
                    if (!it.isMicrophoneDisableForAllUser && params.engineState.isLastMicrophoneOpen()) {
                        openMicrophone()
                    }
                }
            }
            // Exit completes here. Finishing the activity also destroys this fragment, which runs
            // the cleanup in onDestroy.
            ICREngineEvent.EXIT_ROOM -> {
                hideLoadingDialog()
                presenter?.stopTimer()
                activity?.finish()
            }
            else -> {}
        }

    }

    /**
     * Maps the application outcome to a toast. APPLY_OFTEN puts params.msg into the format string,
     * and any action not listed shows nothing.
     */
    private fun toastScreenShareAction(params: ApplyScreenShareParams) {
        when (params.action) {
            ApplyScreenShareAction.APPLY_OTHER_SHARING -> {
                toastShort(R.string.com_icr_other_student_screen_sharing)
            }
            ApplyScreenShareAction.APPLY_OFTEN -> {
                toastShort(String.format(getString(R.string.com_icr_apply_screen_share_often), params.msg))
            }
            ApplyScreenShareAction.APPLY_REJECTED -> {
                toastShort(R.string.com_icr_teacher_reject_screen_share_apply)
            }
            ApplyScreenShareAction.APPLY_TIMEOUT -> {
                toastShort(R.string.com_icr_teacher_reject_screen_share_apply)
            }
            else -> {}
        }
    }

    /**
     * Called by the presenter with the room config. The loading animation started here is hidden
     * on ENTER_ROOM or ERROR.
     */
    override fun provideRoomConfig(config: ICRRoomConfig) {
        showPlayerLoading()
        ICRControllerCenter.enterRoom(config)
    }

    override fun enterLiveError(msg: String) {
        // requireView throws once the view is gone, so this must run while the fragment's view
        // exists.
        visible(requireView().findViewById<TextView>(R.id.tv_msg))
        requireView().findViewById<TextView>(R.id.tv_msg).text = msg
    }

    override fun provideEvaluateLabels(list: List<EvaluateLabel>) {
        exitEvaluateDialog?.setLabels(list)
    }

    /**
     * These helpers use requireView, so they must run while the view exists.
     */
    private fun showPlayerLoading() {
        visible(requireView().findViewById(R.id.iv_player_loading))
        requireView().findViewById<LottieAnimationView>(R.id.iv_player_loading).playAnimation()
    }

    private fun hidePlayerLoading() {
        gone(requireView().findViewById(R.id.iv_player_loading))
    }

    /**
     * ACTION_CONFIGURATION_CHANGED reaches only receivers registered in code, so this receiver is
     * registered at runtime on the activity.
     */
    private fun registerReceiver() {
        orientationReceiver = OrientationReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED)
        activity?.registerReceiver(orientationReceiver, intentFilter)
    }

    private fun unregisterReceiver() {
        // A second call finds null and returns, so the receiver is never unregistered twice.
        orientationReceiver?.let {
            activity?.unregisterReceiver(it)
            orientationReceiver = null
        }
    }

    /**
     * Inner class, so it can reach the fragment while registered.
     */
    inner class OrientationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_CONFIGURATION_CHANGED) {
                // The camera resolution mode is set from the current orientation. It is true only
                // when the context reports portrait, and false otherwise or when the context is
                // null.
                ICRControllerCenter.setCameraResolutionMode(context?.isPortrait() == true)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(sectionId: String) =
            InteractClassRoomFragment().apply {
                // Stores sectionId under the key that parseParam reads, so the two keys must stay
                // identical.
                arguments = Bundle().apply {
                    putString("sectionId", sectionId)
                }
            }
    }
}
