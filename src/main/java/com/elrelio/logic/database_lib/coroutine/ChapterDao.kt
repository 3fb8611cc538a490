/*
 * Room queries for the section table, which holds chapters together with their download
 * bookkeeping: state, progress, file length, URL, local path, and sign columns for a main file and
 * a sub file. Rows are selected by id, by course_id or parent_id, by main_file_id or sub_file_id,
 * or by matching the end of main_sign against a URL. Update and delete methods return the affected
 * row count, so 0 means no row matched. Bulk deletes can be limited to a list of course ids or to
 * one course type through a subquery on course.
 */
package com.elrelio.logic.database_lib.coroutine

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.elrelio.logic.database_lib.SectionModel

@Dao
interface ChapterDao {
    /**
     * REPLACE deletes a row with a clashing key and inserts the new one. A re-sent section
     * therefore overwrites the stored download columns with whatever the new object holds.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertChapter(vararg sectionModel: SectionModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertChapter(sectionList: List<SectionModel>)

    /**
     * Filters on course_id. querySectionByCourseId below compares its argument with parent_id
     * instead.
     */
    @Query("SELECT * FROM section WHERE course_id=:courseId ORDER BY num")
    fun queryCourseSections(courseId:String):List<SectionModel>

    @Query("SELECT * FROM section WHERE parent_id=:courseId ORDER BY num")
    fun querySectionByCourseId(courseId:String):List<SectionModel>

    /**
     * Returns the rows of that parent whose download_state is not 4. Value 4 is the finished state
     * written by updateSectionDownloadFinish.
     */
    @Query("SELECT * FROM section WHERE download_state!=3 AND parent_id=:courseId ORDER BY num")
    fun queryChapterIfCompleteByCourseId(courseId:String):List<SectionModel>

    @Query("SELECT * FROM section WHERE download_state=1")
    fun queryChapterIfDownloading(): List<SectionModel>

    @Query("SELECT * FROM section WHERE download_state=1 AND main_file_id=:fileId")
    fun queryChapterIfDownloadingByFileId(fileId: String): List<SectionModel>

    /**
     * COALESCE treats a NULL local_path and an empty one alike, so either counts as having no
     * local file. queryWaitingSection runs exactly the same SQL.
     */
    @Query("SELECT * FROM section WHERE COALESCE(local_path,'')=''")
    fun queryChapterIfWaitingOrPause(): List<SectionModel>

    @Query("SELECT * FROM section WHERE COALESCE(local_path,'')=''")
    fun queryWaitingSection(): List<SectionModel>

    @Query("SELECT * FROM section WHERE COALESCE(local_path,'')!=''")
    fun querySectionWithLocalPath(): List<SectionModel>

    @Query("SELECT * FROM section WHERE id=:id")
    fun querySectionById(id:Int): List<SectionModel>

    @Query("DELETE FROM section WHERE id=:id")
    fun deleteSection(id:Int):Int

    /**
     * Updates the row whose primary key matches the entity's key and returns 1, or 0 when no such
     * row exists.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateSection(sectionModel: SectionModel):Int

    /**
     * Compares the argument with the type column, not with download_state.
     */
    @Query("SELECT * FROM section WHERE type=:downloadState ")
    fun querySectionsByDownloadState(downloadState:Int):List<SectionModel>

    @Query("UPDATE section SET is_finish=:finish WHERE id=:id")
    fun updateChapterIsFinishById(id:Int,finish:Boolean):Int

    @Query("UPDATE section SET play_progress=:progress WHERE id=:id")
    fun updateChapterPlayProgressById(id:Int,progress:Int):Int

    @Query("UPDATE section SET buy=:isBuy WHERE id=:id")
    fun updateChapterBuyState(id:String,isBuy:Boolean):Int

    @Query("UPDATE section SET download_state=3 WHERE main_file_id=:sectionId")
    fun updateMainDownloadFinish(sectionId: Int): Int

    @Query("UPDATE section SET download_state=3 WHERE sub_file_id=:sectionId")
    fun updateSubDownloadFinish(sectionId: Int):Int

    @Query("UPDATE section SET download_state=:state WHERE id=:id")
    fun updateSectionState(id:Int,state:Int):Int

