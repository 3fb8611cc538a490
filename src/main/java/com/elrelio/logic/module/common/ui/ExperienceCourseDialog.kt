/*
 * Shows a bottom dialog that lists free-trial courses with a collection deadline and a sign-up
 * button, and then swaps to a success panel. setData fills the fields that initView reads, so it
 * has to be called before the view is built. refreshData updates an already built list and
 * deadline. The host reacts to sign-up through the takeCourseClick callback and then calls
 * takeSuccess, which hides the course panel (ll_root) and shows the pay_success panel. Both panels
 * live in one layout and are toggled with gone and visible rather than rebuilt.
 */
package com.elrelio.logic.module.common.ui

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.dp
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.module.common.adapter.ExperienceCourseAdapter
import com.elrelio.logic.sys.dialog.BottomDialogLayer
import com.elrelio.logic.sys.dialog.PaySuccessAdapter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.FreeTrialBean
import com.elrelio.service_lib.api.bean.FreeTrialCourse
import kotlin.LazyThreadSafetyMode

/**
 * Swiping cannot dismiss the dialog, so it closes only through the close buttons or the
 * add-teacher action.
 */
class ExperienceCourseDialog(activity: Activity) : BottomDialogLayer(activity) {

    /**
     * This is the display text formatted into the deadline label, and it stays empty when the bean
     * has none.
     */
    private var endTime = ""
    /**
     * This value is compared with serverTime() on sign-up. A missing timestamp becomes 0, so any
     * positive server time counts as past the deadline.
     */
    private var endTimestamp = 0L
    /**
     * The adapter receives this same list. setData and refreshData clear and refill it in place
     * instead of replacing it.
     */
    private val courseData = mutableListOf<FreeTrialCourse>()
    /**
     * The adapter is created on first access without synchronization, so it must only be touched
     * from the UI thread.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { ExperienceCourseAdapter() }
    /**
     * The callback runs only after the deadline check and the login check in the sign-up handler
     * both pass.
     */
    var takeCourseClick: (() -> Unit)? = null
    private var freeTrialBean: FreeTrialBean? = null

