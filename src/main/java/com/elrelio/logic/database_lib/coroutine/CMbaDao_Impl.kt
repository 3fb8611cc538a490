/*
 * The DAO that MbaDbRoom_Impl builds for CMbaDao, written by hand against the ten tables its
 * createAllTables and the migrations make (CourseTypeModel, CourseModel, CourseIndexModel,
 * SectionModel, PaperRecordModel, QuesMarkModel, PlayRecordModel, AiEduPlayRecordModel,
 * MsgReadEventModel, MsgClickEventModel, camelCase columns). Every value goes in as a bound
 * parameter; the @Query texts on the DAO interfaces name older tables, so each method here says in
 * SQL what its interface method describes. Like Room's own DAOs, calls must not run on the main
 * thread, and a single-row read with no row gives null.
 */
package com.elrelio.logic.database_lib.coroutine

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import androidx.sqlite.db.SimpleSQLiteQuery
import com.elrelio.logic.database_lib.AiEduPlayRecordModel
import com.elrelio.logic.database_lib.CourseCourseIndexChapter
import com.elrelio.logic.database_lib.CourseIndexChapter
import com.elrelio.logic.database_lib.CourseIndexModel
import com.elrelio.logic.database_lib.CourseModel
import com.elrelio.logic.database_lib.CourseTypeModel
import com.elrelio.logic.database_lib.MsgClickEventModel
import com.elrelio.logic.database_lib.MsgReadEventModel
import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.database_lib.PaperRecordModelForList
import com.elrelio.logic.database_lib.PlayRecordModel
import com.elrelio.logic.database_lib.QuesMarkModel
import com.elrelio.logic.database_lib.SectionModel

/**
 * Reads go through list, count and first; writes go through write, insertRows and byKey. Each row
 * type has a column list, a values() that lays out a model in that column order, and a reader that
 * builds a model from a cursor by column name.
 */
class CMbaDao_Impl(private val db: RoomDatabase) : CMbaDao() {

    companion object {
        /**
         * No type converters are needed, because every column is bound and read as a plain number
         * or string.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()

        /**
         * Fixed table names that are put straight into the SQL text; only values are bound.
         */
        private const val SECTION = "SectionModel"
        private const val COURSE = "CourseModel"
        private const val INDEX = "CourseIndexModel"
        private const val PAPER = "PaperRecordModel"
        private const val MARK = "QuesMarkModel"
        private const val PLAY = "PlayRecordModel"
        private const val AI_PLAY = "AiEduPlayRecordModel"
    }

    //region helpers
    private fun <T> list(sql: String, vararg args: Any?, row: (Cursor) -> T): List<T> =
        db.query(sql, arrayOf(*args)).use { c ->
            ArrayList<T>(c.count).apply { while (c.moveToNext()) add(row(c)) }
        }

    /** The first row, or null like a generated DAO (the interface type says non-null). */
    @Suppress("UNCHECKED_CAST")
    private fun <T> first(rows: List<Any?>): T = rows.firstOrNull() as T

