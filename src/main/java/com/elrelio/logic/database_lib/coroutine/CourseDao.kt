/*
 * Room queries for the course table. It covers REPLACE inserts; reads by major_flag, by type
 * together with major_flag, or by id; and setting the authority flag for one id, one type, an id
 * list, that list's complement, or all rows. It also deletes by id, by type, or by the complement
 * of an id list. Write methods with an Int result return the affected row count.
 */
package com.elrelio.logic.database_lib.coroutine

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elrelio.logic.database_lib.CourseModel

@Dao
interface CourseDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCourse(vararg courseModel: CourseModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCourse(courseList: List<CourseModel>)

    @Query("SELECT * FROM course WHERE major_flag=:majorFlag")
    fun queryCourse(majorFlag: Int):List<CourseModel>

    @Query("SELECT * FROM course WHERE type=:courseType AND major_flag=:majorFlag")
    fun queryCourseByCourseType(courseType: Int,majorFlag: Int):List<CourseModel>

    @Query("SELECT * FROM course WHERE id=:id")
    fun queryCourseById(id:Int):CourseModel

    @Query("UPDATE course SET authority=:authority WHERE id=:courseId")
    fun updateCourseAuthorityById(courseId: String, authority: Boolean): Int

    @Query("UPDATE course SET authority=:authority WHERE type=:courseType")
    fun updateCourseAuthorityByCourseType(courseType: Int, authority: Boolean): Int

    /**
     * IN over an empty list matches nothing, so no course is updated. By contrast, the NOT IN
     * variants below match every row when given an empty list.
     */
    @Query("UPDATE course SET authority=:authority WHERE id IN (:courseIds)")
    fun updateCourseAuthorityInCourseIdList(courseIds:ArrayList<String>, authority: Boolean):Int

    @Query("UPDATE course SET authority=:authority WHERE id IN (:courseIds) AND course.type=:courseType")
    fun updateCourseAuthorityInCourseIdListByCourseType(courseIds:ArrayList<String>,courseType:Int, authority: Boolean):Int

    @Query("UPDATE course SET authority=:authority")
    fun updateAllCourseAuthority(authority: Boolean):Int

    /**
     * This is the complement of updateCourseAuthorityInCourseIdList. For ids [1, 2] and stored ids
     * 1 to 4, it updates only rows 3 and 4.
     */
    @Query("UPDATE course SET authority=:authority WHERE id NOT IN(:courseIds)")
    fun updateCourseAuthorityIfNotInCourseIdList(courseIds:ArrayList<String>, authority: Boolean):Int

    @Query("UPDATE course SET authority=:authority WHERE id NOT IN(:courseIds) AND type=:courseType")
    fun updateCourseAuthorityIfNotInCourseIdListByCourseType(courseIds:ArrayList<String>, courseType: Int, authority: Boolean):Int

    @Query("DELETE FROM course WHERE id=:courseId")
    fun deleteCourseByCourseId(courseId:String):Int

    /**
     * An empty list deletes every course, because NOT IN () holds for all rows.
     */
    @Query("DELETE FROM course WHERE id NOT IN (:courseIds)")
    fun deleteCourseIfNotInCourseIdList(courseIds:ArrayList<String>)

    /**
     * Scoped by type, so courses of other types survive even when their ids are missing from the
     * list.
     */
    @Query("DELETE FROM course WHERE type=:courseType AND id NOT IN (:courseIds)")
    fun deleteCourseIfNotInCourseIdListByCourseType(courseIds:ArrayList<String>,courseType:Int)

    @Query("DELETE FROM course WHERE type=:courseType")
    fun deleteCourseByCourseType(courseType: Int)
}
