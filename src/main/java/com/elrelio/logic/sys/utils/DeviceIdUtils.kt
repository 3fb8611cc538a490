/*
 * Resolves a device identifier by trying several sources in a fixed priority, and reports which
 * source won as a type code from 1 to 4. The callback variants also ask the Umeng SDK for an OAID
 * and finish inside its listener. The synchronous variants skip the OAID step entirely. Every path
 * that runs out of sources generates a random UUID, passes it through CommonUtils.encryptStr and
 * saves it in the device_id preferences file, so later calls can reuse it.
 */
package com.elrelio.logic.sys.utils

import android.os.Build
import android.provider.Settings
import com.elneren.common.Utils
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.getIMEI
import com.elneren.common.util.logD
import com.umeng.commonsdk.UMConfigure
import java.util.UUID

// 设备码工具类

object DeviceIdUtils {

    /**
     * 设备型号
     */
    val model: String @JvmName("modelOf") get() = android.os.Build.MODEL

    /**
     * One preferences file holds both the saved fallback id and the OAID under separate keys, and
     * getSPId/setSPId and getOAId/setOAId all open it by this name.
     */
    private const val SP_NAME = "device_id"
    private const val SP_KEY_DEVICE_ID = "device_id"
    private const val SP_KEY_OAID = "oaid"

    /**
     * These are the values handed to callbacks as identifyType. Stored ids and freshly generated
     * ones both report DEVICE_CODE_TYPE_UUID, so a caller cannot tell them apart.
     */
    private const val DEVICE_CODE_TYPE_IMEI = 1
    private const val DEVICE_CODE_TYPE_OAID = 2
    private const val DEVICE_CODE_TYPE_ANDROID_ID = 3
    private const val DEVICE_CODE_TYPE_UUID = 4

    /**
     * The order is IMEI, then OAID, then getBackupDeviceId (Android id, stored id, new UUID), and
     * every path invokes the callback exactly once.
     */
    fun deviceIdWithPermission(
        callback: (deviceId: String, identifyType: Int) -> Unit
        //identifyType ：1:IMEI 2:OAID
    ) {
        val imei = getIMEI()
        if (!imei.isNullOrEmpty()) {
            logD("get backup IMEI  id  $imei")
            callback.invoke(imei, DEVICE_CODE_TYPE_IMEI)
            return
        }

        logD("start get oaid")

        // When IMEI is empty, the result comes from inside the getOaid listener, so the callback
        // fires from there rather than directly in this method.
        UMConfigure.getOaid(Utils.getApp()) { oaid ->
            logD("oaid  with permission  ========   $oaid")
            if (isInvalidOAID(oaid)) {
                getBackupDeviceId(callback)
            } else {
                callback.invoke(oaid, DEVICE_CODE_TYPE_OAID)
            }
        }
    }

    /**
     * Here the Android id outranks the stored id, unlike notPermissionDeviceId, which checks
     * storage first.
     */
    private fun getBackupDeviceId(callback: (deviceId: String, identifyType: Int) -> Unit) {

        val id =
            Settings.System.getString(Utils.getApp().contentResolver, "android_id")
        if (!id.isNullOrEmpty()) {
            logD("get backup Android  id  $id")
            callback.invoke(id, DEVICE_CODE_TYPE_ANDROID_ID)
            return
        }
        getSPId()?.let {
            if (!it.isNullOrEmpty()) {
                logD("get backup SP  id  $it")
                callback.invoke(it, DEVICE_CODE_TYPE_UUID)
                return
            }
        }

        // This is reached only when no earlier source gave a non-empty id. Saving the result makes
        // the next call return at the stored-id check instead of generating a different id.
        val UUID = UUID.randomUUID() //生成一个UUID，也可以手动生成
        val deviceId = CommonUtils.encryptStr(UUID.toString()) //对UUID进行一次加密，得到Android唯一标识

        setSPId(deviceId)

        logD("generate backup device  id  $deviceId")
        callback.invoke(deviceId, DEVICE_CODE_TYPE_UUID)
    }

