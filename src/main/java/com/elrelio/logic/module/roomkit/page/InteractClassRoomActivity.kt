/*
 * Hosts the interactive classroom screen. It reads a section id into the presenter, first shows a
 * debug fragment in the main container, and swaps in the classroom fragment with that id when
 * enterInteractClassRoomFragment is called. Audio focus is held between resume and destroy.
 */
package com.elrelio.logic.module.roomkit.page

import com.elrelio.logic.R
import com.elrelio.logic.module.roomkit.common.AudioFocusUtils
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.misalix.router.getToMbaUri
import per.goweii.statusbarcompat.StatusBarCompat

/**
 * @description：打开互动课堂主页面
 */
class InteractClassRoomActivity :
    BaseMvpActivity<InteractClassRoomPresenter>(), InteractClassRoomView {

    override fun parseParam() {
        super.parseParam()
        presenter?.apply {
            // Prefer the router uri's query parameter, fall back to the intent extra
            val toMbaUri = intent.getToMbaUri()
            // A value missing from either source is stored as an empty string, never null.
            sectionId = (if (toMbaUri == null) {
                intent?.getStringExtra(PARAM_SECTION_ID)
            } else {
                toMbaUri.getQueryParameter(PARAM_SECTION_ID)
            }).orEmpty()
        }
    }

    override fun providePresenter() = InteractClassRoomPresenter(this)

    override fun provideViewRes() = R.layout.activity_interact_class_room

    override fun useEventBus() = false
    override fun initView() {
        StatusBarCompat.setIconLight(this)
    }

    override fun loadData() {
        showInteractClassRoomDebugFragment()
    }

    override fun onResume() {
        super.onResume()
        // Requested on every resume, so focus is asked for again after returning to the screen.
        AudioFocusUtils.requestAudioFocus(this)
    }

    private fun showInteractClassRoomDebugFragment() {
        supportFragmentManager.beginTransaction().run {
            // Added rather than replaced, making it the container's first fragment until
            // enterInteractClassRoomFragment replaces it.
            add(R.id.interact_class_room_main, InteractClassRoomDebugFragment())
            commitAllowingStateLoss()
        }
    }

    /**
     * A null presenter passes an empty section id.
     */
    fun enterInteractClassRoomFragment() {
        supportFragmentManager.beginTransaction().run {
            replace(
                R.id.interact_class_room_main,
                InteractClassRoomFragment.newInstance(presenter?.sectionId.orEmpty())
            )
            commitAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        AudioFocusUtils.releaseAudioFocus()
        super.onDestroy()
    }

    companion object {
        const val PARAM_SECTION_ID = "sectionId"
    }
}
