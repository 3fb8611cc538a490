/*
 * Builds and manages a group of choice options from QuesOptionData. setData creates one
 * ChoiceQuesOption per entry, sets it up for answering when enabled or for review when disabled,
 * and adds it. Every ChoiceQuesOption that gets added, including ones nested inside added view
 * groups, is kept in radioList and given a click handler. On a click, the handler updates every
 * option so that only the clicked one stays checked. It then reports the click to the deprecated
 * callback and to onOptionClick.
 */
package com.elrelio.common.ui.ques

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class QuesOptionLayout : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Every registered option, in the order it was added. Click handling walks this list, and it
     * is never cleared.
     */
    private val radioList = arrayListOf<ChoiceQuesOption>()

    lateinit var onOptionClick: (option: ChoiceQuesOption) -> Unit

    @Deprecated("")
    var onOptionChangeCallback: OnOptionChangeCallback? = null;

    /**
     * A null list adds nothing. Existing options are not removed, so repeated calls append.
     */
    fun setData(quesOptionDataList: List<QuesOptionData>?) {
        quesOptionDataList?.forEach {
            addView(ChoiceQuesOption(context), it)
        }
    }

    fun addView(child: ChoiceQuesOption, quesOptionData: QuesOptionData) {
        child.setOptionContent(quesOptionData.content)
        child.setOptionSign(quesOptionData.sign)
        child.setOptionTag(quesOptionData.tag)
        child.enable = quesOptionData.enable
        val enableOption = quesOptionData.enable
        // In answering mode an option marked exclude skips the check state. Otherwise it starts
        // checked when its sign equals the user's sign.
        if (enableOption) {
            if (quesOptionData.exclude) {
                child.exclude = quesOptionData.exclude
            } else {
                child.isCheckOption(quesOptionData.sign == quesOptionData.userSign)
            }
        }
        // In review mode with quesSign A and userSign C, option A gets checkRight and option C
        // gets checkUser. If the user chose A, only checkRight applies.
        if (!enableOption) {
            if (quesOptionData.sign == quesOptionData.quesSign) {
                child.checkRight()
            }
            if (quesOptionData.userSign != quesOptionData.quesSign && quesOptionData.sign == quesOptionData.userSign) {
                child.checkUser()
            }
        }
        addView(child)
    }

    override fun addView(child: View?) {
        super.addView(child)
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        addRadioButton(child!!)
    }

    /**
     * Recurses into view groups so that options nested at any depth are registered too.
     */
    private fun addRadioButton(child: View) {
        if (child is ChoiceQuesOption) {
            this.radioList.add(child)
            child.onClickCallback = object : ChoiceQuesOption.OnClickCallback {
                override fun onClick(option: ChoiceQuesOption) {
                    for (index in this@QuesOptionLayout.radioList.indices) {
                        val radioButton = this@QuesOptionLayout.radioList[index]
                        // Options are matched by tag, so options sharing a tag all behave as the
                        // clicked one.
                        if (option.getOptionTag() == radioButton.getOptionTag()) {
                            if (radioButton.exclude) {
                                radioButton.excludeOption()
                            } else {
                                if (radioButton.isCheck()) {
                                    radioButton.checkOption()
                                } else {
                                    radioButton.uncheckOption()
                                }
                            }
                        } else {
                            if (radioButton.exclude) {
                                radioButton.excludeOption()
                            } else {
                                // Other options are unchecked only when the clicked one ends up
                                // checked, which gives single choice.
                                if (option.isCheck()) {
                                    radioButton.uncheckOption()
                                }
                            }
                        }
                    }
                    onOptionChangeCallback?.onOptionChange(option)
                    // onOptionClick is lateinit and may never be set, hence the guard before
                    // invoking it.
                    if (this@QuesOptionLayout::onOptionClick.isInitialized) {
                        onOptionClick.invoke(option)
                    }
                }
            }
        } else if (child is ViewGroup) {
            for (i in 0 until child.childCount) {
                val childAt: View = child.getChildAt(i)
                addRadioButton(childAt)
            }
        }
    }

    interface OnOptionChangeCallback {
        fun onOptionChange(option: ChoiceQuesOption)
    }

}
