/*
 * Returns the first "_digits" run in an IM peer without its underscore, or null. MsgParser turns
 * IM messages into MsgDetail rows or the content objects of the special message styles.
 */
package com.elrelio.logic.sys.im

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.elneren.common.Utils
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.tencent.imsdk.v2.V2TIMCustomElem
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMTextElem
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.yydcdut.markdown.MarkdownConfiguration
import com.yydcdut.markdown.MarkdownProcessor
import com.yydcdut.markdown.syntax.text.TextFactory
import com.yydcdut.markdown.theme.ThemeDefault
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 提取用户 id
 */
fun formatImUserId(imPeer: String): String? {
    val res = Regex("_\\d+").find(imPeer, 0)
    return res?.run {
        value.replace("_", "")
    }
}

/*
 * Message body styles:
 * 0/1 text, 2 image, 3 markdown, 4 coupon, 5 exchange code,
 * 6 mark note, 7 QR code, 8 live shopping, 9 AI answer.
 * A detail style of -1 marks an unsupported or broken message.
 */
object MsgParser {

    private val markdownProcessor: MarkdownProcessor by lazy {
        val config = MarkdownConfiguration.Builder(Utils.getApp())
            .setTheme(object : ThemeDefault() {
                override fun getBackgroundColor(): Int {
                    return ContextCompat.getColor(Utils.getApp(), R.color.colorTranslucent)
                }

                override fun getStringColor(): Int {
                    return ContextCompat.getColor(Utils.getApp(), R.color.colorWhite)
                }
            })
            .showLinkUnderline(true)
            .setAutoLinkEnable(false)
            .build()
        val markdownProcessor = MarkdownProcessor(Utils.getApp())
        markdownProcessor.factory(TextFactory.create())
        markdownProcessor.config(config)
        markdownProcessor
    }
    val gson by lazy { Gson() }

    fun formatMarkdownString(str: String?, msgStyle: MsgStyle): SpannableStringBuilder {
        return try {
            formatMarkdownStringByProcessor(str, msgStyle)
        } catch (e: Exception) {
            e.printErrorLog()
            formatString(str)
        }
    }

    private fun formatMarkdownStringByProcessor(
        str: String?,
        msgStyle: MsgStyle
    ): SpannableStringBuilder {
        val spannable = markdownProcessor.parse(str ?: "") as SpannableStringBuilder
        val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)

