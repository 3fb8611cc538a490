/*
 * Shows a centered, dimmed popup with a translation result, filling either a single-word layout
 * (phonetic, meanings, pronunciation audio) or a sentence layout when it appears. The translate
 * property must be set before the dialog appears, because onAppear reads it only at that point; if
 * it is null, nothing is filled. The dialog owns an audio player that loads the US speech source
 * and is released on dismiss. Both layouts cap their scroll view at half the screen height once it
 * has been laid out.
 */
package com.elrelio.logic.module.question.v2

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.TranslateBean
import per.goweii.anylayer.dialog.DialogLayer

class TranslateDialog(context: Context) : DialogLayer(context) {
    /**
     * Read only in onAppear, so it must be assigned before the dialog is shown.
     */
    var translate: TranslateBean ?= null
    /**
     * Lives as long as the dialog and is released in dismiss.
     */
    private val audioPlayer = TranslateAudioPlayer(context)

    init {
        backgroundDimAmount(0.5f)
        cancelableOnTouchOutside(true)
        gravity(Gravity.CENTER)
        contentView(R.layout.popup_translate)
    }

    override fun onAppear() {
        super.onAppear()

        // isSingleWord picks exactly one of the two layouts to show and fill.
        translate?.let {
            val singleWord = it.isSingleWord
            if (singleWord) {
                showSingleWord(it)
            }
            if (!singleWord) {
                showSentence(it)
            }
        }
    }

    private fun showSingleWord(translate: TranslateBean) {
        contentView?.apply {
            findViewById<NestedScrollView>(R.id.layout_word).visible()
            findViewById<TextView>(R.id.tv_single_word).text = translate.word

            // 国际音标
            findViewById<TextView>(R.id.tv_sound_mark).text = translate.usPhonetic ?: ""
            // 词意
            var wordResult = ""
            translate.list?.forEach {
                // Each entry becomes one line: part followed by its means joined with semicolons,
                // e.g. "n." with ["apple","fruit"] gives "n.apple;fruit\n".
                wordResult += it.part + it.means?.joinToString(";") + '\n'
            }
            findViewById<TextView>(R.id.tv_word_result).text = wordResult.lineUpEnd()

            // The labeled run lets a missing usSpeech skip loading without leaving showSingleWord,
            // so the click handler below is still registered.
            run init@{
                val usSpeech = translate.usSpeech ?: return@init
                audioPlayer.load(usSpeech)
            }
            findViewById<LinearLayout>(R.id.layout_pronunciation)?.click {
                // The first lambda starts the icon animation and the trailing one cancels it and
                // sets its progress to 0.6.
                audioPlayer.onPlay({
                    findViewById<LottieAnimationView>(R.id.icon_pronunciation).playAnimation()
                }) {
                    findViewById<LottieAnimationView>(R.id.icon_pronunciation).cancelAnimation()
                    findViewById<LottieAnimationView>(R.id.icon_pronunciation).progress= 0.6f
                }
            }
            // Half the screen height, e.g. a 2400 px screen gives 1200f.
            val maxHeight = ScreenUtils.getScreenHeight() * 0.5f
            // Posting waits until the scroll view has been laid out, because its height is 0
            // before the first layout.
            this.findViewById<NestedScrollView>(R.id.layout_word).post {
                val view = this.findViewById<NestedScrollView>(R.id.layout_word)
                if (view.height > maxHeight) {
                    // Only shrinks the view; a shorter view keeps its own height, and taller
                    // content scrolls inside the capped view.
                    view.layoutParams.height = maxHeight.toInt()
                    view.requestLayout()
                }
            }
        }
    }

    private fun showSentence(translate: TranslateBean) {
        contentView?.apply {
            findViewById<NestedScrollView>(R.id.layout_sentence).visible()
            findViewById<TextView>(R.id.tv_sentence).text = translate.word
            findViewById<TextView>(R.id.tv_translate_result).text = translate.explains
            // Same half-screen cap as the word layout.
            val maxHeight = ScreenUtils.getScreenHeight() * 0.5f
            this.findViewById<NestedScrollView>(R.id.layout_sentence).post {
                val view = this.findViewById<NestedScrollView>(R.id.layout_sentence)
                if (view.height > maxHeight) {
                    view.layoutParams.height = maxHeight.toInt()
                    view.requestLayout()
                }
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Frees the player's resources each time the dialog is dismissed.
        audioPlayer.release()
    }
}