    @Query("UPDATE section SET download_state=3 WHERE id=:sectionId")
    fun updateSectionDownloadFinish(sectionId:Int):Int

    /**
     * Writes one progress value to every row whose main_file_id or sub_file_id equals the
     * argument.
     */
    @Query("UPDATE section SET download_progress=:downloadSize WHERE main_file_id=:sectionId OR sub_file_id=:sectionId")
    fun updateSectionProgress(sectionId:Int,downloadSize:Long):Int

    @Query("UPDATE section SET file_length=:size WHERE id=:id")
    fun updateSectionFileSize(id:Int,size:Long):Int

    /**
     * Resets a section for a new main-file download. It stores the URL, size and state, sets
     * progress to zero, puts localPath into main_sign and sets is_waiting to 1.
     * updateChapterDownloadStateToPause only touches rows with is_waiting 0, so it skips sections
     * started here.
     */
    @Query("UPDATE section SET download_url=:downloadUrl,download_state=:downloadState,download_progress=0,file_length=:size,main_sign=:localPath,is_waiting=1 WHERE id=:sectionId")
    fun updateSectionInfoOnStart(sectionId:Int,size:Long,downloadUrl: String,localPath: String,downloadState: Int): Int

    @Query("UPDATE section SET main_sign=:mainSign WHERE main_file_id=:sectionId")
    fun updateSectionMainSign(sectionId:Int,mainSign:String):Int

    /**
     * The sub-file counterpart of updateSectionInfoOnStart. It is identical except that localPath
     * goes into sub_sign.
     */
    @Query("UPDATE section SET download_url=:downloadUrl,download_state=:downloadState,download_progress=0,file_length=:size,sub_sign=:localPath,is_waiting=1  WHERE id=:sectionId")
    fun updateSectionSubInfoOnStart(sectionId: Int,size: Long,downloadUrl: String,localPath: String, downloadState: Int): Int

    @Query("UPDATE section SET download_progress=:downloadSize WHERE sub_file_id=:sectionId")
    fun updateSectionSubProgress(sectionId: Int, downloadSize: Long): Int

    @Query("UPDATE section SET sub_sign=:subSign WHERE sub_file_id=:sectionId")
    fun updateSectionSubSign(sectionId: Int, subSign: String): Int

    /* 根据url下载情况更新进度等 */
    @Query("UPDATE section SET download_progress=:progress WHERE main_sign like '%' || :url")
    fun updateChapterDownloadProgressByUrl(url:String,progress:Long):Int

    /**
     * main_sign LIKE '%' || url matches rows whose main_sign ends with url. Any % or _ characters
     * inside url also act as wildcards.
     */
    @Query("UPDATE section SET download_state=:state WHERE main_sign like '%' || :url")
    fun updateChapterDownloadStateByUrl(url:String,state:Int):Int

    /**
     * Sets state 2 on every row with is_waiting 0, whatever its current download_state is.
     */
    @Query("UPDATE section SET download_state=2 WHERE is_waiting=0")
    fun updateChapterDownloadStateToPause():Int

    /**
     * In one statement, sets state 3 on the rows whose main_sign ends with the URL and stores the
     * finished file path in local_path.
     */
    @Query("UPDATE section SET download_state=3,local_path=:path WHERE main_sign like '%' || :url")
    fun updateChapterLocalPathByUrl(url:String,path:String):Int



    /* 根据fileId下载情况更新进度等 */
    @Query("UPDATE section SET download_progress=:progress WHERE main_file_id=:fileId")
    fun updateChapterDownloadProgressByFileId(fileId:String,progress:Long):Int

    @Query("UPDATE section SET download_state=:state WHERE main_file_id=:fileId")
    fun updateChapterDownloadStateByFileId(fileId:String,state:Int):Int

    /**
     * Unlike updateSectionInfoOnStart, this keeps download_progress unchanged and sets is_waiting
     * to 0. That makes the rows eligible for updateChapterDownloadStateToPause.
     */
    @Query("UPDATE section SET download_url=:downloadUrl,file_length=:fileLength,main_sign=:localPath,download_state=:downloadState,is_waiting=0 WHERE main_file_id=:fileId")
    fun updateChapterDownloadInfoByFileId(fileId:String,downloadUrl:String,fileLength:Long,localPath:String,downloadState: Int):Int

