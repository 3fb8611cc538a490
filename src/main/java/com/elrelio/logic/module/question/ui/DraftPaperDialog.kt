/*
 * Shows a full-screen scratch-paper dialog on top of AnyLayer's DialogLayer, with drawing, undo,
 * redo, clear, eraser and scroll-reset tools that all act on one DraftView. The layout is inflated
 * in init, and onCreate then wires the toolbar buttons, the enter and exit animations and the
 * first-use tip to that DraftView. The DraftView's record listener feeds back into the toolbar,
 * enabling or dimming buttons to match its history and scroll position. The name and the listener
 * are set before readFromDisk runs, so any change it reports already reaches the toolbar. The
 * draft is written back to disk when the dialog disappears.
 */
package com.elrelio.logic.module.question.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.elneren.common.ext.drawableTint
import com.elneren.common.ext.visible
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elrelio.common.ui.IconView
import com.elrelio.logic.R
import com.elrelio.logic.sys.widget.DraftView
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

/**
 * @Description：草稿纸对话框
 */
class DraftPaperDialog(private val context: Context, private val name: String = "") :
    DialogLayer(context) {

    companion object {
        /**
         * Preference key for the first-use tip; it reads as true until the user taps the tip's
         * button, which stores false.
         */
        private const val KEY_IS_FIRST_USE_DRAFT = "KEY_IS_FIRST_USE_DRAFT"

        /**
         * Creates a new dialog for each call and shows it at once; name is handed on to the
         * DraftView.
         */
        fun show(context: Context, name: String) {
            DraftPaperDialog(context, name).show()
        }
    }

    /**
     * contentView is already inflated by the init block, so every findViewById below resolves
     * against the dialog layout.
     */
    override fun onCreate() {
        super.onCreate()
        backgroundColorRes(R.color.colorDraftPaperBg)
        contentView?.apply dialog@{

            //弹窗进出动画
            contentAnimator(object : Layer.AnimatorCreator {
                // The top bar slides in from the top while the draft view fades in; the tip mask
                // and its button join the same set only on first use, and all of them play
                // together.
                override fun createInAnimator(target: View): Animator? {
                    return AnimatorSet().apply {
                        ArrayList<Animator>().apply {
                            add(
                                AnimatorHelper.createTopInAnim(
                                    this@dialog.findViewById(
                                        R.id.dialog_draft_paper_ll_top_bar
                                    )
                                )
                            )
                            add(
                                AnimatorHelper.createAlphaInAnim(
                                    this@dialog.findViewById(R.id.dialog_draft_paper_dv)
                                )
                            )
                            if (isFirstUse) {
                                add(
                                    AnimatorHelper.createBottomInAnim(
                                        this@dialog.findViewById(R.id.dialog_draft_paper_tv_mask_know)
                                    )
                                )
                                add(
                                    AnimatorHelper.createAlphaInAnim(
                                        this@dialog.findViewById(R.id.dialog_draft_paper_rl_mask_tip)
                                    )
                                )
                            }
                        }.let { playTogether(it) }
                    }
                }

                // Mirrors the enter animation, but checks the mask's current visibility instead of
                // isFirstUse, because the tip may already have been set to GONE during this
                // showing by its own button.
                override fun createOutAnimator(target: View): Animator? {
                    return AnimatorSet().apply {
                        ArrayList<Animator>().apply {
                            add(
                                AnimatorHelper.createTopOutAnim(
                                    this@dialog.findViewById(R.id.dialog_draft_paper_ll_top_bar)
                                )
                            )
                            add(
                                AnimatorHelper.createAlphaOutAnim(
                                    this@dialog.findViewById(R.id.dialog_draft_paper_dv)
                                )
                            )
                            val visible =
                                this@dialog.findViewById<RelativeLayout>(R.id.dialog_draft_paper_rl_mask_tip).visibility == View.VISIBLE
                            if (visible) {
                                add(
                                    AnimatorHelper.createBottomOutAnim(
                                        this@dialog.findViewById(R.id.dialog_draft_paper_tv_mask_know)
                                    )
                                )
                                add(
                                    AnimatorHelper.createAlphaOutAnim(
                                        this@dialog.findViewById(R.id.dialog_draft_paper_rl_mask_tip)
                                    )
                                )
                            }
                        }.let { playTogether(it) }
                    }
                }
            })

            //是否第一次使用的蒙层提示
            this@dialog.findViewById<View>(R.id.dialog_draft_paper_rl_mask_tip)
                .visible(isFirstUse)
            // Stores false before animating, so the tip stays off for later dialogs even if this
            // one closes mid-animation.
            this@dialog.findViewById<View>(R.id.dialog_draft_paper_tv_mask_know).click {
                SPUtils.getInstance().put(KEY_IS_FIRST_USE_DRAFT, false)
                AnimatorSet().apply {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {

                        }

                        // The mask is hidden only once the fade ends, so it stays visible while
                        // fading; the exit animator then sees GONE and skips it.
                        override fun onAnimationEnd(animator: Animator) {
                            this@dialog.findViewById<RelativeLayout>(R.id.dialog_draft_paper_rl_mask_tip).visibility =
                                View.GONE
                        }

                        override fun onAnimationCancel(animator: Animator) {

                        }

                        override fun onAnimationRepeat(animator: Animator) {

                        }
                    })
                    playTogether(
                        AnimatorHelper.createBottomOutAnim(
                            this@dialog.findViewById(R.id.dialog_draft_paper_tv_mask_know)
                        ),
                        AnimatorHelper.createAlphaOutAnim(
                            this@dialog.findViewById(R.id.dialog_draft_paper_rl_mask_tip)
                        )
                    )
                    start()
                }
            }

            //后退
            this@dialog.findViewById<IconView>(R.id.dialog_draft_paper_iv_back).click {
                this@dialog.findViewById<DraftView>(R.id.dialog_draft_paper_dv)
                    .goBack()
            }
            //清除
            this@dialog.findViewById<IconView>(R.id.dialog_draft_paper_iv_clean).click {
                this@dialog.findViewById<DraftView>(R.id.dialog_draft_paper_dv)
                    .clean()
            }
            //前进
            this@dialog.findViewById<IconView>(R.id.dialog_draft_paper_iv_forward).click {
                this@dialog.findViewById<DraftView>(R.id.dialog_draft_paper_dv)
                    .goForward()
            }
            //橡皮
            this@dialog.findViewById<IconView>(R.id.dialog_draft_paper_iv_eraser).click {
                // Toggles eraser mode, then tints the icon from the new state: the theme color
                // while erasing, the prompt color while drawing.
                this@dialog.findViewById<DraftView>(R.id.dialog_draft_paper_dv)
                    .eraserMode =
                    !this@dialog.findViewById<DraftView>(R.id.dialog_draft_paper_dv).eraserMode
                drawableTint(
                    it as ImageView,
                    context,
                    if (this@dialog.findViewById<DraftView>(R.id.dialog_draft_paper_dv)
                            .eraserMode
                    ) {
                        R.color.colorTheme
                    } else {
                        R.color.mba_prompt_text_color
                    }
                )
            }
            //回到原点
            this@dialog.findViewById<IconView>(R.id.dialog_draft_paper_iv_back_origin)
                .click {
                    // Resets the draft view to offset (0, 0); the scrollPoint callback then hides
                    // this button again.
                    this@dialog.findViewById<IconView>(R.id.dialog_draft_paper_iv_back_origin)
                        .stopNestedScroll()
                    this@dialog.findViewById<DraftView>(R.id.dialog_draft_paper_dv)
                        .scrollTo(0, 0)
                }
            this@dialog.findViewById<DraftView>(R.id.dialog_draft_paper_dv).name = name
            this@dialog.findViewById<DraftView>(R.id.dialog_draft_paper_dv).onRecordChangedListener =
                object : DraftView.OnRecordChangedListener {
                    // Refreshes all three history buttons on every record change: back follows
                    // canGoBack, clean is enabled unless isEmpty, and forward follows
                    // canGoForward.
                    override fun onRecordChanged() {
                        val back =
                            this@dialog.findViewById<IconView>(R.id.dialog_draft_paper_iv_back)
                        switchViewEnable(
                            back,
                            this@dialog.findViewById<DraftView>(R.id.dialog_draft_paper_dv)
                                .canGoBack()
                        )
                        val clean =
                            this@dialog.findViewById<IconView>(R.id.dialog_draft_paper_iv_clean)
                        switchViewEnable(
                            clean,
                            !this@dialog.findViewById<DraftView>(R.id.dialog_draft_paper_dv)
                                .isEmpty()
                        )
                        val forward =
                            this@dialog.findViewById<IconView>(R.id.dialog_draft_paper_iv_forward)
                        switchViewEnable(
                            forward,
                            this@dialog.findViewById<DraftView>(R.id.dialog_draft_paper_dv)
                                .canGoForward()
                        )
                    }

                    // The return-to-origin button shows for any offset other than the origin; for
                    // example, (0, 120) shows it and (0, 0) hides it.
                    override fun scrollPoint(x: Int, y: Int) {
                        this@dialog.findViewById<IconView>(R.id.dialog_draft_paper_iv_back_origin)
                            .visible(x != 0 || y != 0)
                    }
                }
            this@dialog.findViewById<DraftView>(R.id.dialog_draft_paper_dv).readFromDisk()
            // The close icon dismisses the layer, which leads to onDismiss and onDisappear below.
            onClickToDismiss(
                R.id.dialog_draft_paper_iv_close
            )
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Puts the eraser icon back to the default prompt tint, so the icon does not keep the
        // theme color.
        drawableTint(
            contentView?.findViewById<IconView>(R.id.dialog_draft_paper_iv_eraser),
            context,
            R.color.mba_prompt_text_color
        )
    }

    override fun onDisappear() {
        super.onDisappear()
        // Saves only when the DraftView does not report isNothing, so nothing is written for a
        // draft it considers empty.
        val draftView = requireView<DraftView>(R.id.dialog_draft_paper_dv)
        if (!draftView.isNothing()) {
            draftView.saveToDisk()
        }
    }

    private fun switchViewEnable(view: View, enable: Boolean) {
        // A disabled button is also dimmed to 30% alpha, so its state is visible as well as its
        // touch response.
        view.isEnabled = enable
        view.alpha = if (enable) 1f else 0.3f
    }

    /**
     * Read once when the dialog is constructed, before onCreate; it defaults to true while the key
     * has never been stored.
     */
    private val isFirstUse = SPUtils.getInstance().getBoolean(KEY_IS_FIRST_USE_DRAFT, true)

    init {
        // The layout is set at construction so that contentView exists by the time onCreate runs.
        contentView(R.layout.dialog_draft_paper)
    }
}
