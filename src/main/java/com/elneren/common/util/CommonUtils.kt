/*
 * Gathers stateless helpers for the app: vibration patterns, phone-number trimming and masking,
 * RSA and AES string encryption, asset and date helpers, mapping of numeric codes to localized
 * strings or resources, and launching of links and other apps. The object keeps no fields of its
 * own. Device-id values persist through SPUtils, and the device-id getters only read back what
 * saveDeviceId and saveDeviceIdType stored. encryptStr is reused by saveDeviceId, and aesEncrypt
 * is reached only through browserSign. Methods that read resources or start activities take a
 * Context, while isAppForeground and startUpWeChat use the application held by Utils.
 */
package com.elneren.common.util

import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.Base64
import com.elneren.common.R
import com.elneren.common.Utils
import com.elneren.common.channel.ChannelUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Field
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object CommonUtils {

    /**
     * Android vibration patterns alternate off and on durations, starting with a delay, and -1
     * means play once; here that gives three 30 ms pulses separated by 30 ms gaps.
     */
    fun vibratorAlert(context: Context) {
        (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
            .vibrate(longArrayOf(30, 30, 30, 30, 30, 30, 30), -1)
    }

    /**
     * Same pattern rules as vibratorAlert: a 50 ms delay, then two 30 ms pulses with 50 ms gaps.
     */
    fun vibratorShort(context: Context) {
        (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
            .vibrate(longArrayOf(50, 30, 50, 30, 50), -1)
    }

    /**
     * Strips the "+86" prefix only when the whole string is longer than 11 characters, e.g.
     * "+8613812345678" (14 chars) becomes "13812345678"; anything else is returned unchanged.
     */
    fun formatPhoneRegion(phone: String): String {
        var striped = phone
        if (phone.startsWith("+86") && phone.length > 11) {
            striped = phone.substring(3, phone.length)
        }
        return striped
    }

    /**
     * Masks characters 3 to 6 with four asterisks, e.g. "13812345678" becomes "138****5678". A
     * "+86" number longer than 11 characters is stripped first. Strings shorter than 11 characters
     * come back untouched.
     */
    fun formatPhoneNum(phone: String): String {
        var formatPhone = phone
        if (phone.startsWith("+86") && phone.length > 11) {
            val stringBuffer = phone.substring(3, phone.length)
            formatPhone = stringBuffer.replaceRange(3, 7, "****")
        } else if (phone.length >= 11) {
            formatPhone = phone.replaceRange(3, 7, "****")
        }
        return formatPhone
    }

    /**
     * RSA-encrypts the UTF-8 bytes of the input with a built-in X.509 public key and returns the
     * ciphertext as Base64 text. PKCS#1 padding limits input to the key's byte length minus 11,
     * and doFinal throws on longer input.
     */
    fun encryptStr(phone: String): String {
        val keyBytes =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDOhPaI4z3ZzspX85Odskn2OMrPVe34q6TBTz5voV3inW36vWcWdJU85/pt/ujyTWDMuzW+65yo2J5wnugm4yPsYmZvNxs2C+13XUV3NMN4rUi2nka5FkWUv5oGTDk8ZVVUQIlcIVTuh+gE4F85BEpaf7LrP9Z2B9ejLp//EyUiLQIDAQAB".toByteArray()
        // The key literal is Base64 text, so it must be decoded to DER bytes before
        // X509EncodedKeySpec can parse it.
        val keyBytesDecode = EncodeUtils.base64Decode(keyBytes)
        //生成公钥
        val keySpec = X509EncodedKeySpec(keyBytesDecode)
        val keyFactory = KeyFactory.getInstance("RSA")
        val publicKey = keyFactory.generatePublic(keySpec)
        //数据加密
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        val result = cipher.doFinal(phone.toByteArray())
        return EncodeUtils.base64Encode(result).toString(Charsets.UTF_8)
    }

    /**
     * Joins the asset's lines with no separators, because readLine drops line terminators. On an
     * IOException the trace is printed and whatever was read so far, possibly nothing, is
     * returned.
     */
    fun loadStringFromAssets(fileName: String, context: Context): String {
        val result = StringBuilder()
        try {
            val manager: AssetManager = context.assets
            BufferedReader(InputStreamReader(manager.open(fileName))).use { bf ->
                var line: String? = bf.readLine()
                while (line != null) {
                    result.append(line)
                    line = bf.readLine()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result.toString()
    }

    /**
     * Opens the URL with ACTION_VIEW. Every exception, including a missing handler or a bad URI,
     * is swallowed, so the caller cannot tell whether anything opened.
     */
    fun browWeb(context: Context, url: String) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * Re-formats a date string from one pattern to another. A ParseException from an unparseable
     * input is not caught and reaches the caller. The null branch covers parse returning null.
     */
    fun formatDate(originDate: String, originFormat: String, format: String): String? {
        val originFormatter = SimpleDateFormat(originFormat)
        val formatter = SimpleDateFormat(format)
        val originDate = originFormatter.parse(originDate)
        return originDate?.let {
            formatter.format(it)
        }
    }

    /**
     * Maps the string codes "1" to "4" to subject names. A null context or any other code yields
     * an empty string.
     */
    fun parseSubjectId(context: Context?, subjectId: String): String {
        val subjectDesc = ""
        if (context == null) {
            return subjectDesc
        }
        val subjectDescStr = when (subjectId) {
            "1" -> context.getString(R.string.com_subject_logic)
            "2" -> context.getString(R.string.com_subject_math)
            "3" -> context.getString(R.string.com_subject_english)
            "4" -> context.getString(R.string.com_subject_write)
            else -> ""
        }
        return subjectDescStr
    }

    /**
     * Integer overload of the same mapping; a null subjectId falls to the else branch and gives
     * "".
     */
    fun parseSubjectId(context: Context?, subjectId: Int?): String {
        val subjectDesc = ""
        if (context == null) {
            return subjectDesc
        }
        val subjectDescStr = when (subjectId) {
            1 -> context.getString(R.string.com_subject_logic)
            2 -> context.getString(R.string.com_subject_math)
            3 -> context.getString(R.string.com_subject_english)
            4 -> context.getString(R.string.com_subject_write)
            else -> ""
        }
        return subjectDescStr
    }

    /**
     * Maps question-type codes 1 to 9 to localized labels; null or an unknown code gives "".
     */
    fun parseQuesType(context: Context, quesType: Int?): String {
        var quesTypeStr = ""
        quesTypeStr = when (quesType) {
            1 -> {
                context.getString(R.string.com_single_choice_ques)
            }
            2 -> {
                context.getString(R.string.com_cloze_ques)
            }
            3 -> {
                context.getString(R.string.com_read_a_ques)
            }
            4 -> {
                context.getString(R.string.com_read_b_ques)
            }
            5 -> {
                context.getString(R.string.com_translate_ques)
            }
            6 -> {
                context.getString(R.string.com_write_a_ques)
            }
            7 -> {
                context.getString(R.string.com_write_b_ques)
            }
            8 -> {
                context.getString(R.string.com_prove_ques)
            }
            9 -> {
                context.getString(R.string.com_prove_logic_ques)
            }
            else -> ""
        }
        return quesTypeStr
    }

    /**
     * Builds a signature by AES-encrypting the content and then turning standard Base64 into the
     * URL-safe alphabet: '+' becomes '-', '/' becomes '_' and '=' padding is removed.
     */
    fun browserSign(content: String, key: String): String {
        logD("encrypt content: $content")
        val str = aesEncrypt(content, key)
        return str.replace("+", "-").replace("/", "_").replace("=", "")
    }

    /**
     * Cipher.getInstance("AES") uses the provider's default mode and padding. The key is the raw
     * UTF-8 bytes of the string, so it must be 16, 24 or 32 bytes long or init throws
     * InvalidKeyException.
     */
    private fun aesEncrypt(content: String, key: String): String {
        val cipher = Cipher.getInstance("AES")
        val keyStr: ByteArray = key.toByteArray(Charsets.UTF_8)
        val secretKeySpec = SecretKeySpec(keyStr, "AES")
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)
        val encrypt: ByteArray = cipher.doFinal(content.toByteArray(Charsets.UTF_8))
        // NO_WRAP keeps the Base64 output on one line, so browserSign's character swaps act on a
        // single unbroken string.
        val encryptStr = Base64.encode(encrypt, Base64.NO_WRAP)
        return encryptStr.toString(Charsets.UTF_8)
    }

    /**
     * Looks for a declared field of any visibility, walking up the superclass chain one level per
     * recursive call. If the field is missing everywhere, the exception from the topmost class,
     * the one whose superclass is null, propagates.
     */
    @Throws(NoSuchFieldException::class)
    fun getField(clazz: Class<*>, fieldName: String): Field {
        return try {
            clazz.getDeclaredField(fieldName)
        } catch (e: NoSuchFieldException) {
            if (clazz.superclass != null) {
                return getField(clazz.superclass, fieldName)
            }
            throw e
        }
    }

    /**
     * Maps download-state codes 1 to 5 to status labels; any other value gives "".
     */
    fun parseDownloadState(context: Context, downloadState: Int): String {
        return when (downloadState) {
            1 -> context.getString(R.string.com_downloading)
            2 -> context.getString(R.string.com_download_waiting)
            3 -> context.getString(R.string.com_download_pause)
            4 -> context.getString(R.string.com_download_downloaded)
            5 -> context.getString(R.string.com_download_err)
            else -> ""
        }
    }

    /**
     * Returns a color resource id rather than a resolved color: 0 and 1 get their own colors, and
     * every other state falls back to the light gray label color.
     */
    fun parseLiveStateColor(state: Int): Int {
        return when (state) {
            0 -> {
                R.color.colorLiveStatePlaning
            }
            1 -> {
                R.color.colorLiveStateLiving
            }
            else -> {
                R.color.colorLabelGrayLight
            }
        }
    }

    /**
     * Converts only 0 to 10 into single Chinese numerals; 11 or a negative number finds no key and
     * returns "".
     */
    fun Arab2Chinese(arab: Int): String {
        val numerical = mapOf<Int, String>(
            0 to "零",
            1 to "一",
            2 to "二",
            3 to "三",
            4 to "四",
            5 to "五",
            6 to "六",
            7 to "七",
            8 to "八",
            9 to "九",
            10 to "十"
        )
        return numerical[arab] ?: ""
    }

    fun isQQInstalled(): Boolean {
        return isAppInstalled("com.tencent.mobileqq")
    }

    /**
     * Reports true only if this app's own process is listed at IMPORTANCE_FOREGROUND. A null or
     * empty process list means false.
     */
    fun isAppForeground(): Boolean {
        val am = Utils.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = am.runningAppProcesses ?: return false
        if (processes.size == 0) return false
        for (info in processes) {
            if (info.processName == Utils.app.packageName
                && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            ) {
                return true
            }
        }
        return false
    }

    /**
     * After 1500 ms, launches a fixed launcher component in a new task, using the calling thread's
     * Looper or the main Looper when the caller has none. Only ActivityNotFoundException is
     * caught.
     */
    fun startUpWeChat() {
        Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.component = cmp
                Utils.app.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }, 1500)
    }

    /**
     * Splits seconds into parts, e.g. 3725 gives 3725/3600 = 1 hour, 125/60 = 2 minutes and
     * 3725%60 = 5 seconds. Each number is set at textSize20 and each unit label at textSizeSmall.
     */
    fun formatExamTime(context: Context, second: Int): CharSequence {
        val hour = second / 3600
        val min = (second % 3600) / 60
        val seconds = second % 60
        return if (hour > 0) {
            SpanUtils().append(hour.toString())
                .setFontSize(context.resources.getDimension(R.dimen.textSize20).toInt())
                .append(context.getString(R.string.com_hour_single))
                .setFontSize(context.resources.getDimension(R.dimen.textSizeSmall).toInt())
                .append(min.toString())
                .setFontSize(context.resources.getDimension(R.dimen.textSize20).toInt())
                .append(context.getString(R.string.com_min_single))
                .setFontSize(context.resources.getDimension(R.dimen.textSizeSmall).toInt())
                .append(seconds.toString())
                .setFontSize(context.resources.getDimension(R.dimen.textSize20).toInt())
                .append(context.getString(R.string.com_second_single))
                .setFontSize(context.resources.getDimension(R.dimen.textSizeSmall).toInt())
                .create()
        } else if (min > 0) {
            // With no whole hour but at least one minute, the hour part is left out.
            return SpanUtils().append(min.toString())
                .setFontSize(context.resources.getDimension(R.dimen.textSize20).toInt())
                .append(context.getString(R.string.com_min_single))
                .setFontSize(context.resources.getDimension(R.dimen.textSizeSmall).toInt())
                .append(seconds.toString())
                .setFontSize(context.resources.getDimension(R.dimen.textSize20).toInt())
                .append(context.getString(R.string.com_second_single))
                .setFontSize(context.resources.getDimension(R.dimen.textSizeSmall).toInt())
                .create()
        } else {
            // Under 60 seconds, only seconds are shown, so 0 shows as zero seconds.
            SpanUtils().append(seconds.toString())
                .setFontSize(context.resources.getDimension(R.dimen.textSize20).toInt())
                .append(context.getString(R.string.com_second_single))
                .setFontSize(context.resources.getDimension(R.dimen.textSizeSmall).toInt())
                .create()
        }
    }

    /**
     * 用户协议
     * @return String
     */
    fun userProtral(): String {
        // The current time in milliseconds goes into the query, so each call yields a distinct
        // URL.
        return "https://agreement.example/app/user_policy.html?shareEnable=false&version=${System.currentTimeMillis()}"
    }

    /**
     * 隐私协议
     * @return String
     */
    fun privacyAgreement(): String {
        // Either of the two ChannelUtils channel checks selects the alternate policy page. Every
        // other channel gets the default page.
        return if (ChannelUtils.isTouTiao() || ChannelUtils.isDouYin()) {
            "https://agreement.example/app/privacy_policy_with_sdk.html?shareEnable=false&version=${System.currentTimeMillis()}"
        } else {
            "https://agreement.example/app/privacy_policy.html?shareEnable=false&version=${System.currentTimeMillis()}"
        }

    }

    /**
     * 常见问答
     */
    fun commonHelpQues(): String {
        // Appends the current millisecond time as the query, making each request URL unique.
        return "https://file.example/temp/20210512095338634.json?${System.currentTimeMillis()}"
    }

    /**
     * 获取ContentProvider的authorities属性的值
     */
    fun fileProviderAuthority(context: Context): String {
        return context.packageName + ".fileprovider"
    }

    /**
     * Extension form of fileProviderAuthority(context); both give the package name plus
     * ".fileprovider".
     */
    val Context.fileProviderAuthority: String
        get() = packageName + ".fileprovider"

    /**
     * 课程卡片倒计时文案
     */
    fun formatCourseCardCountDown(doc: String, countDown: Long): String {
        // Every "{}" placeholder is replaced by the friendly time span. Without a placeholder, the
        // span is appended to the end of the text.
        return if (doc.contains("{}")) {
            doc.replace("{}", TimeUtils.friendlyTimeSpan2(countDown))
        } else {
            "${doc}${TimeUtils.friendlyTimeSpan2(countDown)}"
        }
    }

    //保存设备id及其加密后的值
    fun saveDeviceId(deviceId: String) {
        // Stores the RSA-encrypted "mba_" plus id under one key and the raw id under another.
        // encryptDeviceId and deviceId read them back.
        SPUtils.getInstance().put("mbaDeviceId", encryptStr("mba_$deviceId"))
        SPUtils.getInstance().put("deviceId", deviceId)
    }

    fun saveDeviceIdType(type: Int) {
        SPUtils.getInstance().put("deviceIdType", type)
    }

    fun encryptDeviceId(): String? {
        return SPUtils.getInstance().getString("mbaDeviceId")
    }

    fun mbaDeviceId(): String {
        // Built from the raw stored id rather than the encrypted value. If deviceId() returns
        // null, string templating produces "mba_null".
        return "mba_${deviceId()}"
    }

    fun deviceId(): String? {
        return SPUtils.getInstance().getString("deviceId")
    }

    fun deviceIdType(): Int {
        // Returns -1 when saveDeviceIdType has never stored a type.
        return SPUtils.getInstance().getInt("deviceIdType", -1)
    }

    /**
     * Packs quesBankId into bits 20 and up, ORed with subject, then forces the result negative.
     * For example, subject 2 and bank 5 give 5 shl 20 = 5242880, then 5242882, then -5242882. A
     * result already zero or negative is kept as is.
     */
    fun knowExamPaperId(subject: Int, quesBankId: Int): Int {
        var id = subject or (quesBankId shl 20)
        if (id > 0) id = -id
        return id
    }

    /**
     * Uses exactly the same packing as knowExamPaperId, so equal arguments give equal ids from
     * both methods.
     */
    fun knowSpecialPaperId(subject: Int, quesBankId: Int): Int {
        var id = subject or (quesBankId shl 20)
        if (id > 0) id = -id
        return id
    }
}