    override fun canSwipeDismiss(): Boolean = false
    override fun initView() {
        contentView?.run {

            findViewById<LinearLayout>(R.id.ll_root).visible()
            findViewById<View>(R.id.pay_success).gone()
            val recyclerView = findViewById<RecyclerView>(R.id.recycler_view_course)

            // The listener runs once after the first layout pass and then removes itself, so the
            // height changes it makes cannot trigger it again.
            recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    // Keep the course list between 200dp and 60% of the screen height
                    if (findViewById<RecyclerView>(R.id.recycler_view_course).height > (ScreenUtils.getScreenHeight()
                            .times(0.6))
                    ) {

                        // For example, on a 2000px screen the cap is 1200px, so a list measured at
                        // 1500px is set to 1200px.
                        val layoutParams = findViewById<RecyclerView>(R.id.recycler_view_course).layoutParams as LinearLayout.LayoutParams

                        layoutParams.height = (ScreenUtils.getScreenHeight().times(0.6)).toInt()

                        findViewById<RecyclerView>(R.id.recycler_view_course).layoutParams = layoutParams
                    }
                    // This check reads the height measured in this same pass, not the new params,
                    // so a list shorter than 200dp is raised to 200dp.
                    if(findViewById<RecyclerView>(R.id.recycler_view_course).height < 200.dp){
                        val layoutParams = findViewById<RecyclerView>(R.id.recycler_view_course).layoutParams as LinearLayout.LayoutParams

                        layoutParams.height = 200.dp
                        findViewById<RecyclerView>(R.id.recycler_view_course).layoutParams = layoutParams
                    }

                }
            })
            // The text uses endTime as it is at build time. refreshData rewrites the label later.
            findViewById<TextView>(R.id.tv_deadline)?.also {
                it.text = String.format(context.getString(R.string.deadline_for_collection), endTime)
            }
            findViewById<TextView>(R.id.tv_sign_up).also {
                it.background = ShapeBuilder().apply {
                    corner(25.0f)
                    solid(R.color.colorTheme)
                }.build()
            }
            findViewById<LinearLayout>(R.id.ll_root).also {
                it.background = ShapeBuilder().apply {
                    corner(20.0f, 20.0f)
                    solid(R.color.colorWhite)
                }.build()
            }
            findViewById<RecyclerView>(R.id.recycler_view_course).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@ExperienceCourseDialog.adapter
                // The adapter is bound to courseData as setData left it.
                this@ExperienceCourseDialog.adapter.setNewData(courseData)
            }
            findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }
            findViewById<TextView>(R.id.tv_sign_up).click {
                // A sign-up after the deadline only shows a toast. Otherwise checkLoginEV gates
                // the callback.
                if (serverTime() > endTimestamp) {
                    toast(R.string.up_for_collection)
                    return@click
                }
                activity.checkLoginEV("新人礼领取") {
                    takeCourseClick?.invoke()
                }
            }
            // The success panel is filled now while it is still hidden, using the freeTrialBean
            // stored by setData.
            initPaySuccessView()
        }
    }

    private fun initPaySuccessView() {
        contentView?.also {
            // If the layout has no pay_success view, the rest of the setup is skipped.
            val paySuccessLayout = it.findViewById<View>(R.id.pay_success) ?: return
            paySuccessLayout.findViewById<TextView>(R.id.tv_pay_status).also {
                it.text = paySuccessLayout.context.getString(R.string.newbie_guide_free_sign_success)
            }
            paySuccessLayout.findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }
            paySuccessLayout.findViewById<TextView>(R.id.tv_add_teacher).click {
                // The route URL comes from the bean stored by setData and may be null. The dialog
                // is dismissed right after routing.
                MbaRouter.routerWithUrl(freeTrialBean?.routeUrl)
                dismiss()
            }
            paySuccessLayout.findViewById<TextView>(R.id.tv_title).also {
                it.text = freeTrialBean?.leadWechatTitleAfter
            }
            paySuccessLayout.findViewById<RecyclerView>(R.id.recycler_view).also {
                // The text is split on runs of real newline characters, and any literal
                // backslash-n pairs are removed from each piece, so "a\n\nb" becomes ["a", "b"]. A
                // null text or a thrown error leaves an empty list.
                val data = try {
                    freeTrialBean?.leadWechatTextAfter?.run {
                        split("\\n+".toRegex())
                            .map { it.replace("\\n", "") }
                    }
                } catch (e: Throwable) {
                    null
                }
                it.adapter = PaySuccessAdapter(data ?: emptyList())
            }
        }
    }

    /**
     * A null course list keeps the previous courses. No view is touched, and the method returns
     * this so calls can be chained.
     */
    fun setData(freeTrialBean: FreeTrialBean): ExperienceCourseDialog {
        freeTrialBean.courseList?.also {
            courseData.clear()
            courseData.addAll(it)
        }
        endTime = freeTrialBean.endTime ?: ""
        endTimestamp = freeTrialBean.endTimestamp ?: 0L
        this.freeTrialBean = freeTrialBean
        return this
    }

    /**
     * The list and the deadline label are updated on a built view. The stored freeTrialBean is not
     * replaced, so the success panel keeps its earlier text and route.
     */
    fun refreshData(freeTrialBean: FreeTrialBean): ExperienceCourseDialog {
        freeTrialBean.courseList?.also {
            courseData.clear()
            courseData.addAll(it)
        }
        this.adapter.setNewData(courseData)
        endTime = freeTrialBean.endTime ?: ""
        endTimestamp = freeTrialBean.endTimestamp ?: 0L
        contentView?.findViewById<TextView>(R.id.tv_deadline)?.also {
            it.text = contentView?.context?.getString(R.string.deadline_for_collection)?.let { format ->
                String.format(format, endTime)
            }
        }
        return this
    }

    /**
     * Passing null clears the callback, which makes sign-up do nothing after the login check.
     */
    fun takeCourse(takeCourseClick: (() -> Unit)? = null): ExperienceCourseDialog {
        this.takeCourseClick = takeCourseClick
        return this
    }

    /**
     * Nothing happens if the content view is not built yet.
     */
    fun takeSuccess():ExperienceCourseDialog{
        contentView?.also {
            it.findViewById<LinearLayout>(R.id.ll_root).gone()
            it.findViewById<View>(R.id.pay_success).visible()
        }
        return this
    }

    override fun getLayoutId(): Int = R.layout.dialog_expreience_course
}
