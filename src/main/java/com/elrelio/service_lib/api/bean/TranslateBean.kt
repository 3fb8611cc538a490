/*
 * Holds a word's translation with UK and US phonetics and speech, plus a list of WordNature
 * entries.
 */
package com.elrelio.service_lib.api.bean

data class TranslateBean(val word: String?,
                         val ukPhonetic: String?,
                         val ukSpeech: String?,
                         val usPhonetic: String?,
                         val usSpeech: String?,
                         val explains: String?,
                         val list:List<WordNature>?) {

    /**
     * True only when list is non-null and non-empty.
     */
    val isSingleWord: Boolean get() = !list.isNullOrEmpty()
}
