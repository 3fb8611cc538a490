/*
 * Bundles a trial survey's feedback QR code and text, service link and questions.
 */
package com.elrelio.service_lib.api.bean

data class TrySeeSurvey(
    // 二维码链接
    val feedbackQrcode: String,
    val feedbackText: String,
    // 咨询链接
    val customerServiceUrl: String,
    // 问卷调查内容
    val trySeeQuesVoList: List<TrySeeSurveyQues>
)
