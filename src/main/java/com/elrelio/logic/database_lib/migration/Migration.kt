/*
 * Defines one Room Migration per schema step from version 1 to 14. Each step runs the SQL strings
 * held in MigrationSQL against the open SupportSQLiteDatabase. Room chains the steps whose start
 * and end versions link the installed version to the current one and calls their migrate methods
 * in version order, so each step can rely on tables and columns that earlier steps created. Steps
 * 1 to 9 let any execSQL exception leave migrate. Steps 10 to 14 catch it, print it and return
 * normally, which leaves Room's schema check after migration as the only point where a failed
 * statement becomes visible.
 */
package com.elrelio.logic.database_lib.migration

import android.annotation.SuppressLint
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_10_11.CREATE_AI_EDU_PLAY_RECORD
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_11_12.ADD_COLUMN_VVT_COLOR
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_11_12.ADD_COLUMN_VVT_LOCAL_PATH
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_11_12.ADD_COLUMN_VVT_OPEN
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_11_12.ADD_COLUMN_VVT_URL_PATH
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_12_13.ADD_COLUMN_SORT_FLAG_CourseIndexModel
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_12_13.ADD_COLUMN_SORT_FLAG_SectionModel
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_13_14.ADD_COLUMN_MAJOR_FLAG_CourseModel
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_13_14.ADD_COLUMN_MAJOR_FLAG_CourseTypeModel
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_1_2.ADD_COLUMN_FINISH
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_1_2.ADD_COLUMN_WATCH_TIME
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_2_3.CREATE_PAPER_RECORD
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_2_3.CREATE_QUES_MARK
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_3_4.ADD_COLUMN_AUTHORITY
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_4_5.CREATE_PLAY_RECORD
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_4_5.CREATE_SECTION_MODEL_TABLE
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_4_5.DROP_CHAPTER_TEMP_TABLE
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_4_5.RENAME_CHAPTER_MODEL_TABLE
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_4_5.RESUME_SECTION_MODEL_TABLE
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_5_6.ADD_COLUMN_KNOW_ID
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_5_6.ADD_COLUMN_PAPER_TYPE
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_5_6.ADD_COLUMN_SUBJECT
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_6_7.CREATE_MSG_CLICK_EVENT
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_6_7.CREATE_MSG_READ_EVENT
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_7_8.ADD_COLUMN_MAIN_DOWNLOAD_FINISH
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_7_8.ADD_COLUMN_MAIN_SIGN
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_7_8.ADD_COLUMN_SRT_LOCAL_PATH
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_7_8.ADD_COLUMN_SRT_URL_PATH
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_7_8.ADD_COLUMN_SUB_DOWNLOAD_FINISH
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_7_8.ADD_COLUMN_SUB_DOWNLOAD_URL
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_7_8.ADD_COLUMN_SUB_FILE_ID
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_7_8.ADD_COLUMN_SUB_FILE_LENGTH
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_7_8.ADD_COLUMN_SUB_LOCAL_PATH_URL
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_7_8.ADD_COLUMN_SUB_PROGRESS
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_7_8.ADD_COLUMN_SUB_SIGN
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_8_9.ADD_COLUMN_TASK_ID
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_9_10.ADD_COLUMN_SUB_QUALITY
import com.elrelio.logic.database_lib.migration.MigrationSQL.MIGRATION_9_10.SET_COLUMN_SUB_QUALITY_DEF

/**
 * 课程章节添加列
 * 1、isFinish
 * 2、watchTime
 */
val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    // ChapterModel gains isFinish and watchTime here, but only isFinish is listed in the copy that
    // step 4 to 5 makes into SectionModel, so watchTime values do not survive past version 5.
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(ADD_COLUMN_FINISH)
        database.execSQL(ADD_COLUMN_WATCH_TIME)
    }
}

/**
 * 新增表：
 * 1、PaperRecordModel
 * 2、QuesMarkModel
 */
