/*
 * Shows a dimmed popup beside a target view with a list of projects, and reports the project the
 * user picks. The constructor sets up placement and animation. onCreate attaches the lazily built
 * adapter to the RecyclerView. setNewData fills that same adapter, whether the popup has been
 * created yet or not. A tap on an unselected project closes the popup, then calls the callback a
 * short time later.
 */
package com.elrelio.logic.sys.dialog

import android.animation.Animator
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.util.clickItem
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.HomeProjectAdapter
import com.elrelio.logic.module.fastlive.FastLiveFloat
import com.elrelio.service_lib.api.bean.Project
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

class ProjectPopup(targetView: View, private val onProjectCallback: (Project) -> Unit) : PopupLayer(targetView) {

    /**
     * This is lazy, so whichever runs first (setNewData or onCreate) builds the single adapter
     * instance. Data set before the popup exists is therefore kept.
     */
    private val homeProjectAdapter: HomeProjectAdapter by lazy {
        HomeProjectAdapter().apply {
            val popup = this@ProjectPopup
            val view = targetView
            clickItem { adapter, _, position ->
                adapter.data[position]?.let { project ->
                    if (project.isSelect) return@clickItem
                    popup.dismiss()
                    // The fast-live float is released before the callback runs, but only when it
                    // is showing.
                    if (FastLiveFloat.isShow()) FastLiveFloat.overallRelease()
                    // The callback is posted on the target view 100 ms later, not run at once, so
                    // the dismiss can start first.
                    view.postDelayed({
                        onProjectCallback(project)
                    }, 100)
                }
            }
        }
    }

    init {
        // The popup lines up with the target's left edge and sits 10 dp lower. The area around it
        // is dimmed to half.
        horizontal(Align.Horizontal.ALIGN_PARENT_LEFT)
        offsetYdp(10f)
        backgroundAlign(false)
        contentClip(true)
        contentView(R.layout.popup_project)
        backgroundDimAmount(0.5f)
        swipeDismiss(2)
        // In and out animations both scale and fade between 0 and 1.
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createZoomAlphaInAnim(target, 0f, 1f)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createZoomAlphaOutAnim(target, 0f, 1f)
            }
        })
    }

    override fun onCreate() {
        super.onCreate()
        val view = requireView<RecyclerView>(R.id.rv_project)
        view.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = homeProjectAdapter
        }
    }

    /**
     * Returns the popup so calls can be chained.
     */
    fun setNewData(list: List<Project>): ProjectPopup {
        homeProjectAdapter.setNewData(list)
        return this
    }
}
