/*
 * Room access to course_type: reads the types for one major_flag value and inserts types with
 * REPLACE, so a row with an existing key is overwritten.
 */
package com.elrelio.logic.database_lib.coroutine

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elrelio.logic.database_lib.CourseTypeModel

@Dao
interface CourseTypeDao {
    @Query("SELECT * FROM course_type WHERE major_flag=:majorFlag")
    fun queryCourseType(majorFlag: Int):List<CourseTypeModel>

    /**
     * Returns the new row ids in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCourseType(courseTypeModel: List<CourseTypeModel>):LongArray

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCourseType(vararg courseTypeModel: CourseTypeModel)
}
