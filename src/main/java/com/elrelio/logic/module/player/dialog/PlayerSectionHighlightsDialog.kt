/*
 * Shows a bottom-sliding player dialog with a horizontal list of section highlights and an
 * optional homework row, or a membership upsell panel in their place. display caches homework and
 * highlights from impl.dynamicState before show(), and initView builds the UI from those cached
 * fields, so they must be set first. Picking an unselected highlight asks impl to seek and closes
 * the dialog. refreshHomework re-reads state only while the dialog is shown. The list width is set
 * after layout so the list leaves room for the icons and the homework row.
 */
package com.elrelio.logic.module.player.dialog

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.getDp
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.player.adapter.SectionHighlightsAdapter
import com.elrelio.logic.sys.UserController
import com.elrelio.service_lib.api.bean.SectionHighlight
import com.elrelio.service_lib.api.bean.SectionHomeWork
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

class PlayerSectionHighlightsDialog(context: Context, impl: PlayerDialogInterface) :
    PlayerDialog(context, impl) {

    /**
     * A click on the highlight that is already selected does nothing and keeps the dialog open,
     * and entries that are not SectionHighlight are ignored.
     */
    private val adapter: SectionHighlightsAdapter = SectionHighlightsAdapter().apply {
        this.setOnItemChildClickListener { adapter, _, position ->
            val data = adapter.data[position]
            if (data is SectionHighlight) {
                if (!data.isSelected) {
                    impl.onSeekHighlightTime(data)
                    dismiss()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_player_section_highlights
    }

    /**
     * Filled by display and refreshHomework and read by initView: a null homework hides the
     * homework row, and null highlights leave the list empty and its width unchanged.
     */
    private var homework: SectionHomeWork? = null
    private var highlights: List<SectionHighlight>? = null

    override fun onCreate() {
        super.onCreate()
        backgroundDimAmount(0.4f)
    }

    /**
     * The passed creator is ignored, so content always enters from and leaves toward the bottom.
     */
    override fun contentAnimator(contentAnimatorCreator: Layer.AnimatorCreator?): DialogLayer {
        return super.contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator =
                AnimatorHelper.createBottomInAnim(target)

            override fun createOutAnimator(target: View): Animator =
                AnimatorHelper.createBottomOutAnim(target)
        })
    }


    override fun initView() {
        contentView?.apply {
            findViewById<FrameLayout>(R.id.fl_section_highlight).click {
                dismiss()
            }
            val dialogPlusTry: View = findViewById(R.id.dialog_plus_try)
            // The upsell shows only on a free course for a non-plus user. Close and try-now both
            // just dismiss, and buy opens the plus center first.
            dialogPlusTry.isVisible = impl.dynamicState.isFreeCourse() && !UserController.isPlusMember()
            dialogPlusTry.findViewById<TextView>(R.id.ai_logo).text = "开通AI会员\n使用看点功能高效学习"
            dialogPlusTry.findViewById<ImageView>(com.misalix.router.R.id.iv_close).click {
                dismiss()
            }
            dialogPlusTry.findViewById<TextView>(R.id.tv_try_now).click {
                dismiss()
            }
            dialogPlusTry.findViewById<TextView>(R.id.tv_buy_now).click {
                dialogPlusTry.context.internalStartActivity(
                    PlusCenterActivity::class.java
                )
                dismiss()
            }

            // The highlight content and the upsell panel are never visible together.
            findViewById<ConstraintLayout>(R.id.cl_content).isVisible =
                findViewById<View>(R.id.dialog_plus_try).isVisible.not()

            findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = this@PlayerSectionHighlightsDialog.adapter
            }
            findViewById<ImageView>(R.id.iv_full_highlights).click {
                impl.onFullHighlights()
                dismiss()
            }

            homework?.let { homework ->
                findViewById<LinearLayout>(R.id.layout_homework).apply {
                    this.isVisible = true
                    // Type 1 always gets the view label. Other types get the view label once
                    // quesHistoryId is above 0 (null counts as 0) or isFinish() is true, and the
                    // practice label otherwise.
                    if (homework.homeworkType == 1) {
                        findViewById<TextView>(R.id.tv_homework_title).text = "课后资料包"
                        findViewById<TextView>(R.id.tv_go_ques).text = "去查看"
                    } else {
                        findViewById<TextView>(R.id.tv_homework_title).text = "课后练习题"
                        if ((homework.quesHistoryId
                                ?: 0) > 0 || homework.isFinish
                        ) {
                            findViewById<TextView>(R.id.tv_go_ques).text = "去查看"
                        } else {
                            findViewById<TextView>(R.id.tv_go_ques).text = "去练习"
                        }
                    }
                    this.click {
                        impl.onHomework(homework)
                    }
                }
            } ?: kotlin.run {
                findViewById<LinearLayout>(R.id.layout_homework).isVisible = false
            }

            highlights?.let { list ->
                adapter.setNewData(list)
                // Gives -1 when nothing is selected, and then no scroll happens. Otherwise the
                // selected item is scrolled to the left edge.
                val index = list.indexOfFirst { it.isSelected }

                // 计算最大宽度并设置 RecyclerView 的宽度
                val recycler = findViewById<RecyclerView>(R.id.recyclerView)
                calculateAndApplyRecyclerMaxWidth(recycler)

                if (index != -1) {
                    val lm = recycler.layoutManager as? LinearLayoutManager
                    lm?.scrollToPositionWithOffset(index, 0)
                }
            }
        }
    }

    /**
     * 刷新弹窗里的作业相关 UI
     */
    fun refreshHomework() {
        // Only the button text is updated. The title, row visibility and highlight list keep what
        // initView set until the dialog is shown again.
        if (!isShown()) return
        contentView?.apply {
            homework = impl.dynamicState.homework()
            highlights = impl.dynamicState.highlights()

            // 如果弹窗正在显示，更新 UI
            homework?.let { homework ->
                // 更新开始答题按钮文案
                if ((homework.quesHistoryId ?: 0) > 0 || homework.isFinish) {
                    findViewById<TextView>(R.id.tv_go_ques).text = "去查看"
                } else {
                    findViewById<TextView>(R.id.tv_go_ques).text = "去练习"
                }
            }
        }
    }

    private fun calculateAndApplyRecyclerMaxWidth(recycler: RecyclerView) {
        // Posted so the parent has been measured. If the parent is not a LinearLayout or its width
        // is still 0, the list keeps its layout width.
        recycler.post {
            val cl = recycler.parent as? LinearLayout ?: return@post
            val containerWidth = cl.width
            if (containerWidth <= 0) return@post

            val ivWidthDp = 44 // iv_full_highlights 宽度 44dp
            // The if-expression adds to the whole sum, so 70dp are reserved without homework and
            // 202dp with it. On a 360dp-wide container that leaves 290dp or 158dp for the list.
            val reserved = 12 + 14 + ivWidthDp + if (homework != null) 88 + 44 else 0
            val maxWidthPx = containerWidth - getDp(reserved)
            val lp =  recycler.layoutParams
            lp.width = maxWidthPx

            recycler.requestLayout()
        }
    }

    override fun display(params: Any?) {
        // Read before show() so that initView builds from the current state.
        homework = impl.dynamicState.homework()
        highlights = impl.dynamicState.highlights()
        show()
    }
}
