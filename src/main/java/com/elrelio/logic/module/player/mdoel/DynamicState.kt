/*
 * Lists what the player can ask of the current section: feature switches, title, speed, sharpness,
 * handouts, homework, highlights and progress markers. Nearly every member has a default, so
 * implementers override only what differs. handleHandoutPageIndex and fetchJumpProgressByIndex
 * have no body and must always be implemented. Methods with a nullable flag follow a
 * set-when-non-null, return-current pattern in implementers, but these defaults ignore the
 * argument.
 */
package com.elrelio.logic.module.player.mdoel

import com.elrelio.common.ui.seekbar.Point
import com.elrelio.logic.module.course.new_course.HandoutPage
import com.elrelio.service_lib.api.bean.HandoutsModel
import com.elrelio.service_lib.api.bean.SectionHighlight
import com.elrelio.service_lib.api.bean.SectionHomeWork

import kotlin.Pair

interface DynamicState {

    /**
     * The default ignores flag and always returns true.
     */
    fun enableGesture(flag: Boolean? = null): Boolean {
        return true
    }

    fun isInteractionState(flag: Boolean? = null): Boolean {
        return true
    }

    fun isInteractionAvailable(flag: Boolean? = null): Boolean {
        return false
    }

    fun hasSubtitle(flag: Boolean? = null): Boolean {
        return false
    }

    fun isAuthorityOperate(): Boolean {
        return true
    }

    fun playSpeed(): Float {
        return 1f
    }

    fun playBitrate(): Int {
        return 0
    }

    /**
     * The default ignores title and always returns "".
     */
    fun sectionTitle(title: String? = null): String? {
        return ""
    }

    fun isDownloadVideo(flag: Boolean? = null): Boolean {
        return false
    }
    fun handleHandoutPageIndex(progress: Int): HandoutPage
    fun fetchJumpProgressByIndex(opt:Int) : Int
    fun hasNextControl():Boolean = false
    fun handouts():MutableList<HandoutsModel> = arrayListOf()
    fun hasHandouts():Boolean  = false
    fun homework(): SectionHomeWork? = null
    fun hasHighlights():Boolean = false
    fun highlights():MutableList<SectionHighlight> = arrayListOf()
    fun isFreeCourse():Boolean = false
    fun enableShare() :Boolean = true
    fun supportedFHD():Boolean = false
    /**
     * Null by default, meaning no selection list.
     */
    fun selectionList(): Pair<Int, List<*>>? = null
    fun enableCamera():Boolean = true
    fun showAddPlanDrawableId():Int? = null
    fun canAudioPlay() :Boolean= true

    /**
     * A hex color string, white by default.
     */
    fun subtitleColor() : String ="#FFFFFF"
    fun enableSlide() : Boolean = true
    fun enableLongPress(): Boolean = true
    fun loadProgressNotePoint() : List<Point>? = null
    fun hasInteraction():Boolean = false

    fun downloadState(): Int = 0

    fun enableInteraction(): Boolean = true
}
