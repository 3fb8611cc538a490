/*
 * Keeps the playback state for one course section and drives what the player shows next. handler()
 * takes either a server MBAVideoInfo or a downloaded DoubleVodMedia, turns it into an
 * MBAMediaInfo, and derives feature flags that are then combined with dynamicState.
 * playStartBeforePre() plays an opening ad when there is one and otherwise the main video;
 * playEndLaterCheck() moves on after each clip ends. The main video is either passed on as URLs or
 * first signed by file id through ApiService on IO coroutines, and the signed parameters are
 * cached for fromAudioRecoverPlay(). Subtitles and interaction messages load alongside the main
 * video and are moved forward by handlerProgress().
 */
package com.elrelio.logic.module.player.mdoel

import android.graphics.Bitmap

import com.elneren.common.util.MD5Utils
import com.elneren.common.util.SPUtils
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.course.model.VodSubtitleVvtEntity
import com.elrelio.logic.module.course.new_course.HandoutPage
import com.elrelio.logic.module.course.utils.VodSubtitleVvtDecoder
import com.elrelio.logic.module.player.utils.VodSrtManager
import com.elrelio.logic.module.player.utils.adjustBitrateIndex
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.utils.CacheDirUtils
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printOperationPlayerLog
import com.elrelio.logic.sys.utils.printPlayerErrorLog
import com.elrelio.logic.sys.utils.printPlayerInfoLog
import com.elrelio.service_lib.api.ApiService
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.VideoSign
import com.tencent.rtmp.TXPlayInfoParams

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The three callbacks receive the play sources, the interaction message updates and the subtitle
 * text. Because the scope is MainScope, a launch with no dispatcher runs on the main thread.
 */
