/*
 * Holds the raw SQL for every schema step as compile-time string constants, grouped in one nested
 * object per version pair so that Migration.kt can import each statement by step and name. Nothing
 * here runs by itself. Each string reaches execSQL in the order chosen by the matching Migration,
 * and several strings refer to tables or columns created by earlier groups. Every ADD COLUMN
 * declares NOT NULL together with a default, which SQLite requires when a NOT NULL column is added
 * to a table that may already hold rows.
 */
package com.elrelio.logic.database_lib.migration

/**
 * The nested object names match the Migration vals in Migration.kt only through the imports there,
 * so a renamed constant must also be renamed in those imports.
 */
object MigrationSQL {
    /**
     * 课程章节添加列
     */
    object MIGRATION_1_2 {
        //1、isFinish
        const val ADD_COLUMN_FINISH = "ALTER TABLE ChapterModel ADD COLUMN isFinish INTEGER default 0 NOT NULL;"

        //2、watchTime
        const val ADD_COLUMN_WATCH_TIME = "ALTER TABLE ChapterModel ADD COLUMN watchTime INTEGER default 0 NOT NULL;"
    }

    /**
     * 新增表：
     */
    object MIGRATION_2_3 {
        /**
         * The primary key spans examId, roomId and paperId, so one record is kept per triple. For
         * example, (1, 5, 9) and (1, 5, 10) are separate rows, while a second insert of (1, 5, 9)
         * collides with the first.
         */
        const val CREATE_PAPER_RECORD = "CREATE TABLE PaperRecordModel(examId INTEGER NOT NULL, roomId INTEGER NOT NULL, paperId INTEGER NOT NULL, paperDetail TEXT NOT NULL, answerCount INTEGER NOT NULL, totalCount INTEGER NOT NULL, lastAnswerId INTEGER NOT NULL, quesIndex INTEGER NOT NULL, useTime INTEGER NOT NULL, PRIMARY KEY (examId,roomId,paperId))"
        /**
         * Extends the same triple with quesId, so drafts and text marks are stored per question
         * within a paper.
         */
        const val CREATE_QUES_MARK = "CREATE TABLE QuesMarkModel(examId INTEGER NOT NULL, roomId INTEGER NOT NULL, paperId INTEGER NOT NULL, quesId INTEGER NOT NULL, draft TEXT NOT NULL, textMark TEXT NOT NULL, PRIMARY KEY (examId,roomId,paperId,quesId))"
    }

    /**
     * 课程管理CourseModel表添加列
     * authority
     */
    object MIGRATION_3_4 {
        /**
         * The default is 1 instead of 0, so courses stored before the upgrade get authority 1.
         */
        const val ADD_COLUMN_AUTHORITY = "ALTER TABLE CourseModel ADD COLUMN authority INTEGER default 1 NOT NULL;"
    }

    /**
     * 数据库升级迁移-4到5，ChapterModel数据迁移到SectionModel，添加新表PlayRecordModel
     */
    object MIGRATION_4_5 {

        /**
         * The rename keeps the existing rows reachable as ChapterModel_temp for the
         * INSERT...SELECT below.
         */
        const val RENAME_CHAPTER_MODEL_TABLE = "ALTER TABLE ChapterModel RENAME TO ChapterModel_temp;"//章节表更名为ChapterModel_temp;
        /**
         * Every column is NOT NULL with no default, so any insert must supply all of them. The
         * copy below lists all 18.
         */
        const val CREATE_SECTION_MODEL_TABLE = "CREATE TABLE SectionModel(id INTEGER NOT NULL, chapterId INTEGER NOT NULL, isBuy INTEGER NOT NULL, courseId INTEGER NOT NULL, title TEXT NOT NULL, fileId TEXT NOT NULL, downloadProgress INTEGER NOT NULL, fileLength INTEGER NOT NULL, downloadState INTEGER NOT NULL, quality INTEGER NOT NULL, downloadUrl TEXT NOT NULL, localPath TEXT NOT NULL,timeLongName TEXT NOT NULL, courseName TEXT NOT NULL, createTime INTEGER NOT NULL, timeLong INTEGER NOT NULL, playProgress INTEGER NOT NULL, isFinish INTEGER NOT NULL, PRIMARY KEY (id))"
        /**
         * Columns are matched by position between the two lists, which are identical here. A NULL
         * in any source column fails SectionModel's NOT NULL check and aborts the INSERT.
         */
        const val RESUME_SECTION_MODEL_TABLE = "INSERT INTO SectionModel ( id,chapterId,isBuy,courseId,title,fileId,downloadProgress,fileLength,downloadState,quality,downloadUrl,localPath,timeLongName,courseName,createTime,timeLong,playProgress,isFinish) SELECT id,chapterId,isBuy,courseId,title,fileId,downloadProgress,fileLength,downloadState,quality,downloadUrl,localPath,timeLongName,courseName,createTime,timeLong,playProgress,isFinish FROM ChapterModel_temp"
        /**
         * This must run only after the copy, because the old rows are gone once it executes.
         */
        const val DROP_CHAPTER_TEMP_TABLE = "DROP TABLE ChapterModel_temp;"
        /**
         * The table is keyed by sectionId and createTime, and createTime is TEXT. The same section
         * can therefore hold one record per distinct createTime string.
         */
        const val CREATE_PLAY_RECORD = "CREATE TABLE PlayRecordModel( sectionId INTEGER NOT NULL,  chapterId INTEGER NOT NULL,  courseId INTEGER NOT NULL,  createTime TEXT NOT NULL,  playPercent INTEGER NOT NULL,  isFinish INTEGER NOT NULL,  watchTime INTEGER NOT NULL,  sectionTimeLong INTEGER NOT NULL,  status INTEGER NOT NULL,  PRIMARY KEY (sectionId,createTime))"
    }

