/*
 * Presenter for VideoView that adds nothing to BaseRCPresenter.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class VideoPresenter(view: VideoView) : BaseRCPresenter<VideoView>(view)
