/*
 * Registers the device with whichever vendor push SDK matches the ROM and hands the resulting
 * token to the Tencent IM offline push manager. requestToken picks one branch. Only the HMS and
 * vivo branches obtain a token here; they store it in thirdPushToken and call setPushTokenToTIM.
 * The MiPush, Meizu and Heytap branches only register. setPushTokenToTIM sends the token only when
 * three things hold: the token is non-empty, setIsLogin(true) has been called, and the IM instance
 * type maps to a business ID. So whichever of token arrival and login comes last must call
 * setPushTokenToTIM for the binding to happen.
 */
package com.elrelio.logic.sys.im

import android.text.TextUtils
import com.heytap.msp.push.HeytapPushManager
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.huawei.hms.push.HmsMessaging
import com.elneren.common.Utils
import com.elneren.common.util.RomUtils
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.push.OppoPushCallback
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printInfoLog
import com.meizu.cloud.pushsdk.PushManager
import com.tencent.imsdk.common.SystemUtil
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient

/**
 * 第三方推送sdk token
 */
object ThirdPushTokenMgr {

    /**
     * Written from the HMS worker thread or the vivo callback, and read by setPushTokenToTIM.
     */
    var thirdPushToken: String? = null
    private var mIsLogin = false

    /**
     * 初始化对应sdk
     **/
    fun requestToken() {
        val application = Utils.getApp().applicationContext
        // Runs for every ROM, before the isSupportPush check below; the Heytap branch calls init
        // again with false before registering.
        HeytapPushManager.init(application, true)
        // The checks run in order, so only the first matching branch registers; a device that
        // matches none gets no token.
        if (RomUtils.isHuawei()) {
            val huaweiApi = HmsMessaging.getInstance(application)
            huaweiApi.turnOnPush().addOnCompleteListener {
                if (it.isSuccessful) {
                    printInfoLog("huawei turnOnPush Complete")
                } else {
                    printInfoLog("huawei turnOnPush failed: ret=${it.exception.message}")
                }
            }
            // getToken runs on a separate thread, so thirdPushToken is set and setPushTokenToTIM
            // is called off the calling thread; only ApiException is caught.
            object : Thread() {
                override fun run() {
                    try {
                        val appId = AGConnectServicesConfig.fromContext(application).getString("client/app_id")
                        val token = HmsInstanceId.getInstance(application).getToken(appId, "HCM")
                        printInfoLog("huawei get token:$token $appId")
                        // An empty token leaves any earlier thirdPushToken in place and binds
                        // nothing.
                        if (!TextUtils.isEmpty(token)) {
                            thirdPushToken = token
                            setPushTokenToTIM()
                        }
                    } catch (e: ApiException) {
                        printErrorLog("huawei get token failed", e.message)
                    }
                }
            }.start()

        } else if (RomUtils.isXiaomi()) {
            printInfoLog("regist xiaomi push")
            MiPushClient.registerPush(application, MbaBuildConfig.xiaomiPushAppId(), MbaBuildConfig.xiaomiPushAppKey())
        } else if (RomUtils.isMeizu()) {
            printInfoLog("regist meizu push")
            PushManager.register(application, MbaBuildConfig.meizuAppId(), MbaBuildConfig.meizuAppKey())
        } else if (HeytapPushManager.isSupportPush()) {
            printInfoLog("regist oppo push")
            val oppoPushCallback = OppoPushCallback()
            HeytapPushManager.init(application, false)
            HeytapPushManager.register(application, MbaBuildConfig.oppoAppKey(), MbaBuildConfig.oppoSecret(), oppoPushCallback)
        } else if (RomUtils.isVivo()) {
            printInfoLog("regist vivo push")
            PushClient.getInstance(application).initialize()
            PushClient.getInstance(application).turnOnPush { state ->
                printInfoLog("vivo push turn on state:$state")
                // Only state 0 reads regId and binds it; any other state is only logged.
                if (state == 0) {
                    val regId = PushClient.getInstance(application).regId
                    printInfoLog("regist vivo push")
                    thirdPushToken = regId
                    setPushTokenToTIM()
                }
            }
        }

    }

    /**
     * Only records the flag and does not resend, so a token that arrived before login is bound
     * only when setPushTokenToTIM is called again afterwards.
     */
    fun setIsLogin(isLogin: Boolean) {
        mIsLogin = isLogin
    }

    /**
     * 按IM实例类型返回对应的推送BusinessID
     */
    private fun getbusinessID(): Long? {
        // Maps the IM instance type to a fixed business ID; any type not listed yields null, and
        // setPushTokenToTIM then does nothing.
        return when (SystemUtil.getInstanceType()) {
            2000 -> {
                4194L
            }
            2001 -> {
                5665L
            }
            2003 -> {
                7923L
            }
            2004 -> {
                7926L
            }
            2005 -> {
                7956L
            }
            else -> null
        }
    }

    /**
     *
     * 将token绑定到IM
     */
    fun setPushTokenToTIM() {
        // Copied into a local so the empty check and the config use the same value even if another
        // thread replaces thirdPushToken in between.
        val token = thirdPushToken
        if (TextUtils.isEmpty(token)) {
            printInfoLog("setPushTokenToTIM third token is empty")
            return
        }
        if (!mIsLogin) {
            printInfoLog("setPushTokenToTIM not login, ignore")
            return
        }

        val businessID = getbusinessID()
        if (businessID != null) {
            val config = V2TIMOfflinePushConfig(businessID, token)
            // The outcome is only logged; a failure is not retried.
            V2TIMManager.getOfflinePushManager().setOfflinePushConfig(config, object : V2TIMCallback {
                override fun onSuccess() {
                    printInfoLog("setPushTokenToTIM onSuccess")
                }

                override fun onError(code: Int, desc: String?) {
                    printInfoLog("setPushTokenToTIM onError $desc")
                }

            })
        }
    }


}
