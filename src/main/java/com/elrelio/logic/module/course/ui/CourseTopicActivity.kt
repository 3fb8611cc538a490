/*
 * Shows a topic page. loadData hands the intent's "url" extra to the presenter, which parses it
 * and then requests the topic, and provideTopicCourse receives the result. That callback titles
 * the bar and fills the course list. For type 2 it puts a video player into the top container, and
 * for type 3 a tappable image. The player, once created, is shared by rotation handling, back
 * handling and onDestroy. Those lock or unlock the AppBarLayout's scrolling so the header stays
 * put while playing or in landscape.
 */
package com.elrelio.logic.module.course.ui

import android.graphics.Bitmap
import android.content.res.Configuration
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.elneren.common.ext.getAppScreenWidth
import com.elneren.common.ext.isPortrait
import com.elneren.common.ext.getScreenRotation
import com.elneren.common.ext.visible
import com.elneren.common.ext.gone
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.TopicCourseAdapter
import com.elrelio.logic.module.course.constracts.CourseTopicPresenter
import com.elrelio.logic.module.course.constracts.CourseTopicView
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.core.DefaultVodPlayerCallback
import com.elrelio.logic.module.player.mdoel.MBAMediaInfo
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.disableScroll
import com.elrelio.logic.sys.ext.enableScroll
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.CourseTopic
import com.elrelio.service_lib.api.bean.MBAVideoInfo

/**
 * 专题详情
 */
class CourseTopicActivity : BaseMvpActivity<CourseTopicPresenter>(), CourseTopicView {

  private var topicCourseAdapter: TopicCourseAdapter? = null
  /**
   * Stays null unless a type-2 topic builds it, and every use goes through a safe call, so pages
   * without video skip all player work.
   */
  private var player: MBATXVodPlayer? = null

  override fun providePresenter(): CourseTopicPresenter? {
    return CourseTopicPresenter(this)
  }

  override fun useEventBus(): Boolean {
    return false
  }

  override fun provideViewRes(): Int {
    return R.layout.activity_course_topic
  }

  // Plain field so it does not clash with Activity.getTitle()
  @JvmField
  protected var title = ""

  override fun initView() {
    initRV()

    findViewById<CommonTitleBar>(R.id.title_bar).setTitleBackListener(object : TitleBackListener {
      override fun onBack() {
        finish()
      }
    })

  }

  override fun loadData() {
    presenter?.apply {
      // A missing intent or extra becomes an empty string, so parseUrlParam always receives a
      // non-null value.
      val url = intent?.getStringExtra("url") ?: ""
      parseUrlParam(url)
    }
    // Called after parseUrlParam so the request can use whatever the parsing stored on the
    // presenter.
    presenter?.courseTopic()
  }

  override fun onDestroy() {
    player?.destroy()
    super.onDestroy()
  }

  override fun provideTopicCourse(courseTopic: CourseTopic) {
    // Kept so that later course clicks can tag their route with "专题页_" followed by this title.
    title = courseTopic.title
    findViewById<CommonTitleBar>(R.id.title_bar).setTitle(courseTopic.title)
    // labelFlag picks which of the two lists the adapter shows; the other list is ignored.
    if (courseTopic.labelFlag) {
      topicCourseAdapter?.setDataLabelCourse(courseTopic.labelCourseList)
    } else {
      topicCourseAdapter?.setDataCourse(courseTopic.courseList)
    }
    topicCourseAdapter?.hasImage = courseTopic.hasImage()
    // Any type other than 2 or 3 leaves the top container empty.
    when (courseTopic.type) {
      2 -> loadTopicVideo(courseTopic.introImage, courseTopic.introVideo)
      3 -> loadTopicImg(courseTopic.introImage, courseTopic.routerUrl)
    }
  }

  private fun initRV() {
    findViewById<RecyclerView>(R.id.rv_course_list).layoutManager = LinearLayoutManager(this)
    topicCourseAdapter = TopicCourseAdapter()
    findViewById<RecyclerView>(R.id.rv_course_list).adapter = topicCourseAdapter
    topicCourseAdapter?.onCourseItemClick = {
      // The interceptor rewrites the item's URL before navigation, adding a from parameter that
      // names this topic page.
      MbaRouter.routerWithUrl(it.relaUrl, urlInterceptor = {
        MbaRouter.addFromParam(it, "专题页_$title")
      })
    }
  }

  private fun loadTopicImg(imgUrl: String, routeUrl: String) {
    val imageView = ImageView(this)
    imageView.click { MbaRouter.routerWithUrl(routeUrl) }
    findViewById<FrameLayout>(R.id.ly_top_container).addView(imageView)
    // The bitmap is requested at a 750x750 target; the view is then sized to screen width with its
    // height scaled to keep the aspect ratio.
    ImageLoader.bitmap(this, imgUrl, object : SimpleTarget<Bitmap>(750, 750) {
      override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        resource.apply {
          val imgWidth = width
          val iconHeight = height
          val iconWidth: Int = this@CourseTopicActivity.getAppScreenWidth()
          // Multiplying before dividing keeps integer precision, e.g. a 750x500 bitmap on a
          // 1080-wide screen gives 500*1080/750 = 720.
          val imgHeight = iconHeight * iconWidth / imgWidth

          imageView.layoutParams.apply {
            width = this@CourseTopicActivity.getAppScreenWidth()
            height = imgHeight
          }
          imageView.setImageBitmap(this)
        }
      }
    })
  }

  private fun loadTopicVideo(introImgUrl: String, videoUrl: String) {
    player = MBATXVodPlayer(this)
    findViewById<FrameLayout>(R.id.ly_top_container).addView(player!!)
    // The video URL goes in as the info object's uri, while the intro image is shown
    // separately through loadCover.
    val mediaInfo = MBAVideoInfo(uri = videoUrl)
    player?.apply {
      playerType = 3
      addLifecycle(this@CourseTopicActivity.lifecycle)
      loadCover(introImgUrl)
      setDataSource(mediaInfo)
      setCallBack(object : DefaultVodPlayerCallback() {
        // Playback locks the header, and pausing calls resetPlayerDrag, which unlocks it only in
        // portrait when the player is not playing.
        override fun onPlayBegin() {
          forbidPlayerDrag()
        }

        override fun onPlayPause() {
          resetPlayerDrag()
        }

        override fun onBackClick() {
          finish()
        }

        override fun onLoadInfo(mbaVideoInfo: MBAMediaInfo) {
        }

      })
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Rotation 0 shows the title bar and may unlock scrolling; any other rotation hides the bar
    // and locks scrolling.
    if (getScreenRotation() == 0) {
      resetPlayerDrag()
      findViewById<CommonTitleBar>(R.id.title_bar).visible()
    } else {
      forbidPlayerDrag()
      findViewById<CommonTitleBar>(R.id.title_bar).gone()
    }
  }

  private fun forbidPlayerDrag() {
    findViewById<AppBarLayout>(R.id.ly_bar).disableScroll()
  }

  private fun resetPlayerDrag() {
    if (this.isPortrait()) {
      // With no player the comparison is null == false, which is false, so scrolling is left as it
      // is.
      if (player?.isPlaying() == false) {
        findViewById<AppBarLayout>(R.id.ly_bar).enableScroll()
      }
    }
  }


  override fun onBackPressed() {
    // The local copy lets the mutable property be smart-cast to non-null.
    val player = player
    // When a player exists the back press goes only to it, and the activity's default handling is
    // skipped.
    if (player != null) {
      player.onBackPressed()
    } else {
      super.onBackPressed()
    }
  }

}
