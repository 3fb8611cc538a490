/*
 * Lets the user pick the maximum number of parallel downloads from three radio buttons whose tags
 * hold the counts as strings. On open, the button tagged with UserController's current value is
 * checked and marked with a blue hook drawable. Picking a value stores it through UserController,
 * sets RESULT_OK and finishes. Options 2 and 3 require the profile's plusUser flag; without it the
 * check falls back to option 1 and PlusCenterActivity opens, with nothing saved. Leaving through
 * the title bar returns RESULT_CANCELED.
 */
package com.elrelio.logic.module.mine.ui

import android.app.Activity
import android.widget.RadioButton
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.DownloadThreadPresenter
import com.elrelio.logic.module.mine.constracts.DownloadThreadView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import kotlinx.android.synthetic.main.activity_download_thread.*

/**
 * Description 设置最大缓存数量
 */
class DownloadThreadActivity : BaseMvpActivity<DownloadThreadPresenter>(), DownloadThreadView {
    override fun providePresenter(): DownloadThreadPresenter {
        return DownloadThreadPresenter(this)
    }

    override fun initView() {
        title_bar.setTitleBackListener { setResult(Activity.RESULT_CANCELED); finish() }

        // Relies on each button's tag being the string form of its count; a stored value of 2
        // finds the button tagged "2".
        rg_download_count.findViewWithTag<RadioButton>(UserController.maxDownloadThread().toString()).isChecked = true
        rg_download_count.findViewWithTag<RadioButton>(UserController.maxDownloadThread().toString()).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_blue_hook), null)

        rb_download_count_1.click {
            // The group has already moved the check when this runs. Only the checked button gets
            // the hook and the other two are cleared, so exactly one shows it.
            if (rb_download_count_1.isChecked) {

                rb_download_count_1.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_blue_hook), null)
                rb_download_count_2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                rb_download_count_3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

                setResult(Activity.RESULT_OK)

                // The tag string is parsed into the stored count, so a tag must always match the
                // count it stands for.
                UserController.setMaxDownloadThread((rb_download_count_1.tag as String).toInt())
                UserController.maxDownloadThread()
                finish()
            }
        }

        rb_download_count_2.click {
            // Counts above 1 are open only to profiles whose plusUser flag is set.
            if (UserController.loadUserProfile().plusUser.plusUser) {
                if (rb_download_count_2.isChecked) {

                    rb_download_count_2.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_blue_hook), null)
                    rb_download_count_1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    rb_download_count_3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    setResult(Activity.RESULT_OK)
                    UserController.setMaxDownloadThread((rb_download_count_2.tag as String).toInt())
                    UserController.maxDownloadThread()
                    finish()
                }
            } else {
                // The check moves back to option 1 so the group shows a value the user may have.
                // The stored setting is unchanged and this screen stays open beneath
                // PlusCenterActivity.
                rb_download_count_1.isChecked = true
                internalStartActivity(PlusCenterActivity::class.java)
            }
        }

        rb_download_count_3.click {
            // Same plusUser gate and fallback as option 2.
            if (UserController.loadUserProfile().plusUser.plusUser) {
                if (rb_download_count_3.isChecked) {

                    rb_download_count_3.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_blue_hook), null)
                    rb_download_count_2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    rb_download_count_1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    setResult(Activity.RESULT_OK)
                    UserController.setMaxDownloadThread((rb_download_count_3.tag as String).toInt())
                    UserController.maxDownloadThread()
                    finish()
                }
            } else {
                rb_download_count_1.isChecked = true
                internalStartActivity(PlusCenterActivity::class.java)
            }
        }
    }

    // Nothing to fetch; initView reads everything it needs from UserController.
    override fun loadData() {
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_download_thread
    }

    override fun useEventBus(): Boolean {
        // This screen neither posts to nor subscribes to the event bus.
        return false
    }

    companion object {
        const val RESULT_PARAM_COUNT = "reslut_count"
    }
}
