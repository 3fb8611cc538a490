/*
 * A bottom dialog that lets the user choose how to answer a question, by text or by image.
 * initView gives both buttons their backgrounds and wires their clicks. Each answer button closes
 * the dialog and then opens AnswerQuestionsActivity with a mode number plus the task id and
 * question id passed to the constructor.
 */
package com.elrelio.logic.module.correct.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.correct.ui.AnswerQuestionsActivity
import com.elrelio.logic.sys.dialog.BottomDialogLayer

class AnswerQuesOptionDialog(
    context: Context,
    private val pgTaskId: Int,
    val quesId: Int,
) : BottomDialogLayer(context) {

    override fun getLayoutId() = R.layout.dialog_answer_ques

    override fun initView() {
        contentView?.let {
            val textUpload = it.findViewById<TextView>(R.id.tv_text_upload)
            // Both buttons share a 28f corner radius: text upload gets a solid theme-colored fill,
            // while image upload below gets only a 1f theme-colored outline.
            val textUploadBg = ShapeBuilder().apply {
                corner(28f)
                solid(R.color.colorTheme)
            }.build()
            textUpload.background = textUploadBg

            val imageUpload = it.findViewById<TextView>(R.id.tv_image_upload)
            val imageUploadBg = ShapeBuilder().apply {
                corner(28f)
                stroke(R.color.colorTheme, 1f)
            }.build()
            imageUpload.background = imageUploadBg

            it.findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }

            //文字上传
            it.findViewById<TextView>(R.id.tv_text_upload).click {
                dismiss()
                // The second argument selects the answer mode: 1 for text here and 2 for image
                // below. The other arguments are passed through unchanged.
                AnswerQuestionsActivity.start(activity,AnswerQuestionsActivity.TYPE_TEXT,pgTaskId,quesId)
            }
            //图片上传
            it.findViewById<TextView>(R.id.tv_image_upload).click {
                dismiss()
                AnswerQuestionsActivity.start(activity,AnswerQuestionsActivity.TYPE_IMAGE,pgTaskId,quesId)
            }
        }
    }
}