val MIGRATION_2_3: Migration = object : Migration(2, 3) {
    // Plain CREATE TABLE without IF NOT EXISTS. If either table already exists, execSQL throws,
    // and because this step has no try/catch, the exception leaves migrate.
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(CREATE_PAPER_RECORD)
        database.execSQL(CREATE_QUES_MARK)
    }
}

/**
 * 课程管理CourseModel表添加列
 * authority
 */
val MIGRATION_3_4: Migration = object : Migration(3, 4) {
    // Existing CourseModel rows receive authority 1, the column default, instead of the 0 that
    // most other added columns use.
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(ADD_COLUMN_AUTHORITY)
    }
}


/**
 * 数据库升级迁移-4到5，ChapterModel数据迁移到SectionModel，添加新表PlayRecordModel
 */
val MIGRATION_4_5: Migration = object : Migration(4, 5) {
    @SuppressLint("SQLiteString")
    override fun migrate(database: SupportSQLiteDatabase) {
        // Order matters here. The rename keeps the old rows under ChapterModel_temp, SectionModel
        // is then created, and the rows are copied by an explicit column list. Only after that is
        // the temp table dropped. Copying before the create would fail because SectionModel would
        // not exist yet, and dropping earlier would lose the rows.
        database.execSQL(RENAME_CHAPTER_MODEL_TABLE)
        database.execSQL(CREATE_SECTION_MODEL_TABLE)
        // Only the 18 listed columns are carried over. Any other ChapterModel column, such as
        // watchTime from step 1 to 2, disappears with the drop that follows.
        database.execSQL(RESUME_SECTION_MODEL_TABLE)
        // After this statement no table named ChapterModel exists, so every later step works on
        // SectionModel instead.
        database.execSQL(DROP_CHAPTER_TEMP_TABLE)
        //创建新表
        database.execSQL(CREATE_PLAY_RECORD)
    }
}

/**
 *
 * 更新作业与知识章节练习表
 * 1、PaperRecordModel
 */
val MIGRATION_5_6: Migration = object : Migration(5, 6) {
    // Adds examType, subject and knowId to PaperRecordModel, the table created in step 2 to 3.
    // Records saved earlier read 0 in all three.
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(ADD_COLUMN_PAPER_TYPE)
        database.execSQL(ADD_COLUMN_SUBJECT)
        database.execSQL(ADD_COLUMN_KNOW_ID)
    }
}

/**
 * 新增表：
 * 1、MsgReadEvent
 * 2、MsgClickEvent
 */
val MIGRATION_6_7: Migration = object : Migration(6, 7) {
    // The two tables have identical layouts and differ only in name, so read and click events are
    // stored separately per msgId.
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(CREATE_MSG_READ_EVENT)
        database.execSQL(CREATE_MSG_CLICK_EVENT)
    }
}
/**
 * 章节管理SectionModel
 * mainSign#新增
 * subSign#新增
 * mainDownloadFinish#新增
 * subFileId#新增
 * subDownloadProgress#新增
 * subFileLength#新增
 * subDownloadUrl#新增
 * subLocalPath#新增
 * subDownloadFinish#新增
 * srtPath#新增
 * srtUrl新增
 */
val MIGRATION_7_8: Migration = object : Migration(7, 8) {
    // ADD COLUMN appends to the end of the table, so SectionModel's new columns land in this call
    // order, starting with subFileId, not in their declaration order in MigrationSQL. The calls
    // run one by one; if one throws, the remaining columns are not added and the exception leaves
    // migrate.
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(ADD_COLUMN_SUB_FILE_ID)
        database.execSQL(ADD_COLUMN_MAIN_SIGN)
        database.execSQL(ADD_COLUMN_SUB_SIGN)
        database.execSQL(ADD_COLUMN_SUB_PROGRESS)
        database.execSQL(ADD_COLUMN_SUB_FILE_LENGTH)
        database.execSQL(ADD_COLUMN_SUB_DOWNLOAD_URL)
        database.execSQL(ADD_COLUMN_SUB_LOCAL_PATH_URL)
        database.execSQL(ADD_COLUMN_MAIN_DOWNLOAD_FINISH)
        database.execSQL(ADD_COLUMN_SUB_DOWNLOAD_FINISH)
        database.execSQL(ADD_COLUMN_SRT_LOCAL_PATH)
        database.execSQL(ADD_COLUMN_SRT_URL_PATH)
    }
}

