/*
 * A pre-class preview screen: the user toggles the local camera, beauty filter and microphone,
 * sees the local video, and can move on to the classroom. Button clicks only ask
 * ICRControllerCenter to open or close a device. The controller reports back through onRoomUIEvent
 * with an EngineState, which this fragment stores and uses to swap icons. The next click then
 * reads that stored state to decide the direction of the toggle. Camera and microphone are opened
 * only after a runtime permission request succeeds. loadData subscribes to room events and to the
 * TRTC volume listener, and onDestroyView undoes both.
 */
package com.elrelio.logic.module.roomkit.page

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.airbnb.lottie.LottieAnimationView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.roomkit.ICRControllerCenter
import com.elrelio.logic.module.roomkit.common.EngineState
import com.elrelio.logic.module.roomkit.engine.ICRRoomUIEventResponder
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

/**
 * Serves as the presenter's view and as the subscriber that receives device state changes from
 * ICRControllerCenter.
 */
class InteractClassRoomDebugFragment : BaseMvpFragment<InteractClassRoomPresenter>(),
    InteractClassRoomView, ICRRoomUIEventResponder {
    /**
     * 用户是否主动返回
     */
    private var userInitiativeBack = false

    //当前房间状态
    var engineState: EngineState = EngineState()

    /**
     * The back callback is tied to this fragment's lifecycle, so it intercepts back presses only
     * while the fragment is active. It replaces the default back handling entirely.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Must be set before finish, because finishing leads to onDestroyView, which
                    // reads the flag.
                    userInitiativeBack = true
                    activity?.finish()
                }
            })
    }

    override fun providePresenter(): InteractClassRoomPresenter {
        return InteractClassRoomPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_interact_class_room_debug
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun initView() {
        // The back icon behaves like the system back press, so both paths mark the exit as user
        // initiated.
        requireView().findViewById<ImageView>(R.id.iv_back).click {
            userInitiativeBack = true
            activity?.finish()
        }

        // If the host is not InteractClassRoomActivity, the safe cast yields null and the click
        // does nothing.
        requireView().findViewById<TextView>(R.id.btn_enter_icr).click {
            (activity as? InteractClassRoomActivity)?.apply {
                enterInteractClassRoomFragment()
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_control_camera).click {
            // The direction is taken from the last state the controller pushed, so until the first
            // event it comes from the defaults of EngineState(). Closing is direct, while opening
            // goes through the permission request.
            if (engineState.isOpenCamera) {
                ICRControllerCenter.closeLocalCamera()
            } else {
                openLocalCamera()
            }
        }

        // Beauty needs no runtime permission, so both directions call the controller directly.
        requireView().findViewById<RelativeLayout>(R.id.rl_control_beauty).click {
            if (engineState.isOpenBeauty) {
                ICRControllerCenter.closeBeauty()
            } else {
                ICRControllerCenter.openBeauty()
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_control_microphone).click {
            if (engineState.isOpenMicrophone) {
                ICRControllerCenter.closeLocalMicrophone()
            } else {
                openLocalMicrophone()
            }
        }

        // Fixes the animation range to 0..1, the range the volume listener writes into.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_audio).apply {
            setMinAndMaxProgress(0f, 1f)
        }
    }

    /**
     * Camera and microphone are requested automatically only on the first visibility, not on later
     * returns to this screen.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        if (isFirstVisible) {
            openLocalCamera()
            openLocalMicrophone()
        }
    }

    /**
     * 打开摄像头
     */
    private fun openLocalCamera() {
        // If the fragment is detached and activity is null, no request is made and nothing
        // changes.
        activity?.apply {
            //所需的全部权限
            val permissionArray = arrayOf(
                PermissionLists.getCameraPermission()
            )
            //如果用户拒绝了某些权限 则弹出对话框展示拒绝申请的原因
            val deniedTitle = getString(R.string.permissions_camera_title)
            val deniedContent = getString(R.string.permissions_camera_content)
            //申请权限
            val xxPermissions = XXPermissions.with(this)
            // Each entry of the array is added to the same request, so all of them are asked for
            // in one dialog flow.
            permissionArray.forEach { xxPermissions.permission(it) }
            xxPermissions
                .interceptor(
                    PermissionInterceptor(
                        this, deniedTitle, deniedContent
                    )
                )
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                        // A partial grant opens nothing; it is only logged.
                        if (allGranted) {
                            //拿到权限后，将本地视频渲染到videoView中
                            ICRControllerCenter.setLocalVideoView(requireView().findViewById(R.id.video_view))
                            ICRControllerCenter.openLocalCamera()
                            // If beauty was on in the last reported state, it is reapplied to the
                            // newly opened camera.
                            if (engineState.isOpenBeauty) {
                                ICRControllerCenter.openBeauty()
                            }
                        } else {
                            logD("================部分权限被拒绝, ${permissions}")
                        }
                    }

                    override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                        if (doNotAskAgain) {
                            logD("================权限被永久拒绝, ${permissions}")
                        }
                        // On any denial, camera and beauty are both asked to close, so the
                        // controller never keeps a camera it may not use.
                        ICRControllerCenter.closeLocalCamera()
                        ICRControllerCenter.closeBeauty()
                        toastShort(R.string.com_permission_alert)
                    }
                })
        }
    }

    private fun openLocalMicrophone() {
        activity?.apply {
            val permissionArray = arrayOf(
                PermissionLists.getRecordAudioPermission()
            )
            //如果用户拒绝了某些权限 则弹出对话框展示拒绝申请的原因
            val deniedTitle = getString(R.string.permissions_record_audio_title)
            val deniedContent = getString(R.string.permissions_record_audio_content)
            //申请权限
            val xxPermissions = XXPermissions.with(this)
            permissionArray.forEach { xxPermissions.permission(it) }
            xxPermissions
                .interceptor(PermissionInterceptor(this, deniedTitle, deniedContent))
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                        if (allGranted) {
                            // The microphone flow mirrors the camera flow, without a render view
                            // or beauty step.
                            ICRControllerCenter.openLocalMicrophone()
                        } else {
                            logD("================部分权限被拒绝, ${permissions}")
                        }
                    }

                    override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                        if (doNotAskAgain) {
                            logD("================权限被永久拒绝, ${permissions}")
                        }
                        ICRControllerCenter.closeLocalMicrophone()
                        toastShort(R.string.com_permission_alert)
                    }
                })
        }
    }

    override fun loadData() {
        ICRControllerCenter.subscribeRoomUIEvent(this)
        // The listener is held in a field, so the same instance can be removed in onDestroyView.
        ICRControllerCenter.fetchTRTCCloud()?.addListener(onUserVoiceVolume)
    }

    /**
     * Turns TRTC volume evaluation on or off with default parameters. When it is turned off,
     * progress 1 is shown, which the inverted mapping below gives for volume 0.
     */
    private fun enableAudioVolume(isOpen: Boolean) {
        ICRControllerCenter.fetchTRTCCloud()?.apply {
            enableAudioVolumeEvaluation(isOpen, TRTCCloudDef.TRTCAudioVolumeEvaluateParams())
        }
        if (!isOpen) {
            requireView().findViewById<LottieAnimationView>(R.id.lottie_audio).progress = 1f
        }
    }

    private val onUserVoiceVolume = object : TRTCCloudListener() {
        override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
            userVolumes?.forEach {
                // TRTC volumes run 0..100 and are inverted into progress. For example, volume 30
                // gives 1 - 0.3 = 0.7, and volume 0 gives 1. Every entry writes the same view, so
                // the last user in the list decides what is shown.
                requireView().findViewById<LottieAnimationView>(R.id.lottie_audio).progress = 1 - it.volume/100f
            }
        }
    }

    override fun onDestroyView() {
        // Clears the child views from the video container before the view hierarchy goes away.
        requireView().findViewById<TUIVideoView>(R.id.video_view).removeAllViews()
        ICRControllerCenter.unSubscribeRoomUIEvent(this)
        ICRControllerCenter.fetchTRTCCloud()?.removeListener(onUserVoiceVolume)
        // The controller is destroyed only when the user backed out. Moving to the classroom
        // screen keeps the engine and its open devices alive.
        if (userInitiativeBack) {
            ICRControllerCenter.destroyInstance()
        }
        super.onDestroyView()
    }

    override fun onRoomUIEvent(uiEvent: String, engineState: EngineState) {
        // The state is stored before the switch, so click handlers see the newest values even for
        // events that match no branch.
        this.engineState = engineState
        when (uiEvent) {
            "local_camera_open_or_close" -> {
                requireView().findViewById<ImageView>(R.id.iv_control_camera).apply {
                    onUIChange(
                        this, engineState.isOpenCamera,
                        R.drawable.icon_icr_control_camera_open,
                        R.drawable.icon_icr_control_camera_close
                    )
                }
            }
            "local_Microphone_open_or_close" -> {
                requireView().findViewById<ImageView>(R.id.iv_control_microphone).apply {
                    onUIChange(
                        this, engineState.isOpenMicrophone,
                        R.drawable.icon_icr_control_microphone_open,
                        R.drawable.icon_icr_control_microphone_close
                    )
                }
                // Volume evaluation follows the microphone, so the animation runs only while the
                // microphone is open.
                enableAudioVolume(engineState.isOpenMicrophone)
            }
            "local_beauty_open_or_close" -> {
                requireView().findViewById<ImageView>(R.id.iv_control_beauty).apply {
                    onUIChange(
                        this, engineState.isOpenBeauty,
                        R.drawable.icon_icr_control_beauty_open,
                        R.drawable.icon_icr_control_beauty_close
                    )
                }
            }
        }
    }

    /**
     * Shows the open drawable when isOpen is true, and the closed one otherwise.
     */
    private fun onUIChange(view: ImageView, isOpen: Boolean, resOpen: Int, resClose: Int) {
        if (isOpen) {
            view.setImageResource(resOpen)
        }
        if (!isOpen) {
            view.setImageResource(resClose)
        }
    }

}
