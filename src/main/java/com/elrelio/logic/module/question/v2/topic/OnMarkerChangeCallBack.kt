/*
 * Receives the whole sorted marker list after each range change in FlexibleRichText.
 */
package com.elrelio.logic.module.question.v2.topic

import com.bridato.flexiblerichtextview.marktext.SelectIndex

interface OnMarkerChangeCallBack {
    fun callBack(selectIndex: List<SelectIndex>)
}