        // Replace the markdown link spans with router click spans in the style's link color
        val spanStr = SpannableStringBuilder(spannable)
        spanStr.getSpans(0, spanStr.length, URLSpan::class.java).forEach { spanStr.removeSpan(it) }
        for (i in spans) {
            val start = spannable.getSpanStart(i)
            val end = spannable.getSpanEnd(i)
            val urlString: String = i.url
            spanStr.setSpan(
                RouterUrlClickSpan(
                    urlString,
                    msgStyle.linkUnderLine
                ), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanStr.setSpan(
                ForegroundColorSpan(msgStyle.linkColor), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spanStr
    }

    fun formatString(str: String?): SpannableStringBuilder {
        return SpannableStringBuilder(str ?: "")
    }

    fun getUserRole(groupId: String, peer: String, callback: (Int) -> Unit) {
        ImHelper.getGroupMembersInfo(groupId, arrayListOf(peer), object :
            V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> {
            override fun onSuccess(v2TIMGroupMemberFullInfos: List<V2TIMGroupMemberFullInfo>?) {
                val role = v2TIMGroupMemberFullInfos?.firstOrNull()?.role ?: 0
                callback(role)
            }

            override fun onError(code: Int, desc: String?) {

            }
        })
    }

    suspend fun suspendUserRole(peer: String): Int = suspendCoroutine { continuation ->
        ImHelper.getUserProfile(arrayListOf(peer), object :
            V2TIMValueCallback<List<V2TIMUserFullInfo>> {
            override fun onError(code: Int, desc: String?) {
                continuation.resume(-1)
            }

            override fun onSuccess(v2TIMUserFullInfo: List<V2TIMUserFullInfo>?) {
                val role = v2TIMUserFullInfo?.firstOrNull()?.role ?: 0
                continuation.resume(role)
            }

        })
    }

    fun hasCustomElem(timMessage: V2TIMMessage): V2TIMElem? {
        // Element type 1 is text, 2 is custom
        return if (timMessage.elemType == 1) {
            val textElem = timMessage.textElem
            if (textElem.nextElem != null) textElem.nextElem else timMessage.textElem
        } else if (timMessage.elemType == 2) {
            timMessage.customElem
        } else {
            null
        }
    }

    @Deprecated("method suspendParse")
    fun parse(
        timMessage: V2TIMMessage,
        msgStyle: MsgStyle,
        onSysMsg: (SysMsg) -> Unit,
        onChartMsg: (MsgDetail) -> Unit,
        onCouponMsg: ((MsgBody.CouponContent) -> Unit),
        onExchangeCodeMsg: ((MsgBody.ExchangeCodeContent) -> Unit),
        onMarkNoteMasg: ((MsgBody.MarkNoteContent) -> Unit)? = null,
        onBoardSyncData: ((String) -> Unit)? = null
    ) {
        val elem = hasCustomElem(timMessage) ?: return
        if (elem is V2TIMTextElem) {
            ImHelper.getGroupMembersInfo(
                timMessage.groupID,
                arrayListOf(timMessage.sender),
                object : V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> {
                    override fun onSuccess(v2TIMGroupMemberFullInfos: List<V2TIMGroupMemberFullInfo>?) {

                        val role = v2TIMGroupMemberFullInfos?.firstOrNull()?.role ?: 0

                        // Group member role 200 sends chat text, 400 sends system messages
                        when (role) {
                            200 -> parseMsg(
                                timMessage,
                                elem,
                                msgStyle,
                                onChartMsg,
                                onCouponMsg,
                                onExchangeCodeMsg
                            )
                            400 -> parseSysMsg(
                                elem,
                                onSysMsg
                            )
                            else -> {
                            }
                        }
                    }

                    override fun onError(code: Int, desc: String?) {
                    }
                })
        } else if (elem is V2TIMCustomElem) {
            parseMsg(
                timMessage,
                elem,
                msgStyle,
                onChartMsg,
                onCouponMsg,
                onExchangeCodeMsg,
                onMarkNoteMasg,
                onBoardSyncData = onBoardSyncData
            )
        }
    }

    suspend fun suspendParse(timMessage: V2TIMMessage, msgStyle: MsgStyle): Any? {
        val elem = hasCustomElem(timMessage) ?: return null
        return if (elem is V2TIMTextElem) {
            if (timMessage.sender != ImConstant.SYS_ADMIN) {
                suspendParseMsg(timMessage, elem, msgStyle)
            } else {
                suspendParseSysMsg(elem)
            }
        } else if (elem is V2TIMCustomElem) {
            suspendParseMsg(timMessage, elem, msgStyle)
        } else {
            null
        }
    }

    private fun parseSysMsg(elem: V2TIMTextElem, onSysMsg: (SysMsg) -> Unit) {
        logD("TIMTextElem=$elem")
        try {
            val sysMsg = gson.fromJson(elem.text, SysMsg::class.java)
            onSysMsg(sysMsg)
        } catch (e: Exception) {
            e.printErrorLog()
        }
    }

    private suspend fun suspendParseSysMsg(elem: V2TIMTextElem): SysMsg? = withContext(Dispatchers.IO) {
        try {
            gson.fromJson(elem.text, SysMsg::class.java)
        } catch (e: Exception) {
            e.printErrorLog()
            null
        }
    }

    fun syncParseSysMsg(elem: V2TIMTextElem): SysMsg? {
        return try {
            gson.fromJson(elem.text, SysMsg::class.java)
        } catch (e: Exception) {
            e.printErrorLog()
            null
        }
    }

    suspend fun <T: V2TIMElem> suspendParseMsg(
        timMessage: V2TIMMessage,
        element: T,
        msgStyle: MsgStyle
    ): Any? = withContext(Dispatchers.IO) {
        if (element is V2TIMTextElem) {
            val msgDetail = prepareMsgDetail(timMessage, null)
            msgDetail.apply {
                style = 1
                val formatStr = formatMarkdownString(element.text, msgStyle)
                title = formatStr
                content = formatStr
                role = suspendUserRole(timMessage.sender)
            }
        } else if (element is V2TIMCustomElem) {
            val str = String(element.data)

            if ("TXWhiteBoardExt" == (element.extension?.let { String(it) })) {
                return@withContext str
            }

            try {
                val msgBody = gson.fromJson(str, MsgBody::class.java)
                // Time-limited contents are only returned for messages sent within the last 3 seconds
                when (msgBody.style) {
                    4 -> {
                        try {
                            if ((serverTime() / 1000 - 3) >= timMessage.timestamp) {
                                return@withContext null
                            }
                            return@withContext gson.fromJson(
                                msgBody.content,
                                MsgBody.CouponContent::class.java
                            )
                        } catch (e: Exception) {
                            printErrorLog("im suspendParseMsg error COUPON " + e.message)
                        }
                        null
                    }
                    5 -> {
                        try {
                            if ((serverTime() / 1000 - 3) >= timMessage.timestamp) {
                                return@withContext null
                            }
                            return@withContext gson.fromJson(
                                msgBody.content,
                                MsgBody.ExchangeCodeContent::class.java
                            )
                        } catch (e: Exception) {
                            e.printErrorLog(message = "im suspendParseMsg error EXCHANGE_CODE")
                        }
                        null
                    }
                    6 -> {
                        try {
                            logD("----- ${timMessage.timestamp} ${serverTime() / 1000}")
                            if ((serverTime() / 1000 - 3) >= timMessage.timestamp) {
                                return@withContext null
                            }
                            return@withContext gson.fromJson(
                                msgBody.content,
                                MsgBody.MarkNoteContent::class.java
                            )
                        } catch (e: Exception) {
                            e.printErrorLog(message = "im suspendParseMsg error MARK_NOTE")
                        }
                        null
                    }
                    7 -> {
                        return@withContext try {
                            val mQrCodeContent = gson.fromJson(
                                msgBody.content,
                                MsgBody.QrCodeContent::class.java
                            )
                            val msgDetail = prepareMsgDetail(timMessage, msgBody)
                            msgDetail.title = formatMarkdownString(msgBody.title, msgStyle)
                            msgDetail.msgLogId = msgBody.msgLogId
                            msgDetail.style = 7
                            msgDetail.img = mQrCodeContent.qrCodeImage
                            msgDetail.url = mQrCodeContent.qrCodeRoute
                            msgDetail
                        } catch (e: Exception) {
                            e.printErrorLog(message = "im suspendParseMsg error QR_CODE")
                            null
                        }
                    }
                    8 -> {
                        try {
                            if ((serverTime() / 1000 - 3) >= timMessage.timestamp) {
                                return@withContext null
                            }
                            return@withContext gson.fromJson(
                                msgBody.content,
                                MsgBody.LiveShoppingContent::class.java
                            )
                        } catch (e: Exception) {
                            e.printErrorLog(message = "im suspendParseMsg error LIVE_SHOPPING")
                        }
                        null
                    }
                    3 -> {
                        val msgDetail = prepareMsgDetail(timMessage, msgBody)
                        msgDetail.style = 3
                        msgDetail.msgLogId = msgBody.msgLogId
                        try {
                            val mAppContent = gson.fromJson(
                                msgBody.content,
                                MsgBody.MarkdownContent::class.java
                            )
                            msgDetail.title = formatMarkdownString(msgBody.title, msgStyle)
                            msgDetail.content =
                                formatMarkdownString(mAppContent.app, msgStyle)
                            msgDetail.url = msgBody.url ?: ""
                        } catch (e: Exception) {
                            e.printErrorLog()
                            msgDetail.title = formatString(msgBody.unsupportedStr)
                            msgDetail.content = formatString(msgBody.unsupportedStr)
                            msgDetail.style = -1
                        }
                        return@withContext msgDetail
                    }
                    2 -> {
                        val msgDetail = prepareMsgDetail(timMessage, msgBody)
                        msgDetail.style = 2
                        msgDetail.msgLogId = msgBody.msgLogId
                        try {
                            val mImageContent = gson.fromJson(
                                msgBody.content,
                                MsgBody.ImageContent::class.java
                            )
                            msgDetail.title = formatMarkdownString(msgBody.title, msgStyle)
                            msgDetail.content =
                                formatMarkdownString(mImageContent.content, msgStyle)
                            msgDetail.img = mImageContent.image ?: ""
                            msgDetail.url = if (mImageContent.url.isNullOrEmpty()) {
                                msgBody.url ?: ""
                            } else {
                                mImageContent.url
                            }
                        } catch (e: Exception) {
                            e.printErrorLog()
                            msgDetail.title = formatString(msgBody.unsupportedStr)
                            msgDetail.content = formatString(msgBody.unsupportedStr)
                            msgDetail.style = -1
                        }
                        return@withContext msgDetail
                    }
                    0, 1 -> {
                        // Style 0 drops empty bodies, style 1 always shows them
                        if (msgBody.style == 0 && msgBody.isEmpty()) return@withContext null
                        val msgDetail = prepareMsgDetail(timMessage, msgBody)
                        msgDetail.msgLogId = msgBody.msgLogId
                        msgDetail.style = 1
                        msgDetail.title = formatMarkdownString(msgBody.title, msgStyle)
                        msgDetail.content = formatMarkdownString(msgBody.content, msgStyle)
                        msgDetail.url = msgBody.url ?: ""
                        return@withContext msgDetail
                    }
                    else -> {
                        val msgDetail = prepareMsgDetail(timMessage, msgBody)
                        msgDetail.msgLogId = msgBody.msgLogId
                        msgDetail.style = -1
                        msgDetail.title = formatString(msgBody.unsupportedStr)
                        msgDetail.content = formatString(msgBody.unsupportedStr)
                        return@withContext msgDetail
                    }
                }
            } catch (e: Exception) {
                e.printErrorLog(message = "im suspendParseMsg error ")
            }

            null
        } else {
            null
        }
    }

    fun <T: V2TIMElem> parseMsg(
        timMessage: V2TIMMessage,
        element: T,
        msgStyle: MsgStyle,
        onChartMsg: (MsgDetail) -> Unit,
        onCouponMsg: ((MsgBody.CouponContent) -> Unit)? = null,
        onExchangeCodeMsg: ((MsgBody.ExchangeCodeContent) -> Unit)? = null,
        onMarkNoteMsg: ((MsgBody.MarkNoteContent) -> Unit)? = null,
        onLiveShopping: ((MsgBody.LiveShoppingContent) -> Unit)? = null,
        onBoardSyncData: ((String) -> Unit)? = null
    ) {
        if (element is V2TIMTextElem) {
            logD("TIMTextElem=$element")
            val msgDetail = prepareMsgDetail(timMessage, null)
            msgDetail.apply {
                style = 1
                val formatStr = formatMarkdownString(element.text, msgStyle)
                title = formatStr
                content = formatStr
            }
            onChartMsg(msgDetail)
        } else if (element is V2TIMCustomElem) {
            val str = String(element.data)

            if ("TXWhiteBoardExt" == (element.extension?.let { String(it) })) {
                logD("---------- $str ${timMessage.groupID}")
                onBoardSyncData?.invoke(str)
                return
            }

            try {
                val msgBody = gson.fromJson(str, MsgBody::class.java)
                when (msgBody.style) {
                    4 -> {
                        try {
                            val mCouponContent = gson.fromJson(
                                msgBody.content,
                                MsgBody.CouponContent::class.java
                            )
                            onCouponMsg?.invoke(mCouponContent)
                        } catch (e: Exception) {
                            e.printErrorLog(message = "im parseMsg error COUPON ")
                        }
                        return
                    }
                    5 -> {
                        try {
                            val mExchangeCodeContent = gson.fromJson(
                                msgBody.content,
                                MsgBody.ExchangeCodeContent::class.java
                            )
                            onExchangeCodeMsg?.invoke(mExchangeCodeContent)
                        } catch (e: Exception) {
                            e.printErrorLog(message = "im parseMsg error EXCHANGE_CODE ")
                        }
                        return
                    }
                    6 -> {
                        try {
                            val content = gson.fromJson(
                                msgBody.content,
                                MsgBody.MarkNoteContent::class.java
                            )
                            onMarkNoteMsg?.invoke(content)
                        } catch (e: Exception) {
                            e.printErrorLog(message = "im parseMsg error MARK_NOTE ")
                        }
                        return
                    }
                    7 -> {
                        try {
                            val mQrCodeContent = gson.fromJson(
                                msgBody.content,
                                MsgBody.QrCodeContent::class.java
                            )
                            val msgDetail = prepareMsgDetail(timMessage, msgBody)
                            msgDetail.title = formatMarkdownString(msgBody.title, msgStyle)
                            msgDetail.msgLogId = msgBody.msgLogId
                            msgDetail.style = 7
                            msgDetail.img = mQrCodeContent.qrCodeImage
                            msgDetail.url = mQrCodeContent.qrCodeRoute
                            onChartMsg(msgDetail)
                        } catch (e: Exception) {
                            e.printErrorLog(message = "im parseMsg error QR_CODE ")
                        }
                        return
                    }
                    8 -> {
                        try {
                            val content = gson.fromJson(
                                msgBody.content,
                                MsgBody.LiveShoppingContent::class.java
                            )
                            onLiveShopping?.invoke(content)
                            return
                        } catch (e: Exception) {
                            e.printErrorLog(message = "im parseMsg error LIVE_SHOPPING ")
                            return
                        }
                    }
                    3 -> {
                        val msgDetail = prepareMsgDetail(timMessage, msgBody)
                        msgDetail.style = 3
                        msgDetail.msgLogId = msgBody.msgLogId
                        try {
                            val mAppContent = gson.fromJson(
                                msgBody.content,
                                MsgBody.MarkdownContent::class.java
                            )
                            msgDetail.title = formatMarkdownString(msgBody.title, msgStyle)
                            msgDetail.content = formatMarkdownString(mAppContent.app, msgStyle)
                            msgDetail.url = msgBody.url ?: ""
                        } catch (e: Exception) {
                            e.printErrorLog()
                            msgDetail.title = formatString(msgBody.unsupportedStr)
                            msgDetail.content = formatString(msgBody.unsupportedStr)
                            msgDetail.style = -1
                        }
                        onChartMsg(msgDetail)
                        return
                    }
                    2 -> {
                        val msgDetail = prepareMsgDetail(timMessage, msgBody)
                        msgDetail.style = 2
                        msgDetail.msgLogId = msgBody.msgLogId
                        try {
                            val mImageContent = gson.fromJson(
                                msgBody.content,
                                MsgBody.ImageContent::class.java
                            )
                            msgDetail.title = formatMarkdownString(msgBody.title, msgStyle)
                            msgDetail.content =
                                formatMarkdownString(mImageContent.content, msgStyle)
                            msgDetail.img = mImageContent.image ?: ""
                            msgDetail.url = if (mImageContent.url.isNullOrEmpty()) {
                                msgBody.url ?: ""
                            } else {
                                mImageContent.url
                            }
                        } catch (e: Exception) {
                            e.printErrorLog()
                            msgDetail.title = formatString(msgBody.unsupportedStr)
                            msgDetail.content = formatString(msgBody.unsupportedStr)
                            msgDetail.style = -1
                        }
                        onChartMsg(msgDetail)
                        return
                    }
                    0, 1 -> {
                        // Style 0 drops empty bodies, style 1 always shows them
                        if (msgBody.style == 0 && msgBody.isEmpty()) return
                        val msgDetail = prepareMsgDetail(timMessage, msgBody)
                        msgDetail.msgLogId = msgBody.msgLogId
                        msgDetail.style = 1
                        msgDetail.title = formatMarkdownString(msgBody.title, msgStyle)
                        msgDetail.content = formatMarkdownString(msgBody.content, msgStyle)
                        msgDetail.url = msgBody.url ?: ""
                        onChartMsg(msgDetail)
                        return
                    }
                    else -> {
                        val msgDetail = prepareMsgDetail(timMessage, msgBody)
                        msgDetail.msgLogId = msgBody.msgLogId
                        msgDetail.style = -1
                        msgDetail.title = formatString(msgBody.unsupportedStr)
                        msgDetail.content = formatString(msgBody.unsupportedStr)
                        onChartMsg(msgDetail)
                        return
                    }
                }
            } catch (e: Exception) {
                e.printErrorLog(message = "im parseMsg error  ")
            }
        }
    }

    fun syncParse(timMessage: V2TIMMessage, msgStyle: MsgStyle): Any? {
        val elem = hasCustomElem(timMessage) ?: return null
        return if (elem is V2TIMCustomElem) {
            syncParseMsg(timMessage, elem, msgStyle)
        } else {
            null
        }
    }

    fun parseAIAnswer(timMessage: V2TIMCustomElem): MsgBody.AIAnswerContent? {
        val str = String(timMessage.data)
        val msgBody = gson.fromJson(str, MsgBody::class.java)
        return if (msgBody.style == 9) {
            gson.fromJson(msgBody.content, MsgBody.AIAnswerContent::class.java)
        } else {
            null
        }
    }

    private fun <T: V2TIMElem> syncParseMsg(
        timMessage: V2TIMMessage,
        element: T,
        msgStyle: MsgStyle
    ): Any? {
        try {
            element as V2TIMCustomElem
            val str = String(element.data)
            if ("TXWhiteBoardExt" == (element.extension?.let { String(it) })) {
                logD("---------- $str ${timMessage.groupID}")
                return str
            }

            val msgBody = gson.fromJson(str, MsgBody::class.java)
            when (msgBody.style) {
                4 -> {
                    try {
                        return gson.fromJson(
                            msgBody.content,
                            MsgBody.CouponContent::class.java
                        )
                    } catch (e: Exception) {
                        e.printErrorLog(message = "im parseMsg syncParseMsg COUPON")
                    }
                    return null
                }
                5 -> {
                    try {
                        return gson.fromJson(
                            msgBody.content,
                            MsgBody.ExchangeCodeContent::class.java
                        )
                    } catch (e: Exception) {
                        e.printErrorLog(message = "im parseMsg syncParseMsg EXCHANGE_CODE")
                    }
                    return null
                }
                6 -> {
                    try {
                        return gson.fromJson(
                            msgBody.content,
                            MsgBody.MarkNoteContent::class.java
                        )
                    } catch (e: Exception) {
                        e.printErrorLog(message = "im parseMsg syncParseMsg MARK_NOTE")
                    }
                    return null
                }
                7 -> {
                    try {
                        val mQrCodeContent = gson.fromJson(
                            msgBody.content,
                            MsgBody.QrCodeContent::class.java
                        )
                        val msgDetail = prepareSyncMsgDetail(timMessage, msgBody)
                        msgDetail.title = formatMarkdownString(msgBody.title, msgStyle)
                        msgDetail.msgLogId = msgBody.msgLogId
                        msgDetail.style = 7
                        msgDetail.img = mQrCodeContent.qrCodeImage
                        msgDetail.url = mQrCodeContent.qrCodeRoute
                        return msgDetail
                    } catch (e: Exception) {
                        e.printErrorLog(message = "im parseMsg syncParseMsg QR_CODE")
                        return null
                    }
                }
                8 -> {
                    try {
                        return gson.fromJson(
                            msgBody.content,
                            MsgBody.LiveShoppingContent::class.java
                        )
                    } catch (e: Exception) {
                        e.printErrorLog(message = "im parseMsg syncParseMsg LIVE_SHOPPING")
                    }
                    return null
                }
                3 -> {
                    val msgDetail = prepareSyncMsgDetail(timMessage, msgBody)
                    msgDetail.style = 3
                    msgDetail.msgLogId = msgBody.msgLogId
                    try {
                        val mAppContent = gson.fromJson(
                            msgBody.content,
                            MsgBody.MarkdownContent::class.java
                        )
                        msgDetail.title = formatMarkdownString(msgBody.title, msgStyle)
                        msgDetail.content = formatMarkdownString(mAppContent.app, msgStyle)
                        msgDetail.url = msgBody.url ?: ""
                    } catch (e: Exception) {
                        e.printErrorLog()
                        msgDetail.title = formatString(msgBody.unsupportedStr)
                        msgDetail.content = formatString(msgBody.unsupportedStr)
                        msgDetail.style = -1
                    }
                    return msgDetail
                }
                2 -> {
                    val msgDetail = prepareSyncMsgDetail(timMessage, msgBody)
                    msgDetail.style = 2
                    msgDetail.msgLogId = msgBody.msgLogId
                    try {
                        val mImageContent = gson.fromJson(
                            msgBody.content,
                            MsgBody.ImageContent::class.java
                        )
                        msgDetail.title = formatMarkdownString(msgBody.title, msgStyle)
                        msgDetail.content =
                            formatMarkdownString(mImageContent.content, msgStyle)
                        msgDetail.img = mImageContent.image ?: ""
                        msgDetail.url = if (mImageContent.url.isNullOrEmpty()) {
                            msgBody.url ?: ""
                        } else {
                            mImageContent.url
                        }
                    } catch (e: Exception) {
                        e.printErrorLog()
                        msgDetail.title = formatString(msgBody.unsupportedStr)
                        msgDetail.content = formatString(msgBody.unsupportedStr)
                        msgDetail.style = -1
                    }
                    return msgDetail
                }
                0, 1 -> {
                    // Style 0 drops empty bodies, style 1 always shows them
                    if (msgBody.style == 0 && msgBody.isEmpty()) return null
                    val msgDetail = prepareSyncMsgDetail(timMessage, msgBody)
                    msgDetail.msgLogId = msgBody.msgLogId
                    msgDetail.style = 1
                    msgDetail.title = formatMarkdownString(msgBody.title, msgStyle)
                    msgDetail.content = formatMarkdownString(msgBody.content, msgStyle)
                    msgDetail.url = msgBody.url ?: ""
                    return msgDetail
                }
                else -> {
                    val msgDetail = prepareSyncMsgDetail(timMessage, msgBody)
                    msgDetail.msgLogId = msgBody.msgLogId
                    msgDetail.style = -1
                    msgDetail.title = formatString(msgBody.unsupportedStr)
                    msgDetail.content = formatString(msgBody.unsupportedStr)
                    return msgDetail
                }
            }
        } catch (e: Exception) {
            e.printErrorLog(message = "im parseMsg syncParseMsg ")
            return null
        }
    }

    private fun prepareMsgDetail(message: V2TIMMessage, body: MsgBody?): MsgDetail {
        return MsgDetail().apply {
            msgId = message.msgID
            peer = message.sender
            time = message.timestamp
            timMsg = message
            style = -1
            header = body?.avatar ?: ""
            userName = body?.nickname ?: ""
            role = body?.role ?: 0
            isAvailable = body?.isAvailable ?: true
        }
    }

    private fun prepareSyncMsgDetail(message: V2TIMMessage, body: MsgBody?): MsgDetail {
        return MsgDetail().apply {
            msgId = message.msgID
            peer = message.sender
            time = message.timestamp
            timMsg = message
            style = -1
            header = body?.avatar ?: ""
            userName = body?.nickname ?: ""
            role = body?.role ?: 0
            isAvailable = body?.isAvailable ?: true
            textStyle = body?.textStyle
        }
    }

}
