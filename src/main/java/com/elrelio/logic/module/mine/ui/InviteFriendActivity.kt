/*
 * Shows a looping carousel of invite posters and lets a logged-in user share the poster on screen
 * to WeChat or WeChat Moments, or save it. It also opens a dialog listing the users who registered
 * through the invite. loadData asks the presenter for posters and text, and providePostersAndDoc
 * stores them, refreshes the banner and shows it. A share click records currShareType and asks the
 * current InvitePosterFragment for a bitmap. The fragment answers through privadeCapturePoster,
 * which acts on currShareType, so that field must be set before capturePoster runs.
 */
package com.elrelio.logic.module.mine.ui

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.InviteFriendPresenter
import com.elrelio.logic.module.mine.constracts.InviteFriendView
import com.elrelio.logic.module.mine.dialog.InviteRecordDialog
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.GuideDialog
import com.elrelio.service_lib.api.bean.InviteDoc
import com.elrelio.service_lib.api.bean.ShareRegisterUser
import com.shizhefei.view.indicator.BannerComponent
import com.shizhefei.view.indicator.FixedIndicatorView
import com.shizhefei.view.indicator.IndicatorViewPager
import kotlinx.android.synthetic.main.activity_invite_friend.*

class InviteFriendActivity : BaseMvpActivity<InviteFriendPresenter>(), InviteFriendView {

    private var indicatorViewPager: BannerComponent? = null

    private var adapter: IndicatorViewPager.IndicatorFragmentPagerAdapter? = null

    private var posters: List<String>? = null
    private var docPoster = ""
    private var qrcodeUrl = ""
    private var guide: CharSequence = ""

    // Built lazily, so the dialog and its listeners exist only once records are first opened.
    // Load-more passes false to shareRegisterUserPage, while refresh uses the default argument. A
    // time change stores the new time string in the presenter before reloading, so the reload uses
    // it.
    private val inviteRecordDialog: InviteRecordDialog by lazy {
        InviteRecordDialog(this).apply {
            onLoadMoreListener = { presenter?.shareRegisterUserPage(false) }
            onRefreshListener = { presenter?.shareRegisterUserPage() }
            onTimeChangeListener = {
                presenter?.currentTimeString = it
                presenter?.shareRegisterUserPage()
            }
        }
    }


    // -1 matches no SHARE_ constant, so a bitmap that arrives before any share click is ignored by
    // privadeCapturePoster.
    private var currShareType = -1

    override fun providePresenter() = InviteFriendPresenter(this)

    override fun initView() {
        viewPager.setPageTransformer(false, ScalePageTransformer())
        simpleTitleBar.rightTextView.apply {
            click {
                showGuideDialog()
            }
        }
        ll_wechat.click {
            // The share type is set and a capture is started only when doOrToastLogin returns
            // true.
            if (SessionController.doOrToastLogin()) {
                currShareType = SHARE_WECHAT
                capturePoster()
            }
        }
        ll_wechat_moments.click {
            if (SessionController.doOrToastLogin()) {
                currShareType = SHARE_WECHAT_MOMENTS
                capturePoster()
            }
        }
        ll_save.click {
            if (SessionController.doOrToastLogin()) {
                currShareType = SHARE_SAVE
                capturePoster()
            }
        }
        // The dialog is shown first, then its list is loaded with the default arguments.
        btn_records.click {
            inviteRecordDialog.show()
            presenter?.shareRegisterUserPage()
        }
        initViewPager()
    }

    private fun showGuideDialog() {
        GuideDialog(this).setGuideTitle(R.string.mine_invite_friend_guide)
            .setGuideText(presenter?.parseMarkdown(guide) ?: "")
            .show()
    }

    override fun loadData() {
        presenter?.loadPosters()
        presenter?.listShareDoc()
    }

    private fun initViewPager() {
        // Stays hidden until providePostersAndDoc has data and makes it visible.
        viewPager.visibility = View.GONE
        indicatorViewPager = BannerComponent(vp_indicator as FixedIndicatorView, viewPager as ViewPager, true)
        val inflate = LayoutInflater.from(applicationContext)
        adapter = object : IndicatorViewPager.IndicatorFragmentPagerAdapter(supportFragmentManager) {

            // Returns 0 while posters is null, so getFragmentForPage and its posters!! are reached
            // only after posters are set.
            override fun getCount(): Int = posters?.size ?: 0

            override fun getViewForTab(position: Int, convertView: View?, parent: ViewGroup?): View {
                return inflate.inflate(R.layout.layout_invite_friend_indicator, parent, false)
            }

            override fun getFragmentForPage(position: Int): Fragment {
                // Every page gets the same qrcodeUrl and docPoster, read when the fragment is
                // created.
                return InvitePosterFragment.newInstance(posters!![position], qrcodeUrl, docPoster)
            }

        }
        indicatorViewPager?.adapter = adapter
    }

    override fun providePostersAndDoc(posters: List<String>, inviteDoc: InviteDoc) {
        tv_invite_friend_tip.text = presenter?.parseMarkdown(inviteDoc.docBeforeShare)
        this.posters = posters
        this.guide = inviteDoc.docGuide
        this.qrcodeUrl = inviteDoc.qrcodeUrl
        this.docPoster = inviteDoc.docPoster
        // The fields are assigned before this notify, so pages created afterwards receive the new
        // poster list, QR code and text.
        indicatorViewPager?.notifyDataSetChanged()
        val size = posters.size
        // Starts far from both ends so the banner can scroll either way. The start is rounded down
        // to a multiple of size, so item % size is 0. For example, with 4 posters, 1073741823
        // becomes 1073741820. With an empty list the start is left unrounded.
        var item = Int.MAX_VALUE / 2
        if (size > 0) {
            item -= item % size
        }
        viewPager.setCurrentItem(item, false)
        viewPager.visibility = View.VISIBLE
    }

    override fun provideInviteList(
        data: List<ShareRegisterUser>,
        hasMore: Boolean,
        isRefresh: Boolean,
        total: Int) {
        inviteRecordDialog.setData(data, hasMore, isRefresh, total)
    }

    // If the adapter is null or the current page is not an InvitePosterFragment, nothing is
    // captured and no callback follows.
    private fun capturePoster() {
        (adapter?.currentFragment as? InvitePosterFragment)?.capturePoster()
    }

    // Called back by InvitePosterFragment with the rendered poster, which may be null. Share types
    // outside the three constants do nothing.
    fun privadeCapturePoster(bitmap: Bitmap?) {
        when (currShareType) {
            SHARE_WECHAT -> {
                presenter?.shareWechat(getString(R.string.mine_invite_friend_to_study_together), docPoster, bitmap)
            }
            SHARE_WECHAT_MOMENTS -> {
                presenter?.shareWechatMoments(getString(R.string.mine_invite_friend_to_study_together), docPoster, bitmap)
            }
            SHARE_SAVE -> {
                presenter?.saveToAlbum(bitmap, "")
            }
        }
    }

    // Returns the container's measured width and height, both 0 before layout.
    // InvitePosterFragment reads any 0 as unknown and skips resizing.
    fun getViewPageContainerSize(): IntArray {
        return intArrayOf(viewPageContainer.measuredWidth, viewPageContainer.measuredHeight)
    }

    override fun provideViewRes(): Int = R.layout.activity_invite_friend

    override fun useEventBus(): Boolean = false
}