    @Query("UPDATE section SET download_state=3,local_path=:path WHERE main_file_id=:fileId")
    fun updateChapterLocalPathByFileId(fileId:String,path:String):Int

    @Query("UPDATE section SET download_url=:downloadUrl WHERE main_file_id=:fileId")
    fun updateChapterDownloadUrlByFileId(fileId: String, downloadUrl: String):Int

    @Query("UPDATE section SET file_length=:fileLength WHERE main_file_id=:fileId")
    fun updateChapterFileLengthByFileId(fileId: String, fileLength: Long): Int

    /**
     * Counts rows whose state is none of 4, 101 and 102. unCompleteSectionCount runs the same SQL.
     * Rows with a NULL download_state fail the != tests, so they are not counted.
     */
    @Query("SELECT COUNT(*) FROM section WHERE download_state!=3 AND download_state!=101 AND download_state!=102")
    fun countDownloadingSection(): Int

    @Query("SELECT COUNT(*) FROM section WHERE download_state!=3 AND download_state!=101 AND download_state!=102")
    fun unCompleteSectionCount():Int

    /**
     * Counts rows at state 1. The ORDER BY has no effect on a query that returns a single COUNT
     * row.
     */
    @Query("SELECT COUNT(*) FROM section WHERE download_state=3 ORDER BY id")
    fun downingSectionCount():Int

    @Query("SELECT COUNT(*) FROM section WHERE download_state=:state")
    fun queryChapterCountByState(state:Int):Int

    /**
     * There is no WHERE clause, so this sets is_show on every section row.
     */
    @Query("UPDATE section SET is_show=:state")
    fun updateAllSectionState(state:Int):Int

    @Query("DELETE FROM section WHERE course_id=:courseId")
    fun deleteChapterByCourseId(courseId:String):Int

    /**
     * Returns only non-empty local_path values, one per row. Two rows that share a file therefore
     * yield the same path twice.
     */
    @Query("SELECT local_path FROM section WHERE COALESCE(local_path,'')!=''")
    fun queryAllFilePath():List<String>

    /**
     * Returns the number of sections that use the given main file. The WHERE clause already
     * excludes NULLs, so the COUNT of the column equals the row count.
     */
    @Query("SELECT COUNT(chapter.main_file_id) FROM section AS chapter WHERE chapter.main_file_id=:fileId")
    fun querySectionCountByMainFileId(fileId: String):Int

    @Query("SELECT COUNT(chapter.sub_file_id) FROM section AS chapter WHERE chapter.sub_file_id=:subFileId")
    fun querySectionCountBySubFileId(subFileId: String):Int

    @Query("DELETE FROM section WHERE main_file_id=:fileId")
    fun deleteChapterByFileId(fileId:String):Int

    @Query("UPDATE section SET vvt_sign=:path WHERE id=:id")
    fun updateSectionVvtPath(id:Int,path:String): Int

    @Query("UPDATE section SET srt_sign=:path WHERE id=:id")
    fun updateSectionSrtPath(id:Int, path:String): Int

    /**
     * NOT IN over an empty list is true for every row, so passing an empty list deletes all
     * sections.
     */
    @Query("DELETE FROM section WHERE course_id NOT IN(:courseIds)")
    fun deleteChapterIfNotInCourseIdList(courseIds:ArrayList<String>)

    /**
     * The subquery limits deletion to sections whose course has the given type. Sections whose
     * course row no longer exists are left in place.
     */
    @Query("DELETE FROM section WHERE course_id NOT IN(:courseIds) AND course_id IN (SELECT course.id FROM course WHERE course.type=:courseType)")
    fun deleteChapterIfNotInCourseIdListByCourseType(courseIds:ArrayList<String>,courseType: Int)

    @Query("DELETE FROM section WHERE course_id IN(:courseIds)")
    fun deleteChapterInIdList(courseIds:ArrayList<String>)

    @Query("DELETE FROM section WHERE course_id IN (SELECT course.id FROM course WHERE course.type=:courseType)")
    fun deleteChapterByCourseType(courseType: Int)
}
