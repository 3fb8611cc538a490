/*
 * Holds an OCR result: direction, log id, recognized word results and how many there are.
 */
package com.elrelio.service_lib.api.bean

data class OCRResult(
    val direction: Int,
    val log_id: Long,
    val words_result: List<WordsResult>,
    val words_result_num: Int
)