    ///无权限获取deviceId
    fun deviceIdWithNoPermission(
        callback: (deviceId: String, identifyType: Int) -> Unit
        //identifyType ：1:IMEI 2:OAID
    ) {

        // Storage is checked first, so once a generated id has been saved, this method never
        // queries OAID again.
        getSPId()?.let {
            if (!it.isNullOrEmpty()) {
                logD("get SP  id  $it")
                callback.invoke(it, DEVICE_CODE_TYPE_UUID)
                return
            }
        }

        UMConfigure.getOaid(Utils.getApp()) { oaid ->
            logD("oaid  with no permission  ========   $oaid")

            if (isInvalidOAID(oaid)) {
                getBackupDeviceIdWithoutPermission(callback)
            } else {
                callback.invoke(oaid, DEVICE_CODE_TYPE_OAID)
            }
        }
    }

    /**
     * This skips the stored-id check because deviceIdWithNoPermission already found storage empty
     * before calling here.
     */
    private fun getBackupDeviceIdWithoutPermission(callback: (deviceId: String, identifyType: Int) -> Unit) {

        logD("get backup device id ")

        val id =
            Settings.System.getString(Utils.getApp().contentResolver, "android_id")
        if (!id.isNullOrEmpty()) {
            logD("get backup Android  id  $id")
            callback.invoke(id, DEVICE_CODE_TYPE_ANDROID_ID)
            return
        }

        val UUID = UUID.randomUUID() //生成一个UUID，也可以手动生成
        val deviceId = CommonUtils.encryptStr(UUID.toString()) //对UUID进行一次加密，得到Android唯一标识

        setSPId(deviceId)

        logD("generate backup device  id  $deviceId")
        callback.invoke(deviceId, DEVICE_CODE_TYPE_UUID)
    }

    /**
     * Null, empty, or exactly the constant below all count as invalid and send callers down the
     * backup chain.
     */
    private fun isInvalidOAID(oaid: String?): Boolean {
        return oaid.isNullOrEmpty() || oaid == "00000000-0000-0000-0000-000000000000"
    }

    /**
     * This is the synchronous form of the permission path without the OAID step: IMEI, Android id,
     * stored id, and only then a newly generated and saved id.
     */
    fun hasPermissionDeviceId(): String {

        val imei = getIMEI()
        if (!imei.isNullOrEmpty()) {
            return imei
        }

        val id =
            Settings.System.getString(Utils.getApp().contentResolver, "android_id")
        if (!id.isNullOrEmpty()) {
            return id
        }

        getSPId()?.let {
            if (!it.isNullOrEmpty()) {
                return it
            }
        }

        val UUID = UUID.randomUUID() //生成一个UUID，也可以手动生成
        val deviceId = CommonUtils.encryptStr(UUID.toString()) //对UUID进行一次加密，得到Android唯一标识

        setSPId(deviceId)

        return deviceId
    }

    /**
     * The stored id wins here. An Android id found at this step is returned but not saved, so
     * storage stays empty until the UUID branch runs.
     */
    fun notPermissionDeviceId(): String {
        getSPId()?.let {
            if (!it.isNullOrEmpty()) {
                return it
            }
        }

        val id =
            Settings.System.getString(Utils.getApp().contentResolver, "android_id")
        if (!id.isNullOrEmpty()) {
            return id
        }

        val UUID = UUID.randomUUID() //生成一个UUID，也可以手动生成
        val deviceId = CommonUtils.encryptStr(UUID.toString()) //对UUID进行一次加密，得到Android唯一标识

        setSPId(deviceId)

        return deviceId

    }

    private fun getSPId(): String? {
        return SPUtils.getInstance(SP_NAME).getString(SP_KEY_DEVICE_ID)
    }

    private fun setSPId(id: String?) {
        SPUtils.getInstance(SP_NAME).put(SP_KEY_DEVICE_ID, id)
    }

    /**
     * The OAID is kept under its own key, so it never overwrites the saved fallback device id.
     */
    fun getOAId(): String? {
        return SPUtils.getInstance(SP_NAME).getString(SP_KEY_OAID)
    }

    fun setOAId(id: String) {
        SPUtils.getInstance(SP_NAME).put(SP_KEY_OAID, id)
    }

    fun getAndroidVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getModel(): String {
        return Build.MODEL
    }

    fun getManufacturer(): String {
        return Build.MANUFACTURER
    }

}