/**
 * 直播课回看记录表
 * taskId#新增
 */
val MIGRATION_8_9: Migration = object : Migration(8, 9) {
    // Targets PlayRecordModel, which step 4 to 5 created. Play records saved earlier get an empty
    // taskId.
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(ADD_COLUMN_TASK_ID)
    }
}


/**
 * 数据库升级迁移-9到10，SectionModel添加列subQuality，并以quality初始化
 */
val MIGRATION_9_10: Migration = object : Migration(9, 10) {
    @SuppressLint("SQLiteString")
    override fun migrate(database: SupportSQLiteDatabase) {
        // The column must exist before the UPDATE runs, so these two calls cannot swap. For
        // example, a row with quality 2 first gets subQuality 0 from the default, then the UPDATE
        // sets it to 2.
        database.execSQL(ADD_COLUMN_SUB_QUALITY)
        database.execSQL(SET_COLUMN_SUB_QUALITY_DEF)
    }
}

/**
 * 数据库升级迁移-10到11，添加新表AiEduPlayRecordModel--回看记录表
 */
val MIGRATION_10_11: Migration = object : Migration(10, 11) {
    @SuppressLint("SQLiteString")
    override fun migrate(database: SupportSQLiteDatabase) {
        // If the CREATE throws, for example because AiEduPlayRecordModel already exists, the
        // exception is printed and migrate still returns normally.
        try {
            //创建新表
            database.execSQL(CREATE_AI_EDU_PLAY_RECORD)
        } catch (e: Exception) {
            // printStackTrace only writes the trace out. Nothing is rethrown or returned, so the
            // caller cannot tell from migrate that a statement failed. The same holds for the
            // catch blocks in the steps below.
            e.printStackTrace()
        }
    }
}

/**
 * 数据库升级迁移-11到12，SectionModel添加列--vvt字幕
 */
val MIGRATION_11_12: Migration = object : Migration(11, 12) {
    @SuppressLint("SQLiteString")
    override fun migrate(database: SupportSQLiteDatabase) {
        // All four ALTERs share one try, so the first failure skips the rest. If vvtPath already
        // exists, vvtUrl, vvtColor and isOpenVvt are not added, yet migrate returns normally.
        try {
            //音视频章节表
            database.execSQL(ADD_COLUMN_VVT_LOCAL_PATH)
            database.execSQL(ADD_COLUMN_VVT_URL_PATH)
            database.execSQL(ADD_COLUMN_VVT_COLOR)
            database.execSQL(ADD_COLUMN_VVT_OPEN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}


/**
 * 数据库升级迁移-12到13，CourseIndexModel与SectionModel增加列sortFlag
 */
val MIGRATION_12_13: Migration = object : Migration(12, 13) {
    @SuppressLint("SQLiteString")
    override fun migrate(database: SupportSQLiteDatabase) {
        // CourseIndexModel is altered first. If that statement throws, SectionModel's sortFlag is
        // skipped as well, because both sit in the same try.
        try {
            //CourseIndexModel
            database.execSQL(ADD_COLUMN_SORT_FLAG_CourseIndexModel)
            //音视频章节表
            database.execSQL(ADD_COLUMN_SORT_FLAG_SectionModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * 数据库升级迁移-13到14，添加majorFlag
 * CourseModel、CourseTypeModel 信息
 * majorFlag
 */
val MIGRATION_13_14: Migration = object : Migration(13, 14) {
    @SuppressLint("SQLiteString")
    override fun migrate(database: SupportSQLiteDatabase) {
        // The same single-try pattern applies here: a failure on CourseModel skips
        // CourseTypeModel. Both columns default to 1, so existing rows start with majorFlag 1.
        try {
            database.execSQL(ADD_COLUMN_MAJOR_FLAG_CourseModel)
            database.execSQL(ADD_COLUMN_MAJOR_FLAG_CourseTypeModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