class MBAPlayerDataHandler(
    private val preCallBack: PlayPreCallBack,
    private val imCallBack: PlayerImCallBack,
    private val subtitleCallBack: PlayerSubtitleCallBack
) : PlayerDataHandlerImpl, CoroutineScope by MainScope() {

    /**
     * Logs any throwable that escapes a coroutine launched with this handler instead of letting it
     * crash; it only covers the launches that add it to their context.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printErrorLog()
    }

    // 播放数据源
    private var dataSource: MBAMediaInfo? = null

    // 开始播放点
    private var startProgress = 0f

    /**
     * 播放速度. Saved through UserController first so it outlasts this instance; handler() also
     * sets it with dynamicState.playSpeed().
     */
    var playSeep = 1f
        set(value) {
            UserController.savePlayerRate(value)
            field = value
        }

    // 播放码率
    var playBitrate = 0

    // 是否有摄像头画面
    var hasCameraVideo = false
        private set

    // 是否有字幕
    var hasSubtitle = false
        private set

    // 是否支持纯音频播放
    var canAudioPlay = false

    // 是否有互动内容
    var hasInteraction = false
        private set

    // 是否可以展示互动内容
    var canDisplayInteraction = false
        private set

    // 互动内容是否开启; the setter tells dynamicState first
    var interactionIsOpen = true
        set(value) {
            dynamicState.isInteractionState(value)
            field = value
        }

    /**
     * The setter tells whatever dynamicState is assigned at that moment before it stores the
     * value, so dynamicState must be set before handler() runs if it is to hear this.
     */
    private var isInteractionAvailable = false
        set(value) {
            dynamicState.isInteractionAvailable(value)
            field = value
        }

    // 是否是下载的视频
    private var isLocal = false

    // 是否是根据fileId 播放
    private var isFileId = false

    // 当前播放的视频种类
    private var curPlayingType = PlayingType.PLAYING_MAIN


    // 是否允许使用3G，4G播放
    var hasMobileNetPermit = false

    // 0 正片 1 广告
    var vodStyle = VOD_STYLE_NORMAL
        private set

    /**
     * Copied from playableTimeLong of whichever source handler() last received.
     */
    var timeLong = 0
        private set

    // 是否跳过广告（进入不播放广告）
    private var isJumpAd = false

    // 视频播放标题
    private var vodTitle = ""

    var showRightSideView = false

    /**
     * Signed main-video parameters from the last authorBeforePlay(); each new signing clears them
     * first, and fromAudioRecoverPlay() checks the section id before reusing them.
     */
    private var cacheVideoAuth : TXPlayInfoParams? = null

    private var cacheCameraAuth : TXPlayInfoParams? = null

    fun getDataSource() = dataSource


    val showShare get() = dynamicState.enableShare()

    /**
     * Subtitles show only when the section has them, the saved user switch is on and the main
     * video is playing (vodStyle 0), so ads never show subtitle lines.
     */
    val canLoadSubtitle get() = hasSubtitle && subtitleIsOpen && vodStyle == VOD_STYLE_NORMAL

    /**
     * Nothing is kept locally, so subtitleIsOpen always reads the saved value back.
     */
    var subtitleIsOpen: Boolean
        get() = UserController.fetchSubtitleSwitch()
        set(value) {
            UserController.putSubtitleSwitch(value)
        }

    fun isLocal(): Boolean = isLocal

    val supportedFHD get() = dynamicState.supportedFHD()

    fun isAuthorityOperate() = dynamicState.isAuthorityOperate()

    /**
     * Only the two known source types change the section fields; any other type leaves them as
     * they were, but the network permission, the dynamicState merge and the log below still run.
     */
    override fun <T> handler(data: T) {
        // Read before dataSource is replaced, so the log line names the section being switched
        // away from.
        val sectionId = dataSource?.sectionId
        when (data) {
            is MBAVideoInfo -> {
                // historyPercent is scaled by 10000: with playableTimeLong 3600 and historyPercent
                // 2500, startProgress is 3600 * 2500 / 10000 = 900.
                startProgress = data.playableTimeLong.toFloat() * data.historyPercent / 10000
                hasCameraVideo = data.hasSubVideo()
                isInteractionAvailable = data.hasSrt()
                hasSubtitle = data.hasSubtitle()
                // A non-empty fileId chooses the signing path in checkNeedSign() instead of direct
                // URLs.
                isFileId = data.fileId.isNotEmpty()
                playBitrate = data.quality
                dataSource = data.toMBAMediaInfo()
                isJumpAd = !data.needAd
                vodTitle = data.videoTitle
                timeLong = data.playableTimeLong
            }
            is DoubleVodMedia -> {
                startProgress = data.mainVodMedia.getStartTime()
                hasCameraVideo = data.subVodMedia != null
                isInteractionAvailable = !data.srtPath.isNullOrEmpty()
                hasSubtitle = !data.vvtPath.isNullOrEmpty()
                isFileId = false
                // Downloaded media runs its stored quality through adjustBitrateIndex, while the
                // server branch uses quality as it comes.
                playBitrate = adjustBitrateIndex(data.mainVodMedia.quality)
                dataSource = data.toMBAMediaInfo()
                vodTitle = data.mainVodMedia.videoTitle
                timeLong = data.mainVodMedia.playableTimeLong
            }
        }
        // Downloaded playback never asks for mobile-network permission; otherwise the saved
        // "3g_4g_play" flag is used, with false as the default.
        hasMobileNetPermit = if (isLocal) false else {
            SPUtils.getInstance().getBoolean("3g_4g_play", false)
        }
        canAudioPlay = dynamicState.canAudioPlay()

        // Inside this block, playBitrate() and the other calls are DynamicState methods. A quality
        // of -1 falls back to its bitrate, and the camera and interaction flags only survive if
        // dynamicState also allows them.
        dynamicState.run {
            if (playBitrate == -1) {
                playBitrate = playBitrate()
            }
            // The user's gesture setting is read only once, while it is still null, so later
            // sections keep it; playMainVod() restores it after ads have turned gestures off.
            if (userEnableGesture == null) {
                userEnableGesture = enableGesture()
            }

            hasCameraVideo = hasCameraVideo && enableCamera()

            hasInteraction = hasInteraction() && enableInteraction()
            // Interaction is shown only when it is allowed and the section also has an srt, which
            // sets isInteractionAvailable above.
            canDisplayInteraction = hasInteraction && isInteractionAvailable

            playSeep = playSpeed()


            hasSubtitle(hasSubtitle)
            sectionTitle(vodTitle)
        }

        printOperationPlayerLog("user switch section($sectionId)", toString())
    }

    /**
     * 先检查片头广告，没有广告则直接播放正片
     */
    fun playStartBeforePre(isLocal: Boolean) {
        // Saved before the ad check because checkVodInteraction() later picks local or remote
        // loading from it.
        this.isLocal = isLocal
        dynamicState.isDownloadVideo(isLocal)
        // When an opening ad starts, the main video waits until playEndLaterCheck() sees
        // PLAYING_START_AD.
        if (checkHasStartAD()){
            return
        }
        playMainVod()
    }

    private var userEnableGesture: Boolean? = null

    /**
     * vodStyle is reset first because getCanLoadSubtitle() and the subtitle updates check it; the
     * video source is then sent, followed by the subtitles and the interaction messages.
     */
    private fun playMainVod(){
        vodStyle = VOD_STYLE_NORMAL
        curPlayingType = PlayingType.PLAYING_MAIN
        dynamicState.enableGesture(userEnableGesture)
        checkNeedSign()
        checkVodSubtitle()
        checkVodInteraction()
    }

    /**
     * The curPlayingType guard stops the opening ad from replaying if this runs again after it,
     * and isJumpAd (from !needAd) skips it entirely. Downloaded media has no opening video, so it
     * never plays ads.
     */
    private fun checkHasStartAD(): Boolean {
        dataSource?.takeIf {
            it.openingVideo != null && curPlayingType != PlayingType.PLAYING_START_AD && !isJumpAd
        }?.let {
            vodStyle = VOD_STYLE_AD
            curPlayingType = PlayingType.PLAYING_START_AD
            authorADBeforePlay(false, it.openingVideo!!.fileId)
            dynamicState.enableGesture(false)
            return true
        }
        return false
    }


    /**
     * Unlike the opening ad, this ignores isJumpAd. It passes onContinue through so that a failed
     * ad still moves on.
     */
    private fun checkHasEndAD(onContinue:()-> Unit): Boolean {
        dataSource?.takeIf {
            it.endingVideo != null && curPlayingType != PlayingType.PLAYING_END_AD
        }?.let {
            vodStyle = VOD_STYLE_AD
            curPlayingType = PlayingType.PLAYING_END_AD
            authorADBeforePlay(true, it.endingVideo!!.fileId,onContinue)
            dynamicState.enableGesture(false)
            return true
        }
        return false
    }

    /**
     * A small state machine: after the opening ad comes the main video; after the main video comes
     * the ending ad if there is one, otherwise onContinue; after the ending ad comes onContinue.
     * Any other playing type does nothing.
     */
    fun playEndLaterCheck(onContinue: () -> Unit) {
        when (curPlayingType) {
            PlayingType.PLAYING_START_AD -> {
                playMainVod()
            }
            PlayingType.PLAYING_MAIN -> {
                if (!checkHasEndAD(onContinue)) {
                    onContinue.invoke()
                }
            }
            PlayingType.PLAYING_END_AD -> {
                onContinue.invoke()
            }
            else -> {}
        }
    }

    /**
     * Signs the ad's file id with percent 0 and sends it with no camera stream, starting at 0. On
     * failure it falls back to onContinue for an ending ad or to the main video for an opening ad.
     */
    private fun authorADBeforePlay(
        isEnd: Boolean,
        fileId: String,
        onContinue: (() -> Unit)? = null
    ) {
        launch(Dispatchers.IO + exceptionHandler) {
            runCatching {
                val sign = signVideoByFileId(fileId).await()
                val txPlayInfoParams = sign.data!!.buildAuth()
                withContext(Dispatchers.Main) {
                    preCallBack.playInfoCallBack(txPlayInfoParams, null, 0f)
                }
            }.onFailure {
                it.printErrorLog()
                withContext(Dispatchers.Main) {
                    if (isEnd) onContinue?.invoke() else playMainVod()
                }
            }

        }.invokeOnCompletion {
            // A non-null cause means the job ended abnormally, for example through cancellation of
            // the scope, so the same fallback runs.
            it?.let {
                if (isEnd) onContinue?.invoke() else playMainVod()
            }
        }
    }

    /**
     * async is called on this class's MainScope rather than on the caller's coroutine, so the
     * request is not a child of the calling job; a failure comes out at await(), where the
     * caller's runCatching catches it.
     */
    private fun signVideoByFileId(fileId: String, playablePercent: Int = 0): Deferred<ComResp<VideoSign>> {
        return async {
            ApiService.signVideo(fileId, playablePercent)
        }
    }

    /**
     * File ids must be signed before they can play; plain URLs go straight to the player with the
     * resume point. A null dataSource sends nothing.
     */
    private fun checkNeedSign() {
        if (isFileId) {
            "player start: fileId is not empty".printPlayerInfoLog()
            authorBeforePlay()
        } else {
            dataSource?.let {
                "player start: url ${it.url} ${it.cameraUrl}".printPlayerInfoLog()
                preCallBack.playUrlCallBack(
                    it.url,
                    it.cameraUrl, startProgress
                )
            }
        }
    }

    /**
     * Combines the app id from MbaBuildConfig with the fileId and psign returned by the sign
     * request.
     */
    private fun VideoSign.buildAuth(): TXPlayInfoParams {
        return TXPlayInfoParams(
            MbaBuildConfig.vodAppId(),
            fileId, psign
        )
    }

    /**
     * 拿到所有视频的psign信息
     */
    private fun authorBeforePlay() {
        // With a camera stream, both sign requests start before either is awaited, so they
        // overlap. Any failure, including null data hitting !!, is caught and reported through
        // authorFailed() on the main thread.
        cacheVideoAuth = null
        cacheCameraAuth = null
        dataSource?.let { dataSource ->
            if (hasCameraVideo) {
                launch(Dispatchers.IO + exceptionHandler) {
                    runCatching {
                        val videoSignRes = signVideoByFileId(
                            dataSource.fileId,
                            dataSource.playablePercent
                        )
                        val shadowSignRes =
                            signVideoByFileId(
                                dataSource.cameraFileId ?: "",
                                dataSource.playablePercent
                            )
                        val videoAuth = videoSignRes.await().data!!.buildAuth()
                        // Cached as soon as it is ready, so if the camera signing then fails only
                        // the main parameters are cached; fromAudioRecoverPlay() needs both in
                        // that case and signs again.
                        cacheVideoAuth = videoAuth
                        val cameraAuth = shadowSignRes.await().data!!.buildAuth()
                        cacheCameraAuth = cameraAuth
                        withContext(Dispatchers.Main) {
                            preCallBack.playInfoCallBack(videoAuth, cameraAuth, startProgress)
                        }
                    }.onFailure {
                        it.printErrorLog()
                        withContext(Dispatchers.Main) { preCallBack.authorFailed() }
                    }
                }.invokeOnCompletion {
                    it?.let {
                        preCallBack.authorFailed()
                    }
                }
            } else {
                launch(Dispatchers.IO + exceptionHandler) {
                    runCatching {
                        val videoAuth = signVideoByFileId(
                            dataSource.fileId,
                            dataSource.playablePercent
                        ).await().data!!.buildAuth()
                        cacheVideoAuth = videoAuth
                        withContext(Dispatchers.Main) {
                            preCallBack.playInfoCallBack(videoAuth, null, startProgress)
                        }
                    }.onFailure {
                        it.printErrorLog()
                        withContext(Dispatchers.Main) { preCallBack.authorFailed() }
                    }
                }.invokeOnCompletion {
                    it?.let {
                        preCallBack.authorFailed()
                    }
                }
            }
        }
    }

    /**
     * 恢复之前的视频数据播放
     */
    fun fromAudioRecoverPlay(id: String, seekTime: Float): Boolean {
        // Returns false for a different section. Otherwise it resumes at seekTime, reusing cached
        // signed parameters when they are complete, signing again when they are not, or resending
        // URLs, and then returns true.
        if (id != dataSource?.sectionId) return false
        startProgress = seekTime
        if (isFileId) {
            if (hasCameraVideo) {
                if (cacheVideoAuth != null && cacheCameraAuth != null) {
                    preCallBack.playInfoCallBack(
                        cacheVideoAuth!!,
                        cacheCameraAuth!!,
                        startProgress
                    )
                    return true
                }
            } else {
                if (cacheVideoAuth != null) {
                    preCallBack.playInfoCallBack(
                        cacheVideoAuth!!,
                        null,
                        startProgress
                    )
                    return true
                }
            }
            authorBeforePlay()
        }
        if (!isFileId) {
            checkNeedSign()
        }
        return true
    }


    /**
     * Sends every interaction-message event to imCallBack; checkVodInteraction() calls onClearData
     * directly to empty the list.
     */
    private var vodSrtManager = VodSrtManager().apply {
        onLoading = {
            imCallBack.onLoadSuccess()
        }
        onSuccess = {
            imCallBack.onLoadMsgSuccess()
        }
        onFailure = {
            imCallBack.onNoMsg()
        }
        onClearData = {
            imCallBack.clearMessage()
        }
        onAppendData = {
            imCallBack.appendImMessage(it)
        }
        onRemoveData = {
            imCallBack.removeImMessage(it)
        }
    }

    /**
     * Holds the current section's subtitle list; it is cleared before each decode so lines from
     * different files do not mix.
     */
    private var vodSubtitleDecoder = VodSubtitleVvtDecoder()


    /**
     * A local vvt file is preferred. The fallback lambda takes no parameter, so its it is the
     * dataSource, and its remote vvtUrl is used only when the local file is missing.
     */
    private fun checkVodSubtitle() {
        dataSource?.let {
            if (!it.vvtPath.isNullOrEmpty()) {
                "player start: vvtPath is not null ${it.vvtPath}".printPlayerInfoLog()
                loadLocalVvt(it.vvtPath!!) {
                    // 本地字幕文件不存在时改用远程地址
                    if (!it.vvtUrl.isNullOrEmpty()) {
                        loadVVT(it.vvtUrl!!)
                    }
                }
            } else if (!it.vvtUrl.isNullOrEmpty()) {
                loadVVT(it.vvtUrl!!)
            }
        }
    }

    /**
     * Clears any shown messages when interaction cannot be displayed. The start offset is
     * startProgress * 1000, so 900f becomes 900000. Remote srt files are fetched in a coroutine
     * before loadNewFile runs.
     */
    private fun checkVodInteraction() {
        if (!canDisplayInteraction) {
            vodSrtManager.onClearData?.invoke()
            return
        }
        dataSource?.run {
            if (isLocal) {
                if (!srtPath.isNullOrEmpty()) {
                    vodSrtManager.loadNewFile(srtPath!!, (startProgress * 1000).toInt())
                }
            } else {
                if (!srtPath.isNullOrEmpty() && sectionId.isNotEmpty() && courseId.isNotEmpty()) {
                    launch {
                        vodSrtManager.loadSrtFile(srtPath,sectionId,courseId)
                            ?.let { file ->
                                vodSrtManager.loadNewFile(file.path, (startProgress * 1000).toInt())
                            }
                    }

                }
            }

        }
    }

    fun clear() {
        vodSubtitleDecoder.clear()
    }

    /**
     * Decoding runs on the main dispatcher from MainScope. An empty result leaves the decoder
     * cleared, so no subtitles show.
     */
    private fun loadLocalVvt(path: String, noExists: () -> Unit) {
        val file = File(path)
        if (file.exists()) {
            launch(exceptionHandler) {
                vodSubtitleDecoder.clear()
                val inputStream = file.inputStream()
                val list = vodSubtitleDecoder.decode(inputStream)
                if (list.isNotEmpty()) {
                    vodSubtitleDecoder.setList(list)
                }
            }
        } else {
            noExists.invoke()
        }
    }

    /**
     * 加载远程文件
     * @param url 完整的地址
     */
    private suspend fun loadVvtSrtFile(url: String): File? {
        var file: File? = null
        withContext(Dispatchers.IO) {
            // The file name is the MD5 of the URL, so the same URL reuses its cached file and only
            // a missing file is downloaded; a blank hash returns null.
            val fileName = MD5Utils.encode(url)
            if (fileName.isBlank()) {
                return@withContext
            }
            val filePath = CacheDirUtils.getCourseSubtitleCacheDir()
            if (!filePath.exists()) {
                filePath.mkdirs()
            }
            file = File(filePath, fileName)
            if (!file!!.exists()) {
                // 从url中下载文件
                try {
                    val okHttpClient = OkHttpClient()
                    val request = Request.Builder().url(url).build()
                    val response = okHttpClient.newCall(request).execute()
                    if (response.isSuccessful) {
                        response.body?.byteStream()?.use {
                            FileOutputStream(file).use { fos ->
                                it.copyTo(fos)
                            }
                        }
                    } else {
                        "vvt load error ${response.code} $url".printPlayerErrorLog()
                        response.close()
                        file = null
                    }
                } catch (e: IOException) {
                    "vvt load error ${e.message} $url".printPlayerErrorLog()
                    // 下载中断时不保留不完整的缓存文件
                    file?.delete()
                }
            }
        }
        return file
    }

    /**
     * Downloads or reuses the cached file, then replaces the decoder's list in the same way
     * loadLocalVvt() does.
     */
    private fun loadVVT(vvtUrl: String) {
        launch(exceptionHandler) {
            loadVvtSrtFile(vvtUrl)?.let {
                vodSubtitleDecoder.clear()
                val list = vodSubtitleDecoder.decode(it.inputStream())
                if (list.isNotEmpty()) {
                    vodSubtitleDecoder.setList(list)
                }
            }
        }
    }

    /**
     * Multiplies the value by 1000 before both lookups, so 12 becomes 12000, the same scale used
     * for the srt start offset.
     */
    fun handlerProgress(ms: Int) {
        vodSrtManager.loadOnProgress(ms * 1000)
        updateSubtitle(ms)
    }

    /**
     * Only a finished playback resets the resume point to 0; anything else keeps it for the next
     * replay.
     */
    fun clearPlayProgress(isCompletion: Boolean){
        if (isCompletion){
            startProgress = 0f
        }
    }

    /**
     * Sent back to the decoder as the last shown entry and updated only when the decoder reports a
     * new one.
     */
    private var lastSubtitleEntity: VodSubtitleVvtEntity? = null

    /**
     * Returns early during ads or when subtitles are off, so subtitleCallBack gets no updates
     * then.
     */
    private fun updateSubtitle(ms: Int) {
        if (!canLoadSubtitle) return
        val msServe = ms * 1000
        vodSubtitleDecoder.findSubtitleByMs(msServe, lastSubtitleEntity) { data ->
            subtitleCallBack.onSubtitleUpdate(data.content)
            lastSubtitleEntity = data
        }
    }

    /**
     * Runs saveSnapshot in a MainScope coroutine; anything it throws is logged by
     * exceptionHandler.
     */
    fun saveSnap(bitmap: Bitmap) {
        launch(exceptionHandler) {
            saveSnapshot(bitmap)
        }
    }

    /**
     * Arguments are positional, so their order must match the MBAMediaInfo constructor.
     */
    private fun MBAVideoInfo.toMBAMediaInfo(): MBAMediaInfo {
        return MBAMediaInfo(
            courseId, sectionId, fileId, subFileId,
            uri, subUri, playablePercent, quality, vvtUrl, vvtPath, srtUrl, openingVideo, endingVideo
        )
    }

    /**
     * Local paths take the place of the URLs, and the opening and ending videos are null, so
     * downloaded media skips both ad checks.
     */
    private fun DoubleVodMedia.toMBAMediaInfo(): MBAMediaInfo {
        return MBAMediaInfo(
            courseId,
            mainVodMedia.sectionId,
            mainVodMedia.fileId,
            subVodMedia?.fileId,
            mainVodMedia.localPath,
            subVodMedia?.localPath,
            mainVodMedia.playablePercent,
            mainVodMedia.quality,
            "",
            vvtPath,
            srtPath,
            null,
            null
        )
    }

    /**
     * The default object relies only on DynamicState's own default methods; the owner assigns a
     * real one so that its settings and notifications take effect.
     */
    var dynamicState: DynamicState = object : DynamicState {
        override fun handleHandoutPageIndex(progress: Int) = HandoutPage()
        override fun fetchJumpProgressByIndex(opt: Int) = 0
    }


    /**
     * Dumps every flag in one line for the section-switch log in handler().
     */
    override fun toString(): String {
        return "dataSource:$dataSource|startProgress:$startProgress|playSeep:$playSeep|playBitrate:$playBitrate|hasCameraVideo:$hasCameraVideo" +
                "|hasSubtitle:$hasSubtitle|showShare:$showShare|canLoadSubtitle:$canLoadSubtitle|subtitleIsOpen:$subtitleIsOpen" +
                "|canAudioPlay:$canAudioPlay|hasInteraction:$hasInteraction|canDisplayInteraction:$canDisplayInteraction" +
                "|interactionIsOpen:$interactionIsOpen|isInteractionAvailable:$isInteractionAvailable|isFileId:$isFileId" +
                "|curPlayingType:$curPlayingType|hasMobileNetPermit:$hasMobileNetPermit|vodStyle:$vodStyle" +
                "|timeLong:$timeLong|isJumpAd:$isJumpAd|vodTitle:$vodTitle|userEnableGesture:$userEnableGesture" +
                "|cacheVideoAuth:$cacheVideoAuth|cacheCameraAuth:$cacheCameraAuth|lastSubtitleEntity:$lastSubtitleEntity"
    }
}
