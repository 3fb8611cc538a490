/*
 * A single callback that reports a clicked cloze answer and its index.
 */
package com.elrelio.logic.module.question.v2.topic

interface OnClozeAnswerClick{
    fun onAnswerClick(answer:String,index:Int)
}
