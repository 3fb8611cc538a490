/*
 * Bundles a main video, an optional second video, and the subtitle and interaction paths for one
 * section, built from a stored SectionModel.
 */
package com.elrelio.logic.module.player.mdoel

import com.elrelio.logic.database_lib.SectionModel

data class DoubleVodMedia(val mainVodMedia: VodMedia, val subVodMedia: VodMedia?,
                          val srtPath: String?,
                          val vvtPath: String?, val vvtColor: String?,
                          val openVvt: Boolean = false,
                          val courseId: String = "") {

    /**
     * Checks only for null, so an empty vvtPath still counts as having subtitles.
     */
    fun hasSubtitle(): Boolean {
        return vvtPath != null
    }

    /**
     * Unlike hasSubtitle, an empty srtPath counts as no interaction.
     */
    fun hasInteraction(): Boolean {
        return !srtPath.isNullOrEmpty()
    }

    companion object {
        fun buildFormSectionModel(sectionModel: SectionModel): DoubleVodMedia {
            val mainVodMedia = VodMedia.mainMedia(sectionModel)
            // The second media is built only when subLocalPath is non-empty, and otherwise stays
            // null.
            val subVodMedia =
                if (sectionModel.subLocalPath.isNotEmpty()) VodMedia.subMedia(sectionModel)
                else null
            val srtPath = sectionModel.srtPath
            val vvtPath = sectionModel.vvtPath
            val vvtColor = sectionModel.vvtColor
            val openVvt = sectionModel.isOpenVvt

            return DoubleVodMedia(
                mainVodMedia, subVodMedia,
                srtPath,
                vvtPath, vvtColor, openVvt,
                sectionModel.courseId.toString()
            )
        }
    }
}
