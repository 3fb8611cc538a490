/*
 * Room queries for the course_index table. It covers REPLACE inserts and lookups by course id or
 * by id. It also deletes by id, by course, by the complement of an id list, or by course type
 * through a subquery on course.
 */
package com.elrelio.logic.database_lib.coroutine

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.elrelio.logic.database_lib.CourseIndexChapter
import com.elrelio.logic.database_lib.CourseIndexModel

@Dao
interface CourseIndexDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCourseIndex(courseIndexList: List<CourseIndexModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCourseIndex(vararg  courseIndexModel: CourseIndexModel)

    @Transaction
    @Query("SELECT * FROM course_index WHERE course_id=:courseId ORDER BY num")
    fun queryCourseIndexByCourseId(courseId:String):List<CourseIndexChapter>

    @Query("SELECT * FROM course_index WHERE id=:id")
    fun queryCourseIndexById(id:Int):CourseIndexModel

    @Query("DELETE FROM course_index WHERE id=:id")
    fun deleteCourseIndexById(id:Int):Int

    @Query("DELETE FROM course_index WHERE course_id=:courseId")
    fun deleteCourseIndexByCourseId(courseId:String)

    /**
     * An empty list deletes every index row, because NOT IN () holds for all rows.
     */
    @Query("DELETE FROM course_index WHERE course_id NOT IN(:courseIds)")
    fun deleteCourseIndexIfNotInCourseIdList(courseIds:ArrayList<String>)

    /**
     * Deletes only index rows whose course has the given type and whose course id is not in the
     * list. Index rows of other course types are kept.
     */
    @Query("DELETE FROM course_index WHERE course_id NOT IN(:courseIds) AND course_id IN (SELECT course.id FROM course WHERE course.type=:courseType)")
    fun deleteCourseIndexIfNotInCourseIdListByCourseType(courseIds:ArrayList<String>, courseType: Int)

    @Query("DELETE FROM course_index WHERE course_id IN (SELECT course.id FROM course WHERE course.type=:courseType)")
    fun deleteCourseIndexByCourseType(courseType: Int)
}
