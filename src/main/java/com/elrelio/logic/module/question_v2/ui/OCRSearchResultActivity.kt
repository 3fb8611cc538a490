/*
 * Shows the results of a photo-based question search and lets the user retake the photo or open a
 * consult page. The view model is lateinit and is assigned only inside providePresenter, together
 * with the presenter it wraps, so that call must come before parseParam, loadData or any bus
 * event. The intent and a fetch request are sent to the view model as OCRIntentEvent values.
 * Results come back through provideQuesPic, provideSearchResult or provideEmpty. Matches fill a
 * ViewPager2 that cannot be swiped and is driven by a SearchResultTabView, and the loaded
 * picture's height can cap how far the content panel drags.
 */
package com.elrelio.logic.module.question_v2.ui

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.player.utils.OnBackCallback
import com.elrelio.logic.module.question.ui.PhotoSearchCaptureActivity
import com.elrelio.logic.module.question.ui.ServiceQrCodeActivity
import com.elrelio.logic.module.question.v2.search.SearchResultTabView
import com.elrelio.logic.module.question_v2.constracts.OCRSearchQuesPresenter
import com.elrelio.logic.module.question_v2.constracts.OCRSearchQuesView
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.utils.createVpAdapter
import com.elrelio.logic.module.question_v2.view.FlexLinearLayoutV2
import com.elrelio.logic.module.question_v2.viewmodel.OCRIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.OCRSearchQuesViewModelFactory
import com.elrelio.logic.module.question_v2.viewmodel.OCRSearchResultViewModel
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.logic.sys.widget.CoverView

import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

