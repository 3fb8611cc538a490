/*
 * Shows a bottom sheet, sized to the height passed in, that presents a section's after-class
 * homework and forwards a bottom-button tap to the callback. onCreate subscribes to the view
 * model's homework flow and feeds each item to provideHomeworkData. That method fills the labels,
 * icon and button text, and stores the item for the click handler. Until a non-null item has
 * arrived, the button tap does nothing.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.setHeight
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.CoursePlayerViewModel
import com.elrelio.logic.module.player.utils.OnAfterClassCallback
import com.elrelio.service_lib.api.bean.SectionHomeWork

import kotlinx.coroutines.Job
import per.goweii.anylayer.dialog.DialogLayer

/**
 * 课后资料弹窗
 */
class CourseMaterialDialog(
    context: Context,
    dialogHeight: Int,
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: CoursePlayerViewModel,
    callback: OnAfterClassCallback
) : DialogLayer(context) {

    /**
     * The last item bound to the views; the click handler reads it at tap time, so it always sends
     * the most recent one.
     */
    private var homeWork: SectionHomeWork? = null

    private var homeworkJob: Job? = null

    init {
        contentView(R.layout.dialog_course_material)
            .gravity(Gravity.BOTTOM)
            // 向下滑动关闭
            .swipeDismiss(8)
            .cancelableOnTouchOutside(true)
            .onInitialize {
                it.getView<View>(R.id.cl_container).setHeight(dialogHeight)

                // The info block gets a top-to-bottom gradient between the two colours; this is
                // skipped if the layout lacks the view.
                it.getView<View>(R.id.ll_container_info)?.let {
                    it.background = ShapeBuilder().gradient(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        "#FFE0E5FD",
                        "#FFF9F3FC"
                    ).build()
                }
            }.onClick(
                { _, _ ->
                    homeWork?.let {
                        callback.onClickAfterClass(it)
                    }
                }, R.id.tv_bottom_btn
            ).onClickToDismiss(
                R.id.iv_close
            )
    }

    /**
     * homeworkType 1 is the material-pack case; any other value is treated as the knowledge
     * challenge. Views that are not found are skipped, and the dialog itself is returned for
     * chaining.
     */
    internal fun provideHomeworkData(homeWork: SectionHomeWork) = apply {
        this.homeWork = homeWork

        getView<TextView>(R.id.tv_type_name)?.text =
            if (homeWork.homeworkType == 1) "课后资料包" else "本节知识点通关"

        getView<ImageView>(R.id.iv_icon)?.let {
            it.setImageResource(if (homeWork.homeworkType == 1) R.drawable.iv_after_class_datum else R.drawable.iv_after_class_finish)
        }

        getView<TextView>(R.id.tv_course_material)?.let {
            it.text = if (homeWork.homeworkType == 1) "课后资料" else {
                homeWork.stcPrompt
            }
        }

        getView<TextView>(R.id.tv_prompt)?.let {
            it.text =
                if (homeWork.homeworkType == 1) "本节课后延伸资料，建议配合视频学习。" else {
                    ""
                }
        }


        getView<TextView>(R.id.tv_right_num)?.let {
            it.text = homeWork.subTitleFirst
        }

        getView<TextView>(R.id.tv_bottom_btn)?.let {
            it.text = if (homeWork.homeworkType == 1) "立即查看" else {
                // A null quesHistoryId counts as 0, so the report label needs a positive id or
                // isFinish; for example, a null id with isFinish false gives the challenge label.
                if ((homeWork.quesHistoryId ?: 0) > 0 || homeWork.isFinish) {
                    "查看做题报告"
                } else {
                    "开启通关挑战"
                }
            }
        }

    }

    override fun onCreate() {
        super.onCreate()

        //监听本节课后作业数据
        homeworkJob?.cancel()
        homeworkJob = lifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.homework.collect {
                it?.let {
                    provideHomeworkData(it)
                }
            }
        }
    }

    override fun show() {
        // Avoids calling super.show again while the dialog is already on screen.
        if (!isShown) {
            super.show()
        }
    }
}
