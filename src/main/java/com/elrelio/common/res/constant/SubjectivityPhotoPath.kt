/*
 * Holds one question's path pairs; the two methods split them, in order, into lists of the first
 * elements and lists of the second elements.
 */
package com.elrelio.common.res.constant

class SubjectivityPhotoPath(
    val subject: Int,
    val quesId: Int,
    val pathMapping: List<Pair<String, String>>
) {

    fun toRemoteOCRPath() = pathMapping.map { it.second }

    fun toLocalOCRPath() = pathMapping.map { it.first }

}
