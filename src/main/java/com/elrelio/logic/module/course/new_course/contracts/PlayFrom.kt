/*
 * Two play sources, Normal and Note, as a closed enum.
 */
package com.elrelio.logic.module.course.new_course.contracts

enum class PlayFrom {
    Normal,
    Note
}
