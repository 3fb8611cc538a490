/*
 * Edits a two-subject target score. setData shows the total and single-subject lines from a
 * FilterCardTargetScore and the current scores, then attaches a focus listener and a text watcher
 * to each EditText. When a field loses focus, its number is clamped between that subject's line
 * and a fixed maximum. The result is written back into the shared FilterCardTargetScore, and the
 * total is recomputed into both suggestScore and the total label. The text watchers report through
 * onChangedInput whether both fields hold text, and nothing is reported until setData has attached
 * them.
 */
package com.elrelio.logic.module.ai.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.FilterCardTargetScore

class TargetScoreInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    /**
     * Upper bounds used when clamping: 200 for synthesis and 100 for English.
     */
    private val maxSynthesisScore = 200
    private val maxEnglishScore = 100

    init {
        LayoutInflater.from(context).inflate(R.layout.view_target_score_input, this, true)
    }

    /**
     * Receives false as soon as either field is emptied, and true when an edit leaves both fields
     * non-empty. The default does nothing.
     */
    var onChangedInput: (Boolean) -> Unit = {}

    /**
     * The focus listeners mutate targetScore in place, so the caller sees the updated
     * synthesisScore, englishScore and suggestScore without any return value.
     */
    fun setData(targetScore: FilterCardTargetScore) {
        findViewById<TextView>(R.id.tv_hint).text =
            "总分线 ${targetScore.minSuggestScore}"
        findViewById<TextView>(R.id.tv_score).text = targetScore.suggestScore.toString()
        findViewById<TextView>(R.id.tv_line_synthesis).text =
            "单科线 ${targetScore.minSynthesisScore}"
        findViewById<TextView>(R.id.tv_line_english).text =
            "单科线 ${targetScore.minEnglishScore}"
        // Both fields are filled before this call adds its watchers.
        findViewById<EditText>(R.id.et_score_synthesis).setText(
            targetScore.synthesisScore.toString())
        findViewById<EditText>(R.id.et_score_english).setText(
            targetScore.englishScore.toString())
        // Validation runs only when focus leaves the field, never on each keystroke.
        findViewById<EditText>(R.id.et_score_synthesis).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                validateRow(targetScore.minSynthesisScore, maxSynthesisScore,
                    findViewById(R.id.et_score_synthesis)) { validScore ->
                        targetScore.synthesisScore = validScore
                        // The total is rebuilt from both stored scores, for example synthesis 150
                        // and English 60 give 210.
                        val total = targetScore.synthesisScore + targetScore.englishScore
                        targetScore.suggestScore = total
                        findViewById<TextView>(R.id.tv_score).text = total.toString()
                    }
            }
        }
        findViewById<EditText>(R.id.et_score_english).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                validateRow(targetScore.minEnglishScore, maxEnglishScore,
                    findViewById(R.id.et_score_english)) { validScore ->
                        targetScore.englishScore = validScore
                        val total = targetScore.synthesisScore + targetScore.englishScore
                        findViewById<TextView>(R.id.tv_score).text = total.toString()
                        targetScore.suggestScore = total
                    }
            }
        }
        findViewById<EditText>(R.id.et_score_synthesis).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the field reports false at once. Typing reports true only when the
                // English field also has text, otherwise nothing is reported.
                if (s != null && s.isEmpty()) {
                    onChangedInput.invoke(false)
                } else {
                    if (findViewById<EditText>(R.id.et_score_english).text.isNotEmpty()) {
                        onChangedInput.invoke(true)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<EditText>(R.id.et_score_english).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Mirror of the synthesis watcher, which checks the synthesis field as the other
                // side.
                if (s != null && s.isEmpty()) {
                    onChangedInput.invoke(false)
                } else {
                    if (findViewById<EditText>(R.id.et_score_synthesis).text.isNotEmpty()) {
                        onChangedInput.invoke(true)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

    }

    /**
     * Parses the field, clamps the number to the range minScore to maxScore with a toast when out
     * of range, writes back any correction, then passes the result to callback.
     */
    private fun validateRow(
        minScore: Int,
        maxScore: Int,
        editText: EditText,
        callback: (score: Int) -> Unit
    ) {
        // Empty or non-numeric text counts as 0, so an emptied field ends at minScore, with a
        // toast whenever minScore is above 0.
        val value = editText.text?.toString()?.toIntOrNull() ?: 0
        val clamped = when {
            value < minScore -> {
                toast("不能低于单科线")
                minScore
            }

            // For example, with maxScore 100, an input of 120 shows a toast, the field becomes
            // 100, and callback gets 100.
            value > maxScore -> {
                toast("不能超过单科总分")
                maxScore
            }

            else -> value
        }
        // Writes back only on a change. This setText fires the field's text watcher, which can
        // report true when both fields are non-empty.
        if (clamped != value) {
            editText.setText(clamped.toString())
        }
        callback(clamped)
    }

}
