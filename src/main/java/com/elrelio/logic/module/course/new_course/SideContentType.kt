/*
 * Which side panel is shown; None means no side content.
 */
package com.elrelio.logic.module.course.new_course

enum class SideContentType {
    None,
    Highlight,
    Handout,
    Homework,
    StudyPlan
}