class OCRSearchResultActivity : BaseMvpActivity<OCRSearchQuesPresenter>(),
    OCRSearchQuesView {

    /**
     * Intent extra keys. The intent itself is parsed by the view model, not by this class.
     */
    companion object {
        const val PARAM_PIC_PATH = "pic_path"
        const val PARAM_SUBJECT_ID = "subject_id"
        const val PARAM_KEY_WORD = "keyword"
    }

    private var onBackCallback: OnBackCallback? = null
    /**
     * Built on first use and anchored to the consult icon. The lazy is unsynchronized, so it must
     * only be touched from a single thread.
     */
    private val consultPopup: PopupLayer by lazy(LazyThreadSafetyMode.NONE) {
        AnyLayer.popup(findViewById<ImageView>(R.id.iv_consult)).apply {
            // Touches outside the popup are not intercepted, so the page stays usable while the
            // tip is showing.
            outsideInterceptTouchEvent(false)
            backgroundAlign(false)
            // The popup sits to the left of and above the icon, shifted a further 6dp left.
            horizontal(PopupLayer.Align.Horizontal.TO_LEFT)
            vertical(PopupLayer.Align.Vertical.ABOVE)
            offsetYdp(0f)
            offsetXdp(-6f)
            contentView(R.layout.layout_ques_consult_popup)
                .contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        // Zooms in from 92% scale while fading in, and reverses this on exit.
                        return AnimatorHelper.createZoomAlphaInAnim(
                            target,
                            0.92f,
                            0f,
                        )
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createZoomAlphaOutAnim(
                            target,
                            0.92f,
                            0f,
                        )
                    }
                })
            // Tapping the non_ask_popup view both dismisses the tip and opens the same QR code
            // page as the icon.
            onClickToDismiss(
                { _, _ ->
                    this@OCRSearchResultActivity.internalStartActivity(ServiceQrCodeActivity::class.java)
                },
                R.id.non_ask_popup
            )
        }
    }

    private lateinit var viewModel: OCRSearchResultViewModel

    override fun provideViewRes() = R.layout.activity_ocr_search_ques

    /**
     * Builds the presenter and the view model at the same point, so both share the same presenter
     * instance.
     */
    override fun providePresenter(): OCRSearchQuesPresenter {
        val p = OCRSearchQuesPresenter(this)
        viewModel = ViewModelProvider(
            this,
            OCRSearchQuesViewModelFactory(p)
        )[OCRSearchResultViewModel::class.java]
        return p
    }

    override fun useEventBus() = true

    override fun parseParam() {
        viewModel.handleIntentEvent(OCRIntentEvent.OnParseIntent(intent))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A registered back callback is consumed once before the page finishes
        val callBack = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (onBackCallback != null) {
                    onBackCallback!!.onBack()
                    onBackCallback = null
                } else {
                    finish()
                }
            }
        }
        // Registered with this activity as lifecycle owner, so the dispatcher drops it once the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, callBack)
    }

    /**
     * In the ProjectController.isGK() case the consult icon and its first-use tip are both
     * skipped, and the empty-state text switches to the matching string.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.iv_consult).apply {
            visibility = if (ProjectController.isGK()) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.empty_txt).setText(
            if (ProjectController.isGK())
                R.string.com_gk_search_no_ask
            else
                R.string.com_search_no_ask
        )

        click(findViewById<ImageView>(R.id.iv_consult)) {
            internalStartActivity(ServiceQrCodeActivity::class.java)
        }

        // Retaking a photo opens the capture screen and closes this one, so back does not return
        // to the old result.
        click(findViewById<TextView>(R.id.btn_again)) {
            PhotoSearchCaptureActivity.start(this)
            finish()
        }

        click(findViewById<ImageView>(R.id.iv_back)) {
            finish()
        }

        val searchResultTabView = findViewById<SearchResultTabView>(R.id.tabview)
        val viewPage = findViewById<ViewPager2>(R.id.vp_content)
        // Binds tabs and pager before any result arrives, because provideSearchResult only sets
        // the adapter and the tab count.
        searchResultTabView.attachViewPage(viewPage)

        if (!ProjectController.isGK()) {
            setPopupTipsGuide()
        }
    }

    override fun loadData() {
        viewModel.handleIntentEvent(OCRIntentEvent.OnFetchQuestion)
    }

    @Subscriber(mode = ThreadMode.MAIN)
    fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            // Only event id 144 is handled. Its payload is forwarded as a subject id only when it
            // is an Int, and any other payload is ignored.
            144 -> {
                val subjectId = event.obg as? Int
                if (subjectId != null) {
                    viewModel.handleIntentEvent(OCRIntentEvent.OnPurchasedVideoCourse(subjectId))
                }
            }
        }
    }

    override fun provideQuesPic(picPath: String) {
        // The callback receives the loaded image's measured height, and post defers the work until
        // layout so that top is valid.
        findViewById<CoverView>(R.id.iv_search_pic).loadPath(picPath) { measureHeight: Int ->
            findViewById<CoverView>(R.id.iv_search_pic).post {
                val picBottom =
                    findViewById<CoverView>(R.id.iv_search_pic).top + measureHeight
                // For example, top 40 and height 300 give picBottom 340. With minScrollBottom 500
                // the drag limit becomes 340, while a picBottom of 600 would leave the limit
                // unchanged.
                if (picBottom < findViewById<FlexLinearLayoutV2>(R.id.layout_content).getMinScrollBottom()) {
                    findViewById<FlexLinearLayoutV2>(R.id.layout_content).limitDragBottom =
                        picBottom
                }
            }
        }
    }

    override fun provideSearchResult(quesList: List<QuestionModel>) {
        findViewById<ViewPager2>(R.id.vp_content).visible()
        findViewById<ConstraintLayout>(R.id.empty_layout).gone()
        // Swiping is disabled, so pages change only through the tab view attached in initView.
        findViewById<ViewPager2>(R.id.vp_content).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.vp_content).adapter = createVpAdapter(quesList)
        // The tab count is taken from the same list that was passed to the adapter.
        findViewById<SearchResultTabView>(R.id.tabview).setNewTabData(quesList.size)
    }

    /**
     * This is the inverse of provideSearchResult: the pager is hidden and the empty layout shown
     * in its place.
     */
    override fun provideEmpty() {
        findViewById<ViewPager2>(R.id.vp_content).gone()
        findViewById<ConstraintLayout>(R.id.empty_layout).visible()
        findViewById<FlexLinearLayoutV2>(R.id.layout_content).isNeedRequestLayout = true
    }

    private fun setPopupTipsGuide() {
        // The tip is shown only on first use. It is marked used as soon as it appears, so closing
        // it early still stops it from showing again.
        if (FirstGuide.OCRSearchResult.isFirstUse()) {
            consultPopup.onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                    FirstGuide.OCRSearchResult.setUsed()
                    // Dismiss the tip automatically after 5 seconds
                    lifecycleScope.launch {
                        delay(5000)
                        layer.dismiss()
                    }
                }

                override fun onDismiss(layer: Layer) {
                    lifecycleScope.cancel()
                }
            })
            consultPopup.show()
        }
    }

    /**
     * Each call replaces the previous callback, so only the latest one runs on the next back
     * press.
     */
    fun setBackCallBack(callback: OnBackCallback) {
        onBackCallback = callback
    }
}
