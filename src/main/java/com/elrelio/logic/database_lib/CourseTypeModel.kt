/*
 * Room entity naming a course type, with majorFlag defaulting to 1.
 */
package com.elrelio.logic.database_lib

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class CourseTypeModel(//课程类型
    @PrimaryKey(autoGenerate = false) var id: Int = 0,
    var name: String = "",
    var majorFlag: Int = 1,//默认为1
)
