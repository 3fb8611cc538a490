/*
 * Holds two pairs of integer counts, each base count beside its matching Finish count.
 */
package com.elrelio.service_lib.api.bean

data class ArchivePrivPg(
        var pgEnglishNum: Int,
        var pgEnglishNumFinish: Int,
        var pgWritingNum: Int,
        var pgWritingNumFinish: Int
)
