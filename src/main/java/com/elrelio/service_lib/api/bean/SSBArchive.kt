/*
 * Groups four required archive records and a nullable SSBDX in mutable properties.
 */
package com.elrelio.service_lib.api.bean

data class SSBArchive(
    var archiveAimTrain:ArchiveAimTrain,
    var archiveExam: ArchiveExam,
    var archivePrivCourseStat: ArchivePrivCourseStat,
    var archivePrivPg: ArchivePrivPg,
    var classDxVisit: SSBDX?
)
