/*
 * Shows the first-launch guide as a four-page pager. The "first_install" preference is set to
 * false as soon as the screen initializes, so merely opening the guide marks it as seen. The skip
 * button opens login and finishes this activity.
 */
package com.elrelio.logic.module.common.ui

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.R
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.BaseRCPresenter

class GuideActivity : BaseMvpActivity<BaseRCPresenter<MVPView>>() {
  override fun providePresenter(): BaseRCPresenter<MVPView> = BaseRCPresenter(this)

  override fun useEventBus(): Boolean = false

  override fun provideViewRes(): Int = R.layout.activity_guide

  /**
   * The guide loads no data because its pages come only from GuideFragment.
   */
  override fun loadData() {
  }

  override fun initView() {
    // The flag is written before any page is viewed, whether or not the user skips.
    SPUtils.getInstance().put("first_install",false)
    //跳过
    findViewById<TextView>(R.id.tv_jump).click {
      launchLogin(forcePhoneLogin = true)
      // Finishing here removes the guide from the back stack after login is launched.
      finish()
    }
    initVP()
  }

  private fun initVP() {
    findViewById<ViewPager>(R.id.vp_guide).apply {
      adapter = GuidePagerAdapter(supportFragmentManager)
    }
  }

  /**
   * Each page is a new GuideFragment for positions 0 through 3. The state adapter can destroy
   * fragments that are far off screen and recreate them through getItem.
   */
  class GuidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
      return GuideFragment.newInstance(position)
    }

    override fun getCount(): Int {
      return 4
    }
  }
}
