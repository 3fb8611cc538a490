/*
 * Shows a screen for booking a correcting service. The presenter parses the launching intent's url
 * extra, reloads the detail on every resume, and sends results back through provideCorrecting,
 * enableBuy and provideStockState. The user picks one teacher, and the presenter stores that
 * teacher and checks its stock. The buy button passes to the presenter's perGoBuy only when a
 * teacher is chosen and the notice box is ticked. Scrolling fades in the title bar and switches
 * the title, back icon and status-bar icons between light and dark.
 */
package com.elrelio.logic.module.question.ui

import android.graphics.Bitmap
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.elneren.common.ext.color
import com.elneren.common.ext.getScreenWidth
import com.elneren.common.ext.setImageResource
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.CorrectingTeacherAdapter
import com.elrelio.logic.module.question.constracts.CorrectingPresenter
import com.elrelio.logic.module.question.constracts.CorrectingView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.Correcting
import kotlinx.android.synthetic.main.activity_correcting.*
import org.simple.eventbus.Subscriber
import per.goweii.statusbarcompat.StatusBarCompat

/**
 * 预约批改页面
 */
class CorrectingActivity : BaseMvpActivity<CorrectingPresenter>(), CorrectingView {

    /**
     * Created in initRV, which initView calls, so provideCorrecting depends on initView having run
     * first.
     */
    private var correctingTeacherAdapter: CorrectingTeacherAdapter? = null

    override fun providePresenter(): CorrectingPresenter = CorrectingPresenter(this)

    override fun loadData() = Unit

    override fun provideViewRes(): Int = R.layout.activity_correcting

    override fun initView() {

        // A missing url extra reaches the presenter as an empty string rather than null.
        presenter?.parseUrlParam(intent.getStringExtra("url") ?: "")
        StatusBarCompat.setIconLight(this)

        initRV()

        iv_back.click { finish() }
        tv_notice.click { presenter?.showNotice() }
        sv_content.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->

            if (scrollY < 0) return@setOnScrollChangeListener
            //标题栏动画
            val alpha: Float = scrollY / iv_correcting_cover.height.toFloat()
            ll_bar.alpha = alpha
            // Past the height of ly_title the bar turns dark with dark status-bar icons, and above
            // it the bar returns to white text with light icons; the current text colour is
            // checked before either branch runs.
            if (scrollY > ly_title.height && tv_title.currentTextColor != resources.getColor(R.color.colorBlack)) {
                tv_title.setTextColor(color(R.color.colorLabelBlack))
                iv_back.setImageResource(R.drawable.ic_title_bar_back)
                iv_back.setColorFilter(
                    resources.getColor(R.color.colorLabelBlack)
                )
                StatusBarCompat.setIconDark(this)
            } else if (scrollY < ly_title.height && tv_title.currentTextColor != resources.getColor(R.color.colorWhite)) {
                tv_title.setTextColor(
                    color(R.color.colorWhite)
                )
                iv_back.setImageResource(R.drawable.ic_title_bar_back)
                iv_back.clearColorFilter()
                StatusBarCompat.setIconLight(this)
            }
        }

        // Every toggle is forwarded so the presenter always holds the notice state.
        cb_notice.setOnCheckedChangeListener { buttonView, isChecked ->
            presenter?.noticeCheck = isChecked
        }


        // The checks run in order: a teacher must be selected in the presenter, then the notice
        // must be ticked. Each failure shows its own toast and stops before perGoBuy.
        tv_buy.click {
            if (presenter?.isSelectedTeacher() != true) {
                toastShort(R.string.ques_correcting_select_teacher_alert)
                return@click
            }
            //选择服务规范前，提示请查看服务规范
            if (!cb_notice.isChecked) {
                toastShort(R.string.ques_correcting_notice_not_read_alert)
                return@click
            }

            presenter?.perGoBuy()
        }

        // This runs after the listener is attached, so a box that was checked forwards false to
        // the presenter; an already unchecked box fires no callback.
        cb_notice.isChecked = false
    }


    override fun onResume() {
        super.onResume()

        // Reloading on every resume refreshes the title, images, teacher list and stock whenever
        // the user returns to this screen.
        presenter?.correctingDetail()
    }


    override fun useEventBus(): Boolean = true

    /**
     * Only event id 15 has an effect, and it finishes the activity; every other id is ignored.
     */
    @Subscriber
    private fun handlePaySuccess(event: BusEvent) {

        when (event.eventId) {
            15 -> {
                finish()
            }
            else -> {
            }
        }
    }

    override fun enableBuy(b: Boolean) {
        tv_buy.isEnabled = b
    }

    override fun provideCorrecting(data: Correcting) {
        tv_title.text = data.title

        ImageLoader.image(iv_correcting_cover, data.coverImage)

        //适配宽度为与外边距与屏幕一样
        ImageLoader.bitmap(this, data.introduceImage, object : SimpleTarget<Bitmap>(750, 750) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val bitW = resource.width
                val bitH = resource.height

                iv_correcting_intro.also {
                    val layoutParams = it.layoutParams
                    val w = (getScreenWidth() - resources.getDimension(R.dimen.marginLot)).toInt()
                    layoutParams.width = w
                    layoutParams.height = w * bitH / bitW
                }.setImageBitmap(resource)
            }
        })


        // Replaces the adapter's rows with the teachers from this response.
        correctingTeacherAdapter?.setNewData(data.teacherList)

    }

    /**
     * Stock decides both the enabled state and the label, and overrides any earlier enableBuy
     * call; the sold-out case also shows a toast.
     */
    override fun provideStockState(inStock: Boolean) {
        tv_buy.isEnabled = inStock
        tv_buy.text = getString(
            if (inStock) {
                R.string.com_buy_now
            } else {
                R.string.ques_correcting_sold_out
            }
        )

        if (!inStock) {
            toastShort(R.string.ques_correcting_sold_out_toast)
        }
    }

    private fun initRV() {

        correctingTeacherAdapter =
            CorrectingTeacherAdapter(mutableListOf()).apply {
                // Keeps a single selection: the tapped row's check flag is toggled, every other
                // checked row is cleared, and each change redraws only its own row.
                setOnItemClickListener { adapter, view, position ->

                    correctingTeacherAdapter?.data?.apply {
                        forEachIndexed { index, correctingTeacher ->
                            if (index == position) {
                                correctingTeacher.apply {
                                    check = !check
                                }

                                correctingTeacherAdapter?.notifyItemChanged(index)
                                // Only a newly checked teacher is passed to the presenter and
                                // checked for stock; unchecking a row changes nothing else.
                                if (correctingTeacher.check) {

                                    presenter?.correctingTeacher = correctingTeacher
                                    //判断是否有货
                                    provideStockState(presenter!!.isInStock(correctingTeacher))
                                }
                            } else {
                                // 全局只有一个可以被选中
                                if (correctingTeacher.check) {
                                    correctingTeacher.check = false
                                    correctingTeacherAdapter?.notifyItemChanged(index)
                                }
                            }
                        }
                    }
                }
            }


        rv_teachers.apply {
            layoutManager =
                LinearLayoutManager(this@CorrectingActivity, RecyclerView.VERTICAL, false)
            adapter = correctingTeacherAdapter

        }
    }
}