    /**
     * Returns the first column of the first row, or 0 when the query gives no row.
     */
    private fun count(sql: String, vararg args: Any?): Int =
        db.query(sql, arrayOf(*args)).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }

    /**
     * Compiles the statement and binds the arguments by position, a Boolean as 1 or 0 and null as
     * NULL. It runs the statement and returns the number of rows changed; use closes the statement
     * afterwards.
     */
    private fun write(sql: String, vararg args: Any?): Int {
        return db.compileStatement(sql).use { st ->
            SimpleSQLiteQuery.bind(st, arrayOf(*args))
            st.executeUpdateDelete()
        }
    }

    /**
     * Builds one statement for all rows: columns id, name, majorFlag give INSERT OR REPLACE INTO
     * `CourseTypeModel` (`id`,`name`,`majorFlag`) VALUES (?,?,?). Inside runInTransaction, an
     * exception rolls back every row of the call. Returns each row id in the order of the rows.
     */
    private fun insertRows(verb: String, table: String, columns: List<String>, rows: List<Array<Any?>>): LongArray =
        db.runInTransaction<LongArray> {
            val st = db.compileStatement(
                "$verb INTO `$table` (${columns.joinToString(",") { "`$it`" }}) VALUES (${columns.joinToString(",") { "?" }})"
            )
            LongArray(rows.size) { i ->
                st.clearBindings()
                SimpleSQLiteQuery.bind(st, rows[i])
                st.executeInsert()
            }
        }

    /** Updates or deletes each row by its key columns; returns the number of rows changed. */
    private fun byKey(sql: String, rows: List<Array<Any?>>): Int = db.runInTransaction<Int> {
        // One compiled statement is reused for every row, and the result is the sum of the rows
        // changed.
        val st = db.compileStatement(sql)
        rows.sumOf { args ->
            st.clearBindings()
            SimpleSQLiteQuery.bind(st, args)
            st.executeUpdateDelete()
        }
    }

    /**
     * Writes SET for every column, then WHERE for the keys, so the argument array is the values
     * followed by the keys. Keys sectionId and createTime give … WHERE `sectionId`=? AND
     * `createTime`=?.
     */
    private fun updateSql(verb: String, table: String, columns: List<String>, keys: List<String>) =
        "$verb `$table` SET ${columns.joinToString(",") { "`$it`=?" }} WHERE ${keys.joinToString(" AND ") { "`$it`=?" }}"

    /**
     * Makes n placeholders for an IN list: 3 gives ?,?,? and 0 gives an empty list. SQLite accepts
     * the empty list: IN () matches no row and NOT IN () matches every row.
     */
    private fun marks(n: Int) = List(n) { "?" }.joinToString(",")

    /**
     * A NULL text column reads as an empty string. A column missing from the result throws
     * IllegalArgumentException.
     */
    private fun Cursor.str(name: String): String = getString(getColumnIndexOrThrow(name)) ?: ""
    private fun Cursor.int(name: String): Int = getInt(getColumnIndexOrThrow(name))
    private fun Cursor.long(name: String): Long = getLong(getColumnIndexOrThrow(name))
    /**
     * Any non-zero number reads as true, matching a Boolean written as 1.
     */
    private fun Cursor.bool(name: String): Boolean = getInt(getColumnIndexOrThrow(name)) != 0
    //endregion

    //region rows
    private val courseTypeCols = listOf("id", "name", "majorFlag")
    /**
     * Must list the fields in the order of courseTypeCols, because insertRows binds by position.
     * The same holds for every values() below.
     */
    private fun CourseTypeModel.values() = arrayOf<Any?>(id, name, majorFlag)
    /**
     * Reads by column name, so the column order of SELECT * does not matter.
     */
    private fun courseType(c: Cursor) = CourseTypeModel(c.int("id"), c.str("name"), c.int("majorFlag"))

    private val courseCols = listOf("id", "img", "title", "type", "courseType", "subtitle", "chapterCount", "sizeSum", "authority", "majorFlag")
    private fun CourseModel.values() = arrayOf<Any?>(id, img, title, type, courseType, subtitle, chapterCount, sizeSum, authority, majorFlag)
    private fun course(c: Cursor) = CourseModel(
        id = c.int("id"), img = c.str("img"), title = c.str("title"), type = c.int("type"),
        courseType = c.int("courseType"), subtitle = c.str("subtitle"), chapterCount = c.int("chapterCount"),
        sizeSum = c.long("sizeSum"), authority = c.bool("authority"), majorFlag = c.int("majorFlag")
    )

    private val indexCols = listOf("id", "courseId", "title", "sortFlag")
    private fun CourseIndexModel.values() = arrayOf<Any?>(id, courseId, title, sortFlag)
    private fun courseIndex(c: Cursor) = CourseIndexModel(c.int("id"), c.int("courseId"), c.str("title"), c.int("sortFlag"))

    private val sectionCols = listOf(
        "id", "chapterId", "isBuy", "courseId", "title", "courseName", "downloadState", "quality", "subQuality",
        "timeLongName", "createTime", "timeLong", "playProgress", "isFinish", "fileId", "subFileId", "mainSign",
        "subSign", "downloadProgress", "subDownloadProgress", "fileLength", "subFileLength", "downloadUrl",
        "subDownloadUrl", "localPath", "subLocalPath", "mainDownloadFinish", "subDownloadFinish", "srtPath",
        "srtUrl", "vvtPath", "vvtUrl", "vvtColor", "isOpenVvt", "sortFlag"
    )
    private fun SectionModel.values() = arrayOf<Any?>(
        id, chapterId, isBuy, courseId, title, courseName, downloadState, quality, subQuality,
        timeLongName, createTime, timeLong, playProgress, isFinish, fileId, subFileId, mainSign,
        subSign, downloadProgress, subDownloadProgress, fileLength, subFileLength, downloadUrl,
        subDownloadUrl, localPath, subLocalPath, mainDownloadFinish, subDownloadFinish, srtPath,
        srtUrl, vvtPath, vvtUrl, vvtColor, isOpenVvt, sortFlag
    )
    /**
     * The columns go to the constructor by position, so this order has to follow SectionModel's
     * parameters.
     */
    private fun section(c: Cursor) = SectionModel(
        c.int("id"), c.int("chapterId"), c.bool("isBuy"), c.int("courseId"), c.str("title"), c.str("courseName"),
        c.int("downloadState"), c.int("quality"), c.int("subQuality"), c.str("timeLongName"), c.long("createTime"),
        c.int("timeLong"), c.int("playProgress"), c.bool("isFinish"), c.str("fileId"), c.str("subFileId"),
        c.str("mainSign"), c.str("subSign"), c.long("downloadProgress"), c.long("subDownloadProgress"),
        c.long("fileLength"), c.long("subFileLength"), c.str("downloadUrl"), c.str("subDownloadUrl"),
        c.str("localPath"), c.str("subLocalPath"), c.bool("mainDownloadFinish"), c.bool("subDownloadFinish"),
        c.str("srtPath"), c.str("srtUrl"), c.str("vvtPath"), c.str("vvtUrl"), c.str("vvtColor"),
        c.bool("isOpenVvt"), c.int("sortFlag")
    )

    private val paperCols = listOf("examId", "roomId", "paperId", "knowId", "subject", "paperDetail", "totalCount", "answerCount", "lastAnswerId", "quesIndex", "useTime", "examType")
    private fun PaperRecordModel.values() = arrayOf<Any?>(examId, roomId, paperId, knowId, subject, paperDetail, totalCount, answerCount, lastAnswerId, quesIndex, useTime, examType)
    private fun paper(c: Cursor) = PaperRecordModel(
        c.int("examId"), c.int("roomId"), c.int("paperId"), c.int("knowId"), c.int("subject"), c.str("paperDetail"),
        c.int("totalCount"), c.int("answerCount"), c.int("lastAnswerId"), c.int("quesIndex"), c.int("useTime"), c.int("examType")
    )
    /**
     * Reads from a full row only the five columns the list item needs.
     */
    private fun paperForList(c: Cursor) = PaperRecordModelForList(c.int("paperId"), c.int("totalCount"), c.int("answerCount"), c.int("quesIndex"), c.int("useTime"))

    private val markCols = listOf("examId", "roomId", "paperId", "quesId", "draft", "textMark")
    private fun QuesMarkModel.values() = arrayOf<Any?>(examId, roomId, paperId, quesId, draft, textMark)
    private fun mark(c: Cursor) = QuesMarkModel(c.int("examId"), c.int("roomId"), c.int("paperId"), c.int("quesId"), c.str("draft"), c.str("textMark"))

    private val playCols = listOf("sectionId", "chapterId", "courseId", "createTime", "playPercent", "isFinish", "watchTime", "sectionTimeLong", "status", "taskId")
    private fun PlayRecordModel.values() = arrayOf<Any?>(sectionId, chapterId, courseId, createTime, playPercent, isFinish, watchTime, sectionTimeLong, status, taskId)
    private fun play(c: Cursor) = PlayRecordModel(
        c.int("sectionId"), c.int("chapterId"), c.int("courseId"), c.str("createTime"), c.int("playPercent"),
        c.bool("isFinish"), c.int("watchTime"), c.int("sectionTimeLong"), c.int("status"), c.str("taskId")
    )

    /**
     * The AI record has the play columns plus gateTaskId last, and its values() adds gateTaskId
     * last to match.
     */
    private val aiPlayCols = playCols + "gateTaskId"
    private fun AiEduPlayRecordModel.values() = arrayOf<Any?>(sectionId, chapterId, courseId, createTime, playPercent, isFinish, watchTime, sectionTimeLong, status, taskId, gateTaskId)
    /**
     * Here sectionId is read as text, while play reads it as a number.
     */
    private fun aiPlay(c: Cursor) = AiEduPlayRecordModel(
        c.str("sectionId"), c.int("chapterId"), c.int("courseId"), c.str("createTime"), c.int("playPercent"),
        c.bool("isFinish"), c.int("watchTime"), c.int("sectionTimeLong"), c.int("status"), c.str("taskId"), c.str("gateTaskId")
    )

    /**
     * Shared by read and click events, which bind msgId, msgLogId and timestamp in this order.
     */
    private val eventCols = listOf("msgId", "msgLogId", "timestamp")

    /**
     * Runs one query for the index rows and one per index row for its sections, both sorted by
     * sortFlag: a course with 3 index rows costs 4 queries. The transaction makes all of them see
     * the same data.
     */
    private fun indexChapters(where: String, vararg args: Any?): List<CourseIndexChapter> =
        db.runInTransaction<List<CourseIndexChapter>> {
            list("SELECT * FROM $INDEX WHERE $where ORDER BY sortFlag", *args) { courseIndex(it) }.map { index ->
                CourseIndexChapter(index, list("SELECT * FROM $SECTION WHERE chapterId=? ORDER BY sortFlag", index.id) { section(it) }.toMutableList())
            }
        }
    //endregion

    override suspend fun insert(chapter: CourseCourseIndexChapter) = db.withTransaction { super.insert(chapter) }

    /**
     * Runs the same query as queryCourseIndexByCourseId; so does the next method.
     */
    override fun queryCourseIndex(courseId: String) = indexChapters("courseId=?", courseId)
    override fun queryCourseIndexChapterByCourseId(courseId: String) = indexChapters("courseId=?", courseId)

    //region CourseTypeDao
    override fun queryCourseType(majorFlag: Int) = list("SELECT * FROM CourseTypeModel WHERE majorFlag=?", majorFlag) { courseType(it) }
    /**
     * Returns the row ids. A row that clashes with an existing row on a unique key replaces it, so
     * inserting the same list again adds no duplicates.
     */
    override fun insertCourseType(courseTypeModel: List<CourseTypeModel>) =
        insertRows("INSERT OR REPLACE", "CourseTypeModel", courseTypeCols, courseTypeModel.map { it.values() })
    /**
     * The row ids are dropped.
     */
    override fun insertCourseType(vararg courseTypeModel: CourseTypeModel) {
        insertCourseType(courseTypeModel.toList())
    }
    //endregion

    //region CourseDao
    override fun insertCourse(vararg courseModel: CourseModel) = insertCourse(courseModel.toList())
    override fun insertCourse(courseList: List<CourseModel>) {
        insertRows("INSERT OR REPLACE", COURSE, courseCols, courseList.map { it.values() })
    }
    override fun queryCourse(majorFlag: Int) = list("SELECT * FROM $COURSE WHERE majorFlag=?", majorFlag) { course(it) }
    override fun queryCourseByCourseType(courseType: Int, majorFlag: Int) =
        list("SELECT * FROM $COURSE WHERE type=? AND majorFlag=?", courseType, majorFlag) { course(it) }
    /**
     * first gives null here when no course has the id.
     */
    override fun queryCourseById(id: Int): CourseModel = first(list("SELECT * FROM $COURSE WHERE id=?", id) { course(it) })
    /**
     * The flag is bound as 1 or 0.
     */
    override fun updateCourseAuthorityById(courseId: String, authority: Boolean) =
        write("UPDATE $COURSE SET authority=? WHERE id=?", authority, courseId)
    override fun updateCourseAuthorityByCourseType(courseType: Int, authority: Boolean) =
        write("UPDATE $COURSE SET authority=? WHERE type=?", authority, courseType)
    /**
     * Arguments follow the placeholders: authority first, then the ids. ["3","7"] gives WHERE id
     * IN (?,?) with "3" and "7".
     */
    override fun updateCourseAuthorityInCourseIdList(courseIds: ArrayList<String>, authority: Boolean) =
        write("UPDATE $COURSE SET authority=? WHERE id IN (${marks(courseIds.size)})", authority, *courseIds.toTypedArray())
    /**
     * Arguments in placeholder order: authority, the ids, then the type.
     */
    override fun updateCourseAuthorityInCourseIdListByCourseType(courseIds: ArrayList<String>, courseType: Int, authority: Boolean) =
        write("UPDATE $COURSE SET authority=? WHERE id IN (${marks(courseIds.size)}) AND type=?", authority, *courseIds.toTypedArray(), courseType)
    override fun updateAllCourseAuthority(authority: Boolean) = write("UPDATE $COURSE SET authority=?", authority)
    /**
     * With an empty list, NOT IN () matches every course, so all of them are updated.
     */
    override fun updateCourseAuthorityIfNotInCourseIdList(courseIds: ArrayList<String>, authority: Boolean) =
        write("UPDATE $COURSE SET authority=? WHERE id NOT IN (${marks(courseIds.size)})", authority, *courseIds.toTypedArray())
    override fun updateCourseAuthorityIfNotInCourseIdListByCourseType(courseIds: ArrayList<String>, courseType: Int, authority: Boolean) =
        write("UPDATE $COURSE SET authority=? WHERE id NOT IN (${marks(courseIds.size)}) AND type=?", authority, *courseIds.toTypedArray(), courseType)
    override fun deleteCourseByCourseId(courseId: String) = write("DELETE FROM $COURSE WHERE id=?", courseId)
    override fun deleteCourseIfNotInCourseIdList(courseIds: ArrayList<String>) {
        // With an empty list, every course is deleted.
        write("DELETE FROM $COURSE WHERE id NOT IN (${marks(courseIds.size)})", *courseIds.toTypedArray())
    }
    override fun deleteCourseIfNotInCourseIdListByCourseType(courseIds: ArrayList<String>, courseType: Int) {
        // The type comes first here, because type=? precedes the list.
        write("DELETE FROM $COURSE WHERE type=? AND id NOT IN (${marks(courseIds.size)})", courseType, *courseIds.toTypedArray())
    }
    override fun deleteCourseByCourseType(courseType: Int) {
        write("DELETE FROM $COURSE WHERE type=?", courseType)
    }
    //endregion

    //region CourseIndexDao
    override fun insertCourseIndex(courseIndexList: List<CourseIndexModel>) {
        insertRows("INSERT OR REPLACE", INDEX, indexCols, courseIndexList.map { it.values() })
    }
    override fun insertCourseIndex(vararg courseIndexModel: CourseIndexModel) = insertCourseIndex(courseIndexModel.toList())
    override fun queryCourseIndexByCourseId(courseId: String) = indexChapters("courseId=?", courseId)
    override fun queryCourseIndexById(id: Int): CourseIndexModel = first(list("SELECT * FROM $INDEX WHERE id=?", id) { courseIndex(it) })
    override fun deleteCourseIndexById(id: Int) = write("DELETE FROM $INDEX WHERE id=?", id)
    override fun deleteCourseIndexByCourseId(courseId: String) {
        write("DELETE FROM $INDEX WHERE courseId=?", courseId)
    }
    override fun deleteCourseIndexIfNotInCourseIdList(courseIds: ArrayList<String>) {
        write("DELETE FROM $INDEX WHERE courseId NOT IN (${marks(courseIds.size)})", *courseIds.toTypedArray())
    }
    override fun deleteCourseIndexIfNotInCourseIdListByCourseType(courseIds: ArrayList<String>, courseType: Int) {
        // Deletes the index rows of courses of that type whose course id is not listed. The ids
        // come before the type to match the placeholders.
        write("DELETE FROM $INDEX WHERE courseId NOT IN (${marks(courseIds.size)}) AND courseId IN (SELECT id FROM $COURSE WHERE type=?)", *courseIds.toTypedArray(), courseType)
    }
    override fun deleteCourseIndexByCourseType(courseType: Int) {
        // The course type is stored only in the course table, so a subquery picks that type's
        // course ids.
        write("DELETE FROM $INDEX WHERE courseId IN (SELECT id FROM $COURSE WHERE type=?)", courseType)
    }
    //endregion

    //region ChapterDao (sections)
    private fun sections(where: String, vararg args: Any?) = list("SELECT * FROM $SECTION WHERE $where", *args) { section(it) }

    override fun insertChapter(vararg sectionModel: SectionModel) = insertChapter(sectionModel.toList())
    override fun insertChapter(sectionList: List<SectionModel>) {
        insertRows("INSERT OR REPLACE", SECTION, sectionCols, sectionList.map { it.values() })
    }
    override fun queryCourseSections(courseId: String) = sections("courseId=? ORDER BY sortFlag", courseId)
    override fun querySectionByCourseId(courseId: String) = sections("courseId=? ORDER BY sortFlag", courseId)
    /**
     * Returns the course's sections that are not in state 4.
     */
    override fun queryChapterIfCompleteByCourseId(courseId: String) = sections("downloadState!=4 AND courseId=? ORDER BY sortFlag", courseId)
    override fun queryChapterIfDownloading() = sections("downloadState=1")
    override fun queryChapterIfDownloadingByFileId(fileId: String) = sections("downloadState=1 AND fileId=?", fileId)
    /**
     * An empty localPath means no local file is recorded yet; queryWaitingSection runs the same
     * query.
     */
    override fun queryChapterIfWaitingOrPause() = sections("localPath=''")
    override fun queryWaitingSection() = sections("localPath=''")
    override fun querySectionWithLocalPath() = sections("localPath!=''")
    override fun querySectionById(id: Int) = sections("id=?", id)
    override fun deleteSection(id: Int) = write("DELETE FROM $SECTION WHERE id=?", id)
    /**
     * The SET part binds every column, and the WHERE part binds the id again. UPDATE OR REPLACE
     * removes any other row that clashes with the new values on a unique key instead of failing.
     */
    override fun updateSection(sectionModel: SectionModel) =
        byKey(updateSql("UPDATE OR REPLACE", SECTION, sectionCols, listOf("id")), listOf(arrayOf(*sectionModel.values(), sectionModel.id)))
    override fun querySectionsByDownloadState(downloadState: Int) = sections("downloadState=?", downloadState)
    override fun updateChapterIsFinishById(id: Int, finish: Boolean) = write("UPDATE $SECTION SET isFinish=? WHERE id=?", finish, id)
    override fun updateChapterPlayProgressById(id: Int, progress: Int) = write("UPDATE $SECTION SET playProgress=? WHERE id=?", progress, id)
    /**
     * The id arrives as a string and is bound as text.
     */
    override fun updateChapterBuyState(id: String, isBuy: Boolean) = write("UPDATE $SECTION SET isBuy=? WHERE id=?", isBuy, id)
    override fun updateMainDownloadFinish(sectionId: Int) = write("UPDATE $SECTION SET mainDownloadFinish=1 WHERE id=?", sectionId)
    override fun updateSubDownloadFinish(sectionId: Int) = write("UPDATE $SECTION SET subDownloadFinish=1 WHERE id=?", sectionId)
    override fun updateSectionState(id: Int, state: Int) = write("UPDATE $SECTION SET downloadState=? WHERE id=?", state, id)
    // the download tasks' states: 1 downloading, 2 waiting, 3 paused, 4 finished, 5 failed
    override fun updateSectionDownloadFinish(sectionId: Int) = write("UPDATE $SECTION SET downloadState=4 WHERE id=?", sectionId)
    override fun updateSectionProgress(sectionId: Int, downloadSize: Long) =
        write("UPDATE $SECTION SET downloadProgress=? WHERE id=?", downloadSize, sectionId)
    override fun updateSectionFileSize(id: Int, size: Long) = write("UPDATE $SECTION SET fileLength=? WHERE id=?", size, id)
    /**
     * Arguments follow the SET order, not the parameter order: url, state, size, path, then the
     * id. The progress restarts at 0.
     */
    override fun updateSectionInfoOnStart(sectionId: Int, size: Long, downloadUrl: String, localPath: String, downloadState: Int) =
        write("UPDATE $SECTION SET downloadUrl=?,downloadState=?,downloadProgress=0,fileLength=?,localPath=? WHERE id=?", downloadUrl, downloadState, size, localPath, sectionId)
    override fun updateSectionMainSign(sectionId: Int, mainSign: String) = write("UPDATE $SECTION SET mainSign=? WHERE id=?", mainSign, sectionId)
    /**
     * The same as the update above, for the second file's columns.
     */
    override fun updateSectionSubInfoOnStart(sectionId: Int, size: Long, downloadUrl: String, localPath: String, downloadState: Int) =
        write("UPDATE $SECTION SET subDownloadUrl=?,downloadState=?,subDownloadProgress=0,subFileLength=?,subLocalPath=? WHERE id=?", downloadUrl, downloadState, size, localPath, sectionId)
    override fun updateSectionSubProgress(sectionId: Int, downloadSize: Long) = write("UPDATE $SECTION SET subDownloadProgress=? WHERE id=?", downloadSize, sectionId)
    override fun updateSectionSubSign(sectionId: Int, subSign: String) = write("UPDATE $SECTION SET subSign=? WHERE id=?", subSign, sectionId)
    /**
     * LIKE '%' || ? matches every mainSign that ends with url, so "a.mp4" hits "x/a.mp4". A % or _
     * inside url acts as a wildcard, and SQLite's LIKE ignores ASCII case.
     */
    override fun updateChapterDownloadProgressByUrl(url: String, progress: Long) = write("UPDATE $SECTION SET downloadProgress=? WHERE mainSign LIKE '%' || ?", progress, url)
    override fun updateChapterDownloadStateByUrl(url: String, state: Int) = write("UPDATE $SECTION SET downloadState=? WHERE mainSign LIKE '%' || ?", state, url)
    // The tables keep no waiting flag: every unfinished row that is not downloading is paused.
    override fun updateChapterDownloadStateToPause() = write("UPDATE $SECTION SET downloadState=2 WHERE downloadState!=1 AND downloadState!=4")
    /**
     * Besides the path, the state becomes 3.
     */
    override fun updateChapterLocalPathByUrl(url: String, path: String) = write("UPDATE $SECTION SET downloadState=3,localPath=? WHERE mainSign LIKE '%' || ?", path, url)
    override fun updateChapterDownloadProgressByFileId(fileId: String, progress: Long) = write("UPDATE $SECTION SET downloadProgress=? WHERE fileId=?", progress, fileId)
    override fun updateChapterDownloadStateByFileId(fileId: String, state: Int) = write("UPDATE $SECTION SET downloadState=? WHERE fileId=?", state, fileId)
    override fun updateChapterDownloadInfoByFileId(fileId: String, downloadUrl: String, fileLength: Long, localPath: String, downloadState: Int) =
        write("UPDATE $SECTION SET downloadUrl=?,fileLength=?,localPath=?,downloadState=? WHERE fileId=?", downloadUrl, fileLength, localPath, downloadState, fileId)
    override fun updateChapterLocalPathByFileId(fileId: String, path: String) = write("UPDATE $SECTION SET downloadState=3,localPath=? WHERE fileId=?", path, fileId)
    override fun updateChapterDownloadUrlByFileId(fileId: String, downloadUrl: String) = write("UPDATE $SECTION SET downloadUrl=? WHERE fileId=?", downloadUrl, fileId)
    override fun updateChapterFileLengthByFileId(fileId: String, fileLength: Long) = write("UPDATE $SECTION SET fileLength=? WHERE fileId=?", fileLength, fileId)
    /**
     * Counts every section not in state 4, 101 or 102; unCompleteSectionCount runs the same query.
     */
    override fun countDownloadingSection() = count("SELECT COUNT(*) FROM $SECTION WHERE downloadState NOT IN (4,101,102)")
    override fun unCompleteSectionCount() = count("SELECT COUNT(*) FROM $SECTION WHERE downloadState NOT IN (4,101,102)")
    override fun downingSectionCount() = count("SELECT COUNT(*) FROM $SECTION WHERE downloadState=1")
    override fun queryChapterCountByState(state: Int) = count("SELECT COUNT(*) FROM $SECTION WHERE downloadState=?", state)
    // The tables keep no show flag, so no row changes.
    override fun updateAllSectionState(state: Int) = 0
    override fun deleteChapterByCourseId(courseId: String) = write("DELETE FROM $SECTION WHERE courseId=?", courseId)
    /**
     * Only localPath is selected, so it is column 0.
     */
    override fun queryAllFilePath() = list("SELECT localPath FROM $SECTION WHERE localPath!=''") { it.getString(0) }
    override fun querySectionCountByMainFileId(fileId: String) = count("SELECT COUNT(*) FROM $SECTION WHERE fileId=?", fileId)
    override fun querySectionCountBySubFileId(subFileId: String) = count("SELECT COUNT(*) FROM $SECTION WHERE subFileId=?", subFileId)
    override fun deleteChapterByFileId(fileId: String) = write("DELETE FROM $SECTION WHERE fileId=?", fileId)
    override fun updateSectionVvtPath(id: Int, path: String) = write("UPDATE $SECTION SET vvtPath=? WHERE id=?", path, id)
    override fun updateSectionSrtPath(id: Int, path: String) = write("UPDATE $SECTION SET srtPath=? WHERE id=?", path, id)
    override fun deleteChapterIfNotInCourseIdList(courseIds: ArrayList<String>) {
        write("DELETE FROM $SECTION WHERE courseId NOT IN (${marks(courseIds.size)})", *courseIds.toTypedArray())
    }
    override fun deleteChapterIfNotInCourseIdListByCourseType(courseIds: ArrayList<String>, courseType: Int) {
        // The ids come before the type to match the placeholders.
        write("DELETE FROM $SECTION WHERE courseId NOT IN (${marks(courseIds.size)}) AND courseId IN (SELECT id FROM $COURSE WHERE type=?)", *courseIds.toTypedArray(), courseType)
    }
    /**
     * Deletes the sections of the listed courses; an empty list deletes none.
     */
    override fun deleteChapterInIdList(courseIds: ArrayList<String>) {
        write("DELETE FROM $SECTION WHERE courseId IN (${marks(courseIds.size)})", *courseIds.toTypedArray())
    }
    override fun deleteChapterByCourseType(courseType: Int) {
        write("DELETE FROM $SECTION WHERE courseId IN (SELECT id FROM $COURSE WHERE type=?)", courseType)
    }
    //endregion

    //region PaperRecordDao
    private fun papers(where: String, vararg args: Any?) = list("SELECT * FROM $PAPER WHERE $where", *args) { paper(it) }

    /**
     * A plain INSERT: a row that breaks a table constraint throws, and the transaction in
     * insertRows then rolls back the whole call.
     */
    override fun insertPaperRecord(vararg paperRecordModel: PaperRecordModel) =
        insertRows("INSERT", PAPER, paperCols, paperRecordModel.map { it.values() })
    override fun queryPaperRecordForListById(paperId: Int) = list("SELECT * FROM $PAPER WHERE paperId=?", paperId) { paperForList(it) }
    /**
     * Binds one argument per id; an empty list gives no rows.
     */
    override fun queryPaperRecordForListByIds(paperIds: List<Int>) =
        list("SELECT * FROM $PAPER WHERE paperId IN (${marks(paperIds.size)})", *paperIds.toTypedArray()) { paperForList(it) }
    override fun queryPaperRecordById(paperId: Int) = papers("paperId=?", paperId)
    override fun queryPaperRecordById(examId: Int, roomId: Int, paperId: Int) = papers("examId=? AND roomId=? AND paperId=?", examId, roomId, paperId)
    override fun queryPaperRecordByKnowId(knowId: Int) = papers("knowId=?", knowId)
    override fun deletePaperRecordByExamType(examType: Int, knowId: Int) = write("DELETE FROM $PAPER WHERE examType=? AND knowId=?", examType, knowId)
    override fun deletePaperRecordById(examId: Int, roomId: Int, paperId: Int) =
        write("DELETE FROM $PAPER WHERE examId=? AND roomId=? AND paperId=?", examId, roomId, paperId)
    override fun deletePaperRecordByKnowId(knowId: Int) = write("DELETE FROM $PAPER WHERE knowId=?", knowId)
    override fun queryPaperRecordBySubjectIdAndExamType(subjectId: Int, examType: Int) = papers("subject=? AND examType=?", subjectId, examType)
    override fun deletePaperRecordBySubjectIdAndExamType(subjectId: Int, examType: Int) =
        write("DELETE FROM $PAPER WHERE subject=? AND examType=?", subjectId, examType)
    override fun queryExamRecordByType(subject: Int, examType: Int) = papers("subject=? AND examType=?", subject, examType)
    override fun delExamRecordBySubject(subject: Int, examType: Int) = write("DELETE FROM $PAPER WHERE subject=? AND examType=?", subject, examType)
    //endregion

    //region QuesMarkDao
    override fun insertQuesMark(vararg quesMarkModel: QuesMarkModel) = insertRows("INSERT", MARK, markCols, quesMarkModel.map { it.values() })
    /**
     * Arguments follow the placeholders paperId, examId, roomId, not the parameter order.
     */
    override fun queryQuesMarksById(examId: Int, roomId: Int, paperId: Int) =
        list("SELECT * FROM $MARK WHERE paperId=? AND examId=? AND roomId=?", paperId, examId, roomId) { mark(it) }
    override fun queryQuesMarkById(examId: Int, roomId: Int, paperId: Int, quesId: Int) =
        list("SELECT * FROM $MARK WHERE paperId=? AND examId=? AND roomId=? AND quesId=?", paperId, examId, roomId, quesId) { mark(it) }
    /**
     * Returns how many marks the question has, not the marks themselves.
     */
    override fun queryQuesMarksByQuesId(quesId: Int) = count("SELECT COUNT(*) FROM $MARK WHERE quesId=?", quesId)
    override fun deleteQuesMarkByPaper(examId: Int, roomId: Int, paperId: Int) =
        write("DELETE FROM $MARK WHERE paperId=? AND examId=? AND roomId=?", paperId, examId, roomId)
    override fun deleteQuesMarkByQuesId(quesId: Int) = write("DELETE FROM $MARK WHERE quesId=?", quesId)
    //endregion

    //region PlayerRecordDao
    // The last record of each section is the one with the latest createTime.
    private fun lastRecords(table: String) =
        "SELECT * FROM $table AS r WHERE createTime=(SELECT MAX(createTime) FROM $table WHERE sectionId=r.sectionId) ORDER BY createTime DESC"

    override fun insertPlayRecord(vararg playRecordModel: PlayRecordModel) = insertRows("INSERT", PLAY, playCols, playRecordModel.map { it.values() })
    /**
     * Keeps, per section, the rows whose createTime equals the section's largest, newest first.
     * createTime is text, so the largest is by text order, and two rows sharing it both come back.
     */
    override fun queryLastPlayRecord() = list(lastRecords(PLAY)) { play(it) }
    /**
     * Returns the section's newest row by createTime, or null through first.
     */
    override fun queryLastPlayRecord(sectionId: Int): PlayRecordModel =
        first(list("SELECT * FROM $PLAY WHERE sectionId=? ORDER BY createTime DESC LIMIT 1", sectionId) { play(it) })
    override fun updatePlayRecord(playRecordModelList: List<PlayRecordModel>) {
        // Each record is found by its sectionId and createTime, passed after the values. OR ABORT
        // makes a clash throw, and the transaction in byKey then undoes every record of the call.
        byKey(updateSql("UPDATE OR ABORT", PLAY, playCols, listOf("sectionId", "createTime")), playRecordModelList.map { arrayOf(*it.values(), it.sectionId, it.createTime) })
    }
    override fun updatePlayRecord(playRecordModel: PlayRecordModel) =
        byKey(updateSql("UPDATE OR ABORT", PLAY, playCols, listOf("sectionId", "createTime")), listOf(arrayOf(*playRecordModel.values(), playRecordModel.sectionId, playRecordModel.createTime)))
    /**
     * Deletes by the same key pair and returns the number of rows removed.
     */
    override fun deletePlayRecord(playRecordModelList: List<PlayRecordModel>) =
        byKey("DELETE FROM $PLAY WHERE sectionId=? AND createTime=?", playRecordModelList.map { arrayOf(it.sectionId, it.createTime) })
    override fun countPlayRecord() = count("SELECT COUNT(*) FROM $PLAY")
    //endregion

    //region MbaEventDao
    override fun insertMsgReadEvent(vararg msgReadEventModel: MsgReadEventModel) =
        insertRows("INSERT", "MsgReadEventModel", eventCols, msgReadEventModel.map { arrayOf(it.msgId, it.msgLogId, it.timestamp) })
    override fun insertMsgClickEvent(vararg msgClickEventModel: MsgClickEventModel) =
        insertRows("INSERT", "MsgClickEventModel", eventCols, msgClickEventModel.map { arrayOf(it.msgId, it.msgLogId, it.timestamp) })
    /**
     * Returns the read events whose msgId is in the list; an empty list gives none.
     */
    override fun queryMsgReadEvent(msgIds: List<String>) =
        list("SELECT * FROM MsgReadEventModel WHERE msgId IN (${marks(msgIds.size)})", *msgIds.toTypedArray()) {
            MsgReadEventModel(it.str("msgId"), it.str("msgLogId"), it.str("timestamp"))
        }
    override fun queryMsgClickEvent(msgIds: List<String>) =
        list("SELECT * FROM MsgClickEventModel WHERE msgId IN (${marks(msgIds.size)})", *msgIds.toTypedArray()) {
            MsgClickEventModel(it.str("msgId"), it.str("msgLogId"), it.str("timestamp"))
        }
    //endregion

    //region AiEduPlayerRecordDao
    override fun insertAiPlayRecord(vararg playRecordModel: AiEduPlayRecordModel) = insertRows("INSERT", AI_PLAY, aiPlayCols, playRecordModel.map { it.values() })
    override fun queryAiLastPlayRecord() = list(lastRecords(AI_PLAY)) { aiPlay(it) }
    /**
     * Declared nullable here, so a missing row comes back as a plain null.
     */
    override fun queryAiLastPlayRecord(sectionId: Int): AiEduPlayRecordModel? =
        first(list("SELECT * FROM $AI_PLAY WHERE sectionId=? ORDER BY createTime DESC LIMIT 1", sectionId) { aiPlay(it) })
    override fun updateAiPlayRecord(playRecordModelList: List<AiEduPlayRecordModel>) {
        // Uses the same key pair and abort rule as updatePlayRecord.
        byKey(updateSql("UPDATE OR ABORT", AI_PLAY, aiPlayCols, listOf("sectionId", "createTime")), playRecordModelList.map { arrayOf(*it.values(), it.sectionId, it.createTime) })
    }
    override fun updateAiPlayRecord(playRecordModel: AiEduPlayRecordModel) =
        byKey(updateSql("UPDATE OR ABORT", AI_PLAY, aiPlayCols, listOf("sectionId", "createTime")), listOf(arrayOf(*playRecordModel.values(), playRecordModel.sectionId, playRecordModel.createTime)))
    override fun deleteAiPlayRecord(playRecordModelList: List<AiEduPlayRecordModel>) =
        byKey("DELETE FROM $AI_PLAY WHERE sectionId=? AND createTime=?", playRecordModelList.map { arrayOf(it.sectionId, it.createTime) })
    override fun countAiPlayRecord() = count("SELECT COUNT(*) FROM $AI_PLAY")
    //endregion
}
