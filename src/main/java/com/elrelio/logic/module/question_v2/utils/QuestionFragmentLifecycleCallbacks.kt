/*
 * Drives question timing and one-time guide prompts from fragment lifecycle events. When a
 * BasicQuestionFragment resumes, each guide's first-use flag is checked along with the model's
 * question type and resolve state. Qualifying guides are queued on a shared TaskQueen or shown as
 * a popup, and then the model is marked visible and its timing started. On pause the model is
 * hidden and its timing paused. Fragments of other types are only logged.
 */
package com.elrelio.logic.module.question_v2.utils

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.question.ui.OptionExcludeGuideDialog
import com.elrelio.logic.module.question.ui.TextMarkGuideDialog
import com.elrelio.logic.module.question_v2.dialog.SubjectivityAIGuidePopup
import com.elrelio.logic.module.question_v2.model.isReadQuesType
import com.elrelio.logic.module.question_v2.model.isSubjectivityQuesType
import com.elrelio.logic.module.question_v2.ui.BasicQuestionFragment
import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity
import com.elrelio.logic.sys.TaskQueen
import com.elrelio.logic.sys.dialog.LedDialog
import com.elrelio.logic.sys.utils.FirstGuide

import per.goweii.anylayer.Layer
import per.goweii.anylayer.ktx.doOnShow

class QuestionFragmentLifecycleCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        super.onFragmentCreated(fm, f, savedInstanceState)
        logD("================== onFragmentCreated $f")
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        super.onFragmentResumed(fm, f)
        logD("================== onFragmentResumed $f")
        checkTextMarkForReadGuide(f)
        checkOptionExcludeGuide(f)
        checkDoubtGuide(f)
        checkSubjectiveAIGuide(f)
        // This call is paired with the one in onFragmentPaused, so a question's timer runs only
        // between its fragment's resume and pause.
        setModelVisible(f, true)
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        super.onFragmentPaused(fm, f)
        logD("================== onFragmentPaused $f")
        setModelVisible(f, false)
    }

    private fun setModelVisible(f: Fragment?, visible: Boolean) {
        if (f is BasicQuestionFragment<*>) {
            val model = f.fetchModel()
            model.isVisible = visible
            if (visible) {
                // visibleQuesId is written only when the fragment becomes visible, so after a
                // pause it still holds the id of the last question shown.
                model.setVisibleQuesId(model.questionId)
            }
            if (visible) {
                model.startQuestionTiming()
            }
            if (!visible) {
                model.pauseQuestionTiming()
            }
        }
    }

    /**
     * A single queue is shared by every guide check of this callbacks instance, so guides from
     * several fragments enter it in append order.
     */
    private var taskQueen = TaskQueen()

    private fun checkTextMarkForReadGuide(f: Fragment?) {
        if (FirstGuide.TextMarkForRead.isFirstUse()) {
            if (f is BasicQuestionFragment<*>) {
                if (isReadQuesType(f.fetchModel().questionType)) {
                    // Only read-type questions qualify, and a task is appended on every resume
                    // while the first-use flag stays set.
                    taskQueen.append(TaskQueen.Task("TextMarkForRead") { task ->
                        val dialog = TextMarkGuideDialog(f.requireActivity())
                        dialog.onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                            override fun onShow(layer: Layer) {}
                            // finish() runs when the dialog closes, so the task ends with the
                            // dialog rather than when show() returns.
                            override fun onDismiss(layer: Layer) {
                                task.finish()
                            }
                        })
                        dialog.show()
                    })
                }
            }
        }
    }

    private fun checkOptionExcludeGuide(f: Fragment?) {
        if (FirstGuide.OptionExclude.isFirstUse()) {
            if (f is BasicQuestionFragment<*>) {
                // This guide is offered only for non-subjective questions that are not in resolve
                // mode.
                if (isSubjectivityQuesType(f.fetchModel().questionType).not() && f.fetchModel().isResolve.not()) {
                    taskQueen.append(TaskQueen.Task("OptionExclude") { task ->
                        val dialog = OptionExcludeGuideDialog(f.requireActivity())
                        dialog.onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                            override fun onShow(layer: Layer) {}
                            override fun onDismiss(layer: Layer) {
                                task.finish()
                            }
                        })
                        dialog.show()
                    })
                }
            }
        }
    }

    private fun checkDoubtGuide(f: Fragment?) {
        if (FirstGuide.QuesDoubt.isFirstUse()) {
            if (f is BasicQuestionFragment<*>) {
                if (isSubjectivityQuesType(f.fetchModel().questionType).not() && f.fetchModel().isResolve.not()) {
                    // Nothing is queued when the fragment has no doubtView. The task is appended
                    // 800 ms later through a post on that view, and the delayed block keeps
                    // references to this fragment and view.
                    f.getDoubtView()?.let { doubtView ->
                        doubtView.postDelayed({
                            taskQueen.append(TaskQueen.Task("DoubtGuide") { task ->
                                val dialog = LedDialog(f.requireActivity(), R.layout.layout_ques_doubt_guide)
                                dialog.addMapping(doubtView, R.id.iv_ques_doubt_guide_icon, null, 9999f)
                                // Tapping the got-it view dismisses the dialog and calls setUsed
                                // on the QuesDoubt guide.
                                dialog.onClickToDismiss({ _, _ ->
                                    FirstGuide.QuesDoubt.setUsed()
                                    task.finish()
                                }, R.id.tv_ques_doubt_guide_got_it)
                                dialog.show()
                            })
                        }, 800)
                    }
                }
            }
        }
    }

    /**
     * The popup is kept so hideAIGuidePopup can dismiss the most recently created one; each
     * qualifying resume replaces it.
     */
    private var aIGuidePopup: SubjectivityAIGuidePopup? = null
    private fun checkSubjectiveAIGuide(f: Fragment?) {
        if (FirstGuide.SubjectiveAIGuide.isFirstUse()) {
            if (f is BasicQuestionFragment<*>) {
                // Only subjective questions outside resolve mode qualify, and only when the host
                // is a QuestionBankActivity with a submit view to anchor to. Unlike the other
                // guides, this popup bypasses taskQueen.
                if (isSubjectivityQuesType(f.fetchModel().questionType) && f.fetchModel().isResolve.not()) {
                    f.requireActivity().let { a ->
                        if (a is QuestionBankActivity) {
                            a.fetchSubmitView()?.let { anchorView ->
                                aIGuidePopup = SubjectivityAIGuidePopup(f.requireContext())
                                aIGuidePopup?.setAnchor(anchorView)
                                // The first-use flag is cleared when the popup actually shows, not
                                // when it is created.
                                aIGuidePopup?.doOnShow {
                                    FirstGuide.SubjectiveAIGuide.setUsed()
                                }
                                aIGuidePopup?.show()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This does nothing if no popup was ever created, because of the null-safe call.
     */
    fun hideAIGuidePopup() {
        aIGuidePopup?.dismiss()
    }
}