    /**
     *
     * 更新作业与知识点表
     * 1、PaperRecordModel
     */
    object MIGRATION_5_6 {
        /**
         * The three PaperRecordModel columns default to 0, so records saved before this step read
         * 0 for examType, subject and knowId.
         */
        const val ADD_COLUMN_PAPER_TYPE = "ALTER TABLE PaperRecordModel ADD COLUMN examType INTEGER default 0 NOT NULL;"
        const val ADD_COLUMN_SUBJECT = "ALTER TABLE PaperRecordModel ADD COLUMN subject INTEGER default 0 NOT NULL;"
        const val ADD_COLUMN_KNOW_ID = "ALTER TABLE PaperRecordModel ADD COLUMN knowId INTEGER default 0 NOT NULL;"
    }

    /**
     * 新增表：
     */
    object MIGRATION_6_7 {
        /**
         * msgId alone is the key, so each message has at most one read row here and at most one
         * click row in MsgClickEventModel.
         */
        const val CREATE_MSG_READ_EVENT = "CREATE TABLE MsgReadEventModel(msgId TEXT NOT NULL, msgLogId TEXT NOT NULL, timestamp TEXT NOT NULL, PRIMARY KEY (msgId))"
        const val CREATE_MSG_CLICK_EVENT = "CREATE TABLE MsgClickEventModel(msgId TEXT NOT NULL, msgLogId TEXT NOT NULL, timestamp TEXT NOT NULL, PRIMARY KEY (msgId))"
        const val CREATE_NEWS_READ_EVENT = "CREATE TABLE if not exists NewsReadEvent(newsId TEXT NOT NULL, timestamp TEXT NOT NULL, PRIMARY KEY (newsId))"
    }

    /**
     * 数据库升级迁移-7到8，SectionModel添加列
     */
    object MIGRATION_7_8 {

        //总共11个字段
        const val ADD_COLUMN_MAIN_SIGN = "ALTER TABLE SectionModel ADD COLUMN mainSign TEXT  default ''  NOT NULL;"//课程主音频sign
        /**
         * Text columns in this group default to '' and integer columns default to 0. The call
         * order in Migration.kt, not this declaration order, decides where each column ends up in
         * SectionModel.
         */
        const val ADD_COLUMN_SUB_SIGN = "ALTER TABLE SectionModel ADD COLUMN subSign TEXT  default ''  NOT NULL;"//课程从视频sign
        const val ADD_COLUMN_SUB_FILE_ID = "ALTER TABLE SectionModel ADD COLUMN subFileId TEXT default '' NOT NULL;"//课程从视频fileId
        const val ADD_COLUMN_SUB_PROGRESS = "ALTER TABLE SectionModel ADD COLUMN subDownloadProgress INTEGER  default 0  NOT NULL;"//课程从视频Progress
        const val ADD_COLUMN_SUB_FILE_LENGTH = "ALTER TABLE SectionModel ADD COLUMN subFileLength INTEGER default 0 NOT NULL;"//课程从视频fileLength
        const val ADD_COLUMN_SUB_DOWNLOAD_URL = "ALTER TABLE SectionModel ADD COLUMN subDownloadUrl TEXT  default ''  NOT NULL;"//课程从视频downloadUrl
        const val ADD_COLUMN_SUB_LOCAL_PATH_URL = "ALTER TABLE SectionModel ADD COLUMN subLocalPath TEXT  default ''  NOT NULL;"//课程从视频localPath
        const val ADD_COLUMN_MAIN_DOWNLOAD_FINISH = "ALTER TABLE SectionModel ADD COLUMN mainDownloadFinish INTEGER  default 0  NOT NULL;"//课程主音频是否下载完成
        const val ADD_COLUMN_SUB_DOWNLOAD_FINISH = "ALTER TABLE SectionModel ADD COLUMN subDownloadFinish INTEGER  default 0  NOT NULL;"//课程从视频是否下载完成
        const val ADD_COLUMN_SRT_LOCAL_PATH = "ALTER TABLE SectionModel ADD COLUMN srtPath   TEXT  default ''  NOT NULL;"//课程字幕本地路径
        const val ADD_COLUMN_SRT_URL_PATH = "ALTER TABLE SectionModel ADD COLUMN srtUrl   TEXT  default ''  NOT NULL;"//课程字幕下载路径
    }

