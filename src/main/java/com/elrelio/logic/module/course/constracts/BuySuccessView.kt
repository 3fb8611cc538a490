/*
 * Callbacks the buy-success presenter invokes to render the post-payment result, promotion text,
 * QR code, and course or goods outcome.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.PayOrderAfter

interface BuySuccessView : MVPView {

    fun provideQrCode(result: PayOrderAfter)

    fun providePromoteDoc(notEmpty: Boolean, promoteDoc: String)

    fun providePayOrderAfter(payOrderAfter: PayOrderAfter)

    fun provideCourseResult(payOrderAfter: PayOrderAfter)

    fun provideGoodsResult(payOrderAfter: PayOrderAfter)

}
