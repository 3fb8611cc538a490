/*
 * Holds share parameters and turns them into ShareHelper styles for QQ, WeChat, Weibo, moments,
 * EWx and the mini program, or hands files straight to WxHelper. Web shares read realShareUrl. It
 * first strips a sign query parameter from URLs on the base web host, then rewrites identityId
 * with the current user's ID when identity is true. Thumbnails depend on whether shareImgUrl has
 * an http or https scheme. The properties are mutable, and every share call reads their current
 * values.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.net.Uri
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.share.OnShareListener
import com.elrelio.logic.sys.share.ShareHelper
import com.elrelio.logic.sys.share.ShareStyle
import com.elrelio.logic.sys.utils.WxHelper
import com.elrelio.logic.sys.utils.printErrorLog

/**
 * 封装分享的基础参数,分享类型
 */
class ShareComponent(
  val context: Context,
  var title: String = "",
  var content: String = "",
  private var url: String = "",
  var filePath: String = "",
  var shareImgUrl: String,
  var listener: OnShareListener? = null
) {
  /**
   * The form the course players use: the share's title, the course title as its text, the link
   * and the cover image.
   */
  constructor(context: Context, shareTitle: String, title: String, url: String, imgUrl: String) :
    this(context, shareTitle, title, url, shareImgUrl = imgUrl)

  /**
   * 检查是否是网络图片
   */
  private fun isValidImageUrl(): Boolean {
    if (shareImgUrl.isEmpty()) return false
    return shareImgUrl.startsWith("https://") || shareImgUrl.startsWith("http://")
  }
  
  /**
   * With a network image URL, the file is converted to a URI and shared with that image as thumb,
   * whatever its extension. Otherwise a case-insensitive .pdf gets a URI and the PDF icon, and any
   * other path goes through raw with the logo. A null URI becomes an empty string.
   */
  fun shareFileWechat() {
    val isNetworkUrl = isValidImageUrl()
    if (isNetworkUrl) {
      val fileUri = WxHelper.getFileUri(context, filePath)
      WxHelper.shareFile(fileUri.orEmpty(), title, shareImgUrl)
      return
    }
    
    if (filePath.endsWith(".pdf", true)) {
      val fileUri = WxHelper.getFileUri(context, filePath)
      WxHelper.shareFile(fileUri.orEmpty(), title, R.drawable.ic_pdf_share)
    } else {
      WxHelper.shareFile(filePath, title, R.drawable.ic_logo)
    }
  }
  
  fun createShareText(): ShareStyle {
    return ShareHelper.withText(context)
      .text(content)
      .listener(listener)
  }
  
  private fun createShareStyle(): ShareStyle {
    return ShareHelper.withWeb(context)
      .url(realShareUrl)
      .title(title)
      .description(content)
      .apply {
        // Falls back to the bundled logo when shareImgUrl lacks an http(s) scheme.
        val isNetworkUrl = isValidImageUrl()
        if (isNetworkUrl) {
          thumb(shareImgUrl)
        } else {
          thumb(R.drawable.ic_logo)
        }
      }
      .listener(listener)
  }
  
  /**
   * Always uses the fixed mini program cover and ignores shareImgUrl.
   */
  private fun createShareMiniProgram(): ShareStyle {
    return ShareHelper.withWeb(context)
      .url(realShareUrl)
      .title(title)
      .description(content)
      .thumb(R.drawable.iv_cover_mini_program)
      .listener(listener)
  }
  
  
  /**
   * Recomputed on every read, so it follows the current url and the current user profile.
   */
  val realShareUrl: String
    get() {
      val realUrl = removeSign(url)
      return appendIdentity(realUrl)
    }
  
  @Suppress("SameParameterValue")
  private fun removeSign(url: String): String {
    val uri = Uri.parse(url)
    
    // Only hosts containing the configured base web value are touched. A null host, as in a
    // relative URL, returns the input unchanged.
    if (uri?.host?.contains(MbaBuildConfig.baseWebUrl()) != true) return url
    
    val sign: String? = uri.getQueryParameter("sign")
    if (sign.isNullOrEmpty()) return url
    
    // Rebuilds the query keeping the other names in order, so ?a=1&sign=x&b=2 becomes ?a=1&b=2.
    // Repeated names keep only their first value.
    val builder = Uri.parse(url).buildUpon().clearQuery()
    val parameterNames: Set<String> = uri.queryParameterNames
    parameterNames.filter { it != "sign" }
      .forEach { key ->
        builder.appendQueryParameter(key, uri.getQueryParameter(key))
      }
    return builder.build().toString()
  }
  
  /**
   * 自动添加分享所需的身份识别码
   */
  private fun appendIdentity(url: String): String {
    if (url.isEmpty()) return ""
    try {
      val uri = Uri.parse(url)
      // Values other than "false" or "0" count as true. For example, ?identity=1&identityId=5
      // becomes ?identity=1 followed by identityId set to the current user ID, moved to the end.
      val identity = uri.getBooleanQueryParameter("identity", false)
      if (!identity) return url
      val builder = Uri.parse(url).buildUpon().clearQuery()
      val parameterNames: Set<String> = uri.queryParameterNames
      parameterNames.filter { it != "identityId" }
        .forEach { key ->
          builder.appendQueryParameter(key, uri.getQueryParameter(key))
        }
      //添加当前用户ID
      builder.appendQueryParameter("identityId", UserController.loadUserProfile().userid.toString())
      return builder.build().toString()
    } catch (e: Exception) {
      // Any parse or profile failure returns the sign-stripped URL, so sharing proceeds without an
      // identity.
      e.printErrorLog()
      return url
    }
  }
  
  fun shareUrlQQ() {
    createShareStyle()
      .shareToQQ()
  }
  
  fun shareUrlWechat() {
    createShareStyle()
      .shareToWechat()
  }
  
  fun shareMinProgram() {
    createShareMiniProgram()
      .shareToMinProgram()
  }
  
  fun shareUrlWeibo() {
    createShareStyle()
      .shareToSina()
  }
  
  fun shareTimeline() {
    createShareStyle()
      .shareToWechatMoments()
  }
  
  fun shareEWx() {
    createShareStyle()
      .shareToEWx()
  }
}
