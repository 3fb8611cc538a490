/*
 * A bottom dialog that collects share settings through chained setters, then, when initView runs,
 * builds a ShareComponent from them and wires the share buttons. Every setter only stores a field
 * and returns the same instance, so all of them must be called before initView; later changes
 * reach neither the component nor the button visibility. The share type decides which buttons stay
 * visible and what each click does, and most handlers call the component and then dismiss the
 * sheet. The optional OnShareListener goes to the component and also gets start and success calls
 * from the browser and copy-link actions.
 */
package com.elrelio.logic.sys.widget

import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.TextView
import com.elneren.common.ext.dp
import com.elneren.common.ext.setPaddingLeft
import com.elneren.common.ext.setPaddingRight
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.dialog.BottomDialogLayer
import com.elrelio.logic.sys.share.OnShareListener
import com.misalix.router.addRouterParam

class ShareSheet(val mContext: Context) : BottomDialogLayer(mContext) {
  private var showActionBrowser = false
  private var showEWx = false
  private var shareTitle = ""
  private var shareContent = ""
  private var shareFilePath = ""
  private var shareUrl = ""
  private var shareImgUrl = ""
  private var title = ""
  /**
   * Stored exactly as passed to provideLayoutPadding and applied as both left and right padding of
   * the scroll view.
   */
  private var paddingInt = 0.dp
  private var disableWeChat = false
  private var disableTimeline = false
  private var disableWeibo = false
  private var disableQQ = false
  private var enabledMiniProgram = false
  private var shareType = ShareType.URL
  private var actionListener: OnShareListener? = null
  private var isFillViewport = false
  private val tvShareCancel by lazy { requireView(R.id.tv_share_cancel) as TextView }
  private val tvShareWechat by lazy { requireView(R.id.tv_share_wechat) as TextView }
  private val tvShareTimeline by lazy { requireView(R.id.tv_share_timeline) as TextView }
  private val tvShareWeibo by lazy { requireView(R.id.tv_share_weibo) as TextView }
  private val tvShareQQ by lazy { requireView(R.id.tv_share_qq) as TextView }
  private val tvOpenBrowser by lazy { requireView(R.id.tv_open_browser) as TextView }
  private val tvCopyLink by lazy { requireView(R.id.tv_copy_link) as TextView }
  private val tvEWx by lazy { requireView(R.id.tv_share_ewx) as TextView }
  private val tvTitle by lazy { requireView(R.id.tvTitle) as TextView }
  private val hsView by lazy { requireView(R.id.horizontal_scroll_view) as HorizontalScrollView }
  private var shareComponent: ShareComponent? = null
  /**
   * True only when showEWx() was called and the device runs API 33 (TIRAMISU) or lower; on API 34
   * the button stays hidden even after showEWx().
   */
  private val isShowEWx: Boolean get() = showEWx && Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU


  override fun initView() {
    // The component takes a snapshot of the share fields at this moment, so setters called after
    // initView do not reach it.
    shareComponent = ShareComponent(
      context = activity,
      title = shareTitle,
      content = shareContent,
      url = shareUrl,
      filePath = shareFilePath,
      shareImgUrl = shareImgUrl,
      listener = actionListener
    )
    // These flag-based visibilities come first; the FILE and TEXT branches below hide more buttons
    // and override them.
    tvShareWechat.visible(!disableWeChat)
    tvShareTimeline.visible(!disableTimeline)
    tvShareWeibo.visible(!disableWeibo)
    tvShareQQ.visible(!disableQQ)
    tvOpenBrowser.visible(showActionBrowser)
    tvCopyLink.visible(showActionBrowser)
    tvEWx.visible(isShowEWx)
    tvShareCancel.click { dismiss() }
    when (shareType) {
      ShareType.URL -> {
        tvShareWechat.click {
          // With enabledMiniProgram set, the WeChat button shares as a mini program instead of a
          // plain link.
          if (enabledMiniProgram) shareComponent?.shareMinProgram() else shareComponent?.shareUrlWechat()
          dismiss()
        }
        tvShareWeibo.click { shareComponent?.shareUrlWeibo(); dismiss() }
        tvShareQQ.click { shareComponent?.shareUrlQQ(); dismiss() }
        tvShareTimeline.click { shareComponent?.shareTimeline(); dismiss() }
        tvEWx.click { shareComponent?.shareEWx(); dismiss() }
        tvOpenBrowser?.click {
          actionListener?.onStart("Browser Open")
          // Uses the component's realShareUrl, not shareUrl; if it is empty, no activity starts
          // and onSuccess is not reported, but the sheet still dismisses.
          val realUrl = shareComponent?.realShareUrl ?: ""
          shareComponent?.context?.apply {
            if (realUrl.isNotEmpty()) {
              try {
                // If no app can open the URL, the ActivityNotFoundException is swallowed and
                // onSuccess is skipped.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(realUrl)))
                actionListener?.onSuccess(tvOpenBrowser.text.toString())
              } catch (_: ActivityNotFoundException) {
              }
            }
          }
          dismiss()
        }
        tvCopyLink?.click {
          actionListener?.onStart("copy link")
          shareComponent?.context?.apply {
            val copyLink = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val realUrl = shareComponent?.realShareUrl ?: ""
            // Copies realShareUrl even when it is empty, and success is reported either way.
            copyLink.setText(realUrl)
            R.string.com_copy_link_success.toastShort()
            actionListener?.onSuccess(tvCopyLink.text.toString())
          }
          dismiss()
        }
      }

      ShareType.FILE -> {
        // A file share keeps only the WeChat button among the share and link actions.
        tvShareWeibo.visibility = View.GONE
        tvShareTimeline.visibility = View.GONE
        tvShareQQ.visibility = View.GONE
        tvOpenBrowser.visibility = View.GONE
        tvCopyLink.visibility = View.GONE

        tvShareWechat.click {
          shareComponent?.shareFileWechat()
          dismiss()
        }
      }

      ShareType.TEXT -> {
        tvShareWeibo.visibility = View.GONE
        tvShareTimeline.visibility = View.GONE
        tvOpenBrowser.visibility = View.GONE
        tvCopyLink.visibility = View.GONE

        // TEXT handlers do not call dismiss, so the sheet stays open after sharing.
        tvShareWechat.click {
          shareComponent?.createShareText()?.shareToWechat()
        }
        tvShareQQ.click {
          shareComponent?.createShareText()?.shareToQQ()
        }
      }

      else -> {}
    }
    // An empty title keeps whatever text the layout gives tvTitle.
    if (title.isNotEmpty()) tvTitle.text = title
    hsView.let {
      it.isFillViewport = this@ShareSheet.isFillViewport
      it.setPaddingLeft(paddingInt)
      it.setPaddingRight(paddingInt)
      // Padding and fill-viewport change the scroll view's measurement, so a new layout pass is
      // requested.
      it.requestLayout()
    }

  }

  fun enabledMiniProgram(flag: Boolean): ShareSheet {
    this.enabledMiniProgram = flag
    return this
  }

  /**
   * The disable setters only set their flag to true; none of them turns a button back on.
   */
  fun disableWeChat(): ShareSheet {
    this.disableWeChat = true
    return this
  }

  fun disableTimeline(): ShareSheet {
    this.disableTimeline = true
    return this
  }

  fun disableWeibo(): ShareSheet {
    this.disableWeibo = true
    return this
  }

  fun disableQQ(): ShareSheet {
    this.disableQQ = true
    return this
  }

  fun showActionBrowser(): ShareSheet {
    this.showActionBrowser = true
    return this
  }

  fun showEWx(): ShareSheet {
    this.showEWx = true
    return this
  }

  fun setShareType(shareType: ShareType): ShareSheet {
    this.shareType = shareType
    return this
  }

  fun provideShareTitle(title: String): ShareSheet {
    this.shareTitle = title
    return this
  }

  fun provideShareContent(content: String): ShareSheet {
    this.shareContent = content
    return this
  }

  fun provideShareFilePath(filePath: String): ShareSheet {
    this.shareFilePath = filePath
    return this
  }


  fun provideShareUrl(url: String): ShareSheet {
    val shareId = UserController.userId()
    // Appends the current user id as a shareId router parameter, so a link shared by user 42
    // carries shareId=42; if addRouterParam returns null, shareUrl becomes empty.
    this.shareUrl = url.addRouterParam("shareId" to shareId) ?: ""
    return this
  }

  fun provideActionListener(actionListener: OnShareListener): ShareSheet {
    this.actionListener = actionListener
    return this
  }

  fun provideShareImgUrl(shareImgUrl: String): ShareSheet {
    this.shareImgUrl = shareImgUrl
    return this
  }

  fun provideFillViewport(flag: Boolean): ShareSheet {
    isFillViewport = flag
    return this
  }

  fun provideShareViewTitle(title: String): ShareSheet {
    this.title = title
    return this
  }

  fun provideLayoutPadding(dp: Int): ShareSheet {
    this.paddingInt = dp
    return this
  }

  fun provideSharePageName(pageName: String): ShareSheet {
    this.sharePageName = pageName
    return this
  }

  /**
   * Returns the same instance without doing any work; the settings take effect only when initView
   * runs.
   */
  fun build(): ShareSheet {
    return this
  }

  override fun getLayoutId(): Int {
    return R.layout.layout_share_sheet
  }

  /**
   * Default page name, kept when provideSharePageName is never called.
   */
  private var sharePageName = "其他"

}