    object MIGRATION_8_9 {
        /**
         * Needs PlayRecordModel, which exists only from step 4 to 5 onward.
         */
        const val ADD_COLUMN_TASK_ID = "ALTER TABLE PlayRecordModel ADD COLUMN taskId TEXT default '' NOT NULL;"
    }

    object MIGRATION_9_10 {
        /**
         * The default of 0 applies to existing rows only until SET_COLUMN_SUB_QUALITY_DEF copies
         * quality over it.
         */
        const val ADD_COLUMN_SUB_QUALITY = "ALTER TABLE SectionModel ADD COLUMN subQuality  INTEGER  default 0  NOT NULL;"//课程从视频quality 值
        /**
         * There is no WHERE clause, so every row present at migration time is updated. For
         * example, a row with quality 3 gets subQuality 3.
         */
        const val SET_COLUMN_SUB_QUALITY_DEF = "UPDATE SectionModel set subQuality = quality;"
    }

    /**
     * 课程直播或点播--回看记录表
     */
    object MIGRATION_10_11 {
        /**
         * Has the PlayRecordModel columns plus taskId and gateTaskId, but sectionId is TEXT here
         * instead of INTEGER. The key is again sectionId with createTime.
         */
        const val CREATE_AI_EDU_PLAY_RECORD = "CREATE TABLE AiEduPlayRecordModel( sectionId TEXT NOT NULL,  chapterId INTEGER NOT NULL,  courseId INTEGER NOT NULL,  createTime TEXT NOT NULL,  playPercent INTEGER NOT NULL,  isFinish INTEGER NOT NULL,  watchTime INTEGER NOT NULL,  sectionTimeLong INTEGER NOT NULL,  status INTEGER NOT NULL,  taskId TEXT NOT NULL,  gateTaskId TEXT NOT NULL,  PRIMARY KEY (sectionId,createTime))"
    }

    /**
     * 课程直播或点播--vvt字幕
     * ADD_COLUMN_VVT_LOCAL_PATH#新增
     * ADD_COLUMN_VVT_URL_PATH#新增
     * ADD_COLUMN_VVT_COLOR#新增
     * ADD_COLUMN_VVT_OPEN#新增
     */
    object MIGRATION_11_12 {
        //总共4个字段
        //音视频章节表
        const val ADD_COLUMN_VVT_LOCAL_PATH = "ALTER TABLE SectionModel ADD COLUMN vvtPath   TEXT  default ''  NOT NULL;"//课程字幕本地路径
        const val ADD_COLUMN_VVT_URL_PATH = "ALTER TABLE SectionModel ADD COLUMN vvtUrl   TEXT  default ''  NOT NULL;"//课程字幕下载路径
        const val ADD_COLUMN_VVT_COLOR = "ALTER TABLE SectionModel ADD COLUMN vvtColor   TEXT  default ''  NOT NULL;"//课程字幕颜色
        /**
         * isOpenVvt is an INTEGER defaulting to 0, while the three vvt text columns default to ''.
         * Existing sections therefore start with isOpenVvt 0 and empty strings.
         */
        const val ADD_COLUMN_VVT_OPEN = "ALTER TABLE SectionModel ADD COLUMN isOpenVvt  INTEGER default 0 NOT NULL;"//课程字幕开关
    }


    /**
     * 课程直播或点播--增加列sortFlag
     * ADD_COLUMN_SORT_FLAG_CourseIndexModel#新增
     * ADD_COLUMN_SORT_FLAG_SectionModel#新增
     */
    object MIGRATION_12_13 {
        /**
         * Both tables give their existing rows sortFlag 0.
         */
        const val ADD_COLUMN_SORT_FLAG_CourseIndexModel = "ALTER TABLE CourseIndexModel ADD COLUMN sortFlag   INTEGER  default 0  NOT NULL;"
        const val ADD_COLUMN_SORT_FLAG_SectionModel = "ALTER TABLE SectionModel ADD COLUMN sortFlag   INTEGER  default 0  NOT NULL;"
    }

    /**
     * CourseModel、CourseTypeModel 信息
     *     ADD_COLUMN_MAJOR_FLAG_CourseModel#新增
     *     ADD_COLUMN_MAJOR_FLAG_CourseTypeModel新增
     */
    object MIGRATION_13_14 {
        /**
         * Both tables default majorFlag to 1, so existing courses and course types start with
         * majorFlag 1 rather than 0.
         */
        const val ADD_COLUMN_MAJOR_FLAG_CourseModel = "ALTER TABLE CourseModel ADD COLUMN majorFlag   INTEGER  default 1  NOT NULL;"
        const val ADD_COLUMN_MAJOR_FLAG_CourseTypeModel = "ALTER TABLE CourseTypeModel ADD COLUMN majorFlag   INTEGER  default 1  NOT NULL;"
    }
}
