/*
 * Fetches a video's file info through the presenter without setting up any player. The intent is
 * handed to the presenter in parseParam, and then loadData asks the presenter to fetch by player
 * id. The result comes back through onPlay, which only logs it.
 */
package com.elrelio.logic.module.course.ui

import android.content.res.Configuration
import com.elneren.common.ext.gone
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.visible
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.course.constracts.WithoutPlayerPresenter
import com.elrelio.logic.module.course.constracts.WithoutPlayerView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import kotlinx.android.synthetic.main.activity_without_video_player.*

/**
 * 不初始化播放器，直接按播放器 id 拉取文件信息的页面
 */
class WithoutPlayerActivity : BaseMvpActivity<WithoutPlayerPresenter>(), WithoutPlayerView {

	override fun providePresenter() = WithoutPlayerPresenter(this)

	override fun provideViewRes() = R.layout.activity_without_video_player

	override fun useEventBus() = false

	override fun parseParam() {
		presenter?.parseParam(intent)
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		// In landscape the status bar spacer is hidden. Back in portrait it is shown again, so
		// rotating twice restores the original layout.
		val needHore = isLandscape(newConfig)
		if (needHore) status_bar_view.gone()
		if (!needHore) status_bar_view.visible()


	}

	override fun initView() {
		logD("initView")
	}

	override fun loadData() {
		// initPlayer runs before the fetch, and it only logs, so no player exists when the
		// presenter answers.
		initPlayer()
		presenter?.fetchFileInfoByPlayerId()
	}


	private fun initPlayer() {
		logD("initPlayer")

	}

	override fun onPlay(info: MBAVideoInfo) {
		logD("onPlay")
	}

}
