/*
 * Defines and checks the on-disk schema for ten tables (courses, course types, course indexes,
 * sections, paper records, question marks, play records, AI play records and message read/click
 * events) and hands out the single data access object for them. createOpenHelper wraps a
 * RoomOpenHelper delegate whose createAllTables, onValidateSchema and dropAllTables must all
 * describe the same tables and columns, so a schema change has to be made in the CREATE statement,
 * the matching validation block and the DROP and DELETE lists together. When the database opens,
 * the delegate stores it and starts the invalidation tracker, which watches the same ten table
 * names. clearAllTables empties every table in one transaction, and cMbaDao lazily builds one DAO
 * shared by all callers of this instance.
 */
package com.elrelio.logic.database_lib;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.elrelio.logic.database_lib.coroutine.CMbaDao;
import com.elrelio.logic.database_lib.coroutine.CMbaDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unchecked and deprecation warnings are suppressed for the whole class, since it builds raw
 * generic collections and calls Room helpers flagged as deprecated; the superclass MbaDbRoom
 * supplies the fields used here, such as mCallbacks and mDatabase.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MbaDbRoom_Impl extends MbaDbRoom {
  // Holds the lazily created DAO; volatile so that a thread reading it outside the lock in cMbaDao
  // sees a fully built object rather than a half-published one.
  private volatile CMbaDao _mbaDao;

  // Called once by Room when the database is built; the returned helper opens the file lazily, and
  // on first open runs the callbacks defined below to create, migrate or validate the schema.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 14, and the two strings passed after it are the
    // expected identity hash and an older-format hash that RoomOpenHelper compares with the one
    // stored in room_master_table; a mismatch means the file holds a different schema and opening
    // fails instead of reading wrong columns.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(14) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table uses CREATE TABLE IF NOT EXISTS, so running this against a partly built file
        // does not fail on tables already present; no key is AUTOINCREMENT, so callers must supply
        // every id themselves.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CourseTypeModel` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `majorFlag` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CourseModel` (`id` INTEGER NOT NULL, `img` TEXT NOT NULL, `title` TEXT NOT NULL, `type` INTEGER NOT NULL, `courseType` INTEGER NOT NULL, `subtitle` TEXT NOT NULL, `chapterCount` INTEGER NOT NULL, `sizeSum` INTEGER NOT NULL, `authority` INTEGER NOT NULL, `majorFlag` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CourseIndexModel` (`id` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `title` TEXT NOT NULL, `sortFlag` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // SectionModel is the widest table at 35 columns, all NOT NULL; each must appear with the
        // same type, nullability and key position in the SectionModel block of onValidateSchema,
        // or every open after a change will fail validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SectionModel` (`id` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `isBuy` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `title` TEXT NOT NULL, `courseName` TEXT NOT NULL, `downloadState` INTEGER NOT NULL, `quality` INTEGER NOT NULL, `subQuality` INTEGER NOT NULL, `timeLongName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `timeLong` INTEGER NOT NULL, `playProgress` INTEGER NOT NULL, `isFinish` INTEGER NOT NULL, `fileId` TEXT NOT NULL, `subFileId` TEXT NOT NULL, `mainSign` TEXT NOT NULL, `subSign` TEXT NOT NULL, `downloadProgress` INTEGER NOT NULL, `subDownloadProgress` INTEGER NOT NULL, `fileLength` INTEGER NOT NULL, `subFileLength` INTEGER NOT NULL, `downloadUrl` TEXT NOT NULL, `subDownloadUrl` TEXT NOT NULL, `localPath` TEXT NOT NULL, `subLocalPath` TEXT NOT NULL, `mainDownloadFinish` INTEGER NOT NULL, `subDownloadFinish` INTEGER NOT NULL, `srtPath` TEXT NOT NULL, `srtUrl` TEXT NOT NULL, `vvtPath` TEXT NOT NULL, `vvtUrl` TEXT NOT NULL, `vvtColor` TEXT NOT NULL, `isOpenVvt` INTEGER NOT NULL, `sortFlag` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // PaperRecordModel and QuesMarkModel use composite keys, so one row exists per (examId,
        // roomId, paperId), and one mark row per question within that paper; writing the same key
        // again conflicts rather than adding a row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PaperRecordModel` (`examId` INTEGER NOT NULL, `roomId` INTEGER NOT NULL, `paperId` INTEGER NOT NULL, `knowId` INTEGER NOT NULL, `subject` INTEGER NOT NULL, `paperDetail` TEXT NOT NULL, `totalCount` INTEGER NOT NULL, `answerCount` INTEGER NOT NULL, `lastAnswerId` INTEGER NOT NULL, `quesIndex` INTEGER NOT NULL, `useTime` INTEGER NOT NULL, `examType` INTEGER NOT NULL, PRIMARY KEY(`examId`, `roomId`, `paperId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QuesMarkModel` (`examId` INTEGER NOT NULL, `roomId` INTEGER NOT NULL, `paperId` INTEGER NOT NULL, `quesId` INTEGER NOT NULL, `draft` TEXT NOT NULL, `textMark` TEXT NOT NULL, PRIMARY KEY(`examId`, `roomId`, `paperId`, `quesId`))");
        // Keying on sectionId plus createTime lets one section hold many play records, one per
        // distinct createTime string.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlayRecordModel` (`sectionId` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `createTime` TEXT NOT NULL, `playPercent` INTEGER NOT NULL, `isFinish` INTEGER NOT NULL, `watchTime` INTEGER NOT NULL, `sectionTimeLong` INTEGER NOT NULL, `status` INTEGER NOT NULL, `taskId` TEXT NOT NULL, PRIMARY KEY(`sectionId`, `createTime`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MsgReadEventModel` (`msgId` TEXT NOT NULL, `msgLogId` TEXT NOT NULL, `timestamp` TEXT NOT NULL, PRIMARY KEY(`msgId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MsgClickEventModel` (`msgId` TEXT NOT NULL, `msgLogId` TEXT NOT NULL, `timestamp` TEXT NOT NULL, PRIMARY KEY(`msgId`))");
        // Same shape as PlayRecordModel plus gateTaskId, but sectionId is TEXT here instead of
        // INTEGER, and the validation block for this table checks it as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AiEduPlayRecordModel` (`sectionId` TEXT NOT NULL, `chapterId` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `createTime` TEXT NOT NULL, `playPercent` INTEGER NOT NULL, `isFinish` INTEGER NOT NULL, `watchTime` INTEGER NOT NULL, `sectionTimeLong` INTEGER NOT NULL, `status` INTEGER NOT NULL, `taskId` TEXT NOT NULL, `gateTaskId` TEXT NOT NULL, PRIMARY KEY(`sectionId`, `createTime`))");
        // room_master_table stores the schema identity hash that RoomOpenHelper reads on later
        // opens to confirm the file matches this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash lives in a single row with id 42; INSERT OR REPLACE overwrites it rather than
        // adding a second row when tables are re-created after a destructive migration.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '665ed0c476911fe84a495c74731e9008')");
      }

      // Runs when Room falls back to destructive migration: all ten data tables are dropped and
      // their rows are lost, while room_master_table is kept and its hash row is rewritten by the
      // following createAllTables call.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CourseTypeModel`");
        _db.execSQL("DROP TABLE IF EXISTS `CourseModel`");
        _db.execSQL("DROP TABLE IF EXISTS `CourseIndexModel`");
        _db.execSQL("DROP TABLE IF EXISTS `SectionModel`");
        _db.execSQL("DROP TABLE IF EXISTS `PaperRecordModel`");
        _db.execSQL("DROP TABLE IF EXISTS `QuesMarkModel`");
        _db.execSQL("DROP TABLE IF EXISTS `PlayRecordModel`");
        _db.execSQL("DROP TABLE IF EXISTS `MsgReadEventModel`");
        _db.execSQL("DROP TABLE IF EXISTS `MsgClickEventModel`");
        _db.execSQL("DROP TABLE IF EXISTS `AiEduPlayRecordModel`");
        // mCallbacks is null when no callbacks were registered with the database builder, so it is
        // checked before each loop; callbacks are told only after all drops have finished.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file, letting registered callbacks seed data
      // into tables that already exist.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker is initialised, and both before
        // user callbacks run, so any query a callback makes goes through a database whose change
        // tracking is already in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes FTS content sync triggers before any migration runs, so migration SQL does not
      // fire them while tables are being altered.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty: no FTS tables are declared in this schema, so no sync triggers are restored
      // after migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks each table in turn against what this code expects and returns at the first
      // mismatch, so the failure message names only the first table that differs; when every table
      // matches, the database opens normally.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes name, declared type, NOT NULL flag, 1-based position in the primary
        // key (0 when not part of it) and default value (null, since no DEFAULT clause is used);
        // the map size hint equals the column count, here 3.
        final HashMap<String, TableInfo.Column> _columnsCourseTypeModel = new HashMap<String, TableInfo.Column>(3);
        _columnsCourseTypeModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseTypeModel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseTypeModel.put("majorFlag", new TableInfo.Column("majorFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseTypeModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseTypeModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseTypeModel = new TableInfo("CourseTypeModel", _columnsCourseTypeModel, _foreignKeysCourseTypeModel, _indicesCourseTypeModel);
        // TableInfo.read inspects the live table, so the comparison reflects what is actually in
        // the file, not what createAllTables would build today.
        final TableInfo _existingCourseTypeModel = TableInfo.read(_db, "CourseTypeModel");
        // TableInfo.equals compares the table name, every column's type affinity, nullability and
        // key position, plus foreign keys and indices; both sets are empty here to match the
        // CREATE statements, which declare none.
        if (!_infoCourseTypeModel.equals(_existingCourseTypeModel)) {
          // The message embeds both descriptions; with a renamed column, for example, Expected
          // lists the new name while Found still lists the old one, which shows exactly which
          // column to migrate.
          return new RoomOpenHelper.ValidationResult(false, "CourseTypeModel(com.elrelio.logic.database_lib.CourseTypeModel).\n"
                  + " Expected:\n" + _infoCourseTypeModel + "\n"
                  + " Found:\n" + _existingCourseTypeModel);
        }
        final HashMap<String, TableInfo.Column> _columnsCourseModel = new HashMap<String, TableInfo.Column>(10);
        _columnsCourseModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseModel.put("img", new TableInfo.Column("img", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseModel.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseModel.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseModel.put("courseType", new TableInfo.Column("courseType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseModel.put("subtitle", new TableInfo.Column("subtitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseModel.put("chapterCount", new TableInfo.Column("chapterCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseModel.put("sizeSum", new TableInfo.Column("sizeSum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseModel.put("authority", new TableInfo.Column("authority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseModel.put("majorFlag", new TableInfo.Column("majorFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseModel = new TableInfo("CourseModel", _columnsCourseModel, _foreignKeysCourseModel, _indicesCourseModel);
        final TableInfo _existingCourseModel = TableInfo.read(_db, "CourseModel");
        if (!_infoCourseModel.equals(_existingCourseModel)) {
          return new RoomOpenHelper.ValidationResult(false, "CourseModel(com.elrelio.logic.database_lib.CourseModel).\n"
                  + " Expected:\n" + _infoCourseModel + "\n"
                  + " Found:\n" + _existingCourseModel);
        }
        final HashMap<String, TableInfo.Column> _columnsCourseIndexModel = new HashMap<String, TableInfo.Column>(4);
        _columnsCourseIndexModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseIndexModel.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseIndexModel.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseIndexModel.put("sortFlag", new TableInfo.Column("sortFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseIndexModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseIndexModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseIndexModel = new TableInfo("CourseIndexModel", _columnsCourseIndexModel, _foreignKeysCourseIndexModel, _indicesCourseIndexModel);
        final TableInfo _existingCourseIndexModel = TableInfo.read(_db, "CourseIndexModel");
        if (!_infoCourseIndexModel.equals(_existingCourseIndexModel)) {
          return new RoomOpenHelper.ValidationResult(false, "CourseIndexModel(com.elrelio.logic.database_lib.CourseIndexModel).\n"
                  + " Expected:\n" + _infoCourseIndexModel + "\n"
                  + " Found:\n" + _existingCourseIndexModel);
        }
        // Capacity 35 matches the 35 columns put below; only id has key position 1, matching
        // PRIMARY KEY(`id`).
        final HashMap<String, TableInfo.Column> _columnsSectionModel = new HashMap<String, TableInfo.Column>(35);
        _columnsSectionModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("isBuy", new TableInfo.Column("isBuy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("courseName", new TableInfo.Column("courseName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("quality", new TableInfo.Column("quality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("subQuality", new TableInfo.Column("subQuality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("timeLongName", new TableInfo.Column("timeLongName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("timeLong", new TableInfo.Column("timeLong", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("playProgress", new TableInfo.Column("playProgress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("isFinish", new TableInfo.Column("isFinish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("fileId", new TableInfo.Column("fileId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("subFileId", new TableInfo.Column("subFileId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("mainSign", new TableInfo.Column("mainSign", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("subSign", new TableInfo.Column("subSign", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("downloadProgress", new TableInfo.Column("downloadProgress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("subDownloadProgress", new TableInfo.Column("subDownloadProgress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("fileLength", new TableInfo.Column("fileLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("subFileLength", new TableInfo.Column("subFileLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("subDownloadUrl", new TableInfo.Column("subDownloadUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("localPath", new TableInfo.Column("localPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("subLocalPath", new TableInfo.Column("subLocalPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("mainDownloadFinish", new TableInfo.Column("mainDownloadFinish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("subDownloadFinish", new TableInfo.Column("subDownloadFinish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("srtPath", new TableInfo.Column("srtPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("srtUrl", new TableInfo.Column("srtUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("vvtPath", new TableInfo.Column("vvtPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("vvtUrl", new TableInfo.Column("vvtUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("vvtColor", new TableInfo.Column("vvtColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("isOpenVvt", new TableInfo.Column("isOpenVvt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionModel.put("sortFlag", new TableInfo.Column("sortFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSectionModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSectionModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSectionModel = new TableInfo("SectionModel", _columnsSectionModel, _foreignKeysSectionModel, _indicesSectionModel);
        final TableInfo _existingSectionModel = TableInfo.read(_db, "SectionModel");
        if (!_infoSectionModel.equals(_existingSectionModel)) {
          return new RoomOpenHelper.ValidationResult(false, "SectionModel(com.elrelio.logic.database_lib.SectionModel).\n"
                  + " Expected:\n" + _infoSectionModel + "\n"
                  + " Found:\n" + _existingSectionModel);
        }
        final HashMap<String, TableInfo.Column> _columnsPaperRecordModel = new HashMap<String, TableInfo.Column>(12);
        // Key positions 1, 2 and 3 for examId, roomId and paperId must follow the column order in
        // PRIMARY KEY(`examId`, `roomId`, `paperId`); swapping two positions here would make
        // validation fail against the created table.
        _columnsPaperRecordModel.put("examId", new TableInfo.Column("examId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperRecordModel.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperRecordModel.put("paperId", new TableInfo.Column("paperId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperRecordModel.put("knowId", new TableInfo.Column("knowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperRecordModel.put("subject", new TableInfo.Column("subject", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperRecordModel.put("paperDetail", new TableInfo.Column("paperDetail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperRecordModel.put("totalCount", new TableInfo.Column("totalCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperRecordModel.put("answerCount", new TableInfo.Column("answerCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperRecordModel.put("lastAnswerId", new TableInfo.Column("lastAnswerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperRecordModel.put("quesIndex", new TableInfo.Column("quesIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperRecordModel.put("useTime", new TableInfo.Column("useTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperRecordModel.put("examType", new TableInfo.Column("examType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaperRecordModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaperRecordModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPaperRecordModel = new TableInfo("PaperRecordModel", _columnsPaperRecordModel, _foreignKeysPaperRecordModel, _indicesPaperRecordModel);
        final TableInfo _existingPaperRecordModel = TableInfo.read(_db, "PaperRecordModel");
        if (!_infoPaperRecordModel.equals(_existingPaperRecordModel)) {
          return new RoomOpenHelper.ValidationResult(false, "PaperRecordModel(com.elrelio.logic.database_lib.PaperRecordModel).\n"
                  + " Expected:\n" + _infoPaperRecordModel + "\n"
                  + " Found:\n" + _existingPaperRecordModel);
        }
        final HashMap<String, TableInfo.Column> _columnsQuesMarkModel = new HashMap<String, TableInfo.Column>(6);
        // Four key positions, 1 to 4, mirror the four-column primary key of QuesMarkModel.
        _columnsQuesMarkModel.put("examId", new TableInfo.Column("examId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuesMarkModel.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuesMarkModel.put("paperId", new TableInfo.Column("paperId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuesMarkModel.put("quesId", new TableInfo.Column("quesId", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuesMarkModel.put("draft", new TableInfo.Column("draft", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuesMarkModel.put("textMark", new TableInfo.Column("textMark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuesMarkModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuesMarkModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuesMarkModel = new TableInfo("QuesMarkModel", _columnsQuesMarkModel, _foreignKeysQuesMarkModel, _indicesQuesMarkModel);
        final TableInfo _existingQuesMarkModel = TableInfo.read(_db, "QuesMarkModel");
        if (!_infoQuesMarkModel.equals(_existingQuesMarkModel)) {
          return new RoomOpenHelper.ValidationResult(false, "QuesMarkModel(com.elrelio.logic.database_lib.QuesMarkModel).\n"
                  + " Expected:\n" + _infoQuesMarkModel + "\n"
                  + " Found:\n" + _existingQuesMarkModel);
        }
        final HashMap<String, TableInfo.Column> _columnsPlayRecordModel = new HashMap<String, TableInfo.Column>(10);
        // sectionId is key position 1 and createTime, further down, is position 2, matching
        // PRIMARY KEY(`sectionId`, `createTime`) even though the two columns are not adjacent in
        // the map.
        _columnsPlayRecordModel.put("sectionId", new TableInfo.Column("sectionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayRecordModel.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayRecordModel.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayRecordModel.put("createTime", new TableInfo.Column("createTime", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayRecordModel.put("playPercent", new TableInfo.Column("playPercent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayRecordModel.put("isFinish", new TableInfo.Column("isFinish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayRecordModel.put("watchTime", new TableInfo.Column("watchTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayRecordModel.put("sectionTimeLong", new TableInfo.Column("sectionTimeLong", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayRecordModel.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayRecordModel.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayRecordModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayRecordModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayRecordModel = new TableInfo("PlayRecordModel", _columnsPlayRecordModel, _foreignKeysPlayRecordModel, _indicesPlayRecordModel);
        final TableInfo _existingPlayRecordModel = TableInfo.read(_db, "PlayRecordModel");
        if (!_infoPlayRecordModel.equals(_existingPlayRecordModel)) {
          return new RoomOpenHelper.ValidationResult(false, "PlayRecordModel(com.elrelio.logic.database_lib.PlayRecordModel).\n"
                  + " Expected:\n" + _infoPlayRecordModel + "\n"
                  + " Found:\n" + _existingPlayRecordModel);
        }
        final HashMap<String, TableInfo.Column> _columnsMsgReadEventModel = new HashMap<String, TableInfo.Column>(3);
        // msgId alone is the key, so each message keeps at most one read event; the click-event
        // table below has the identical layout.
        _columnsMsgReadEventModel.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgReadEventModel.put("msgLogId", new TableInfo.Column("msgLogId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgReadEventModel.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMsgReadEventModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMsgReadEventModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMsgReadEventModel = new TableInfo("MsgReadEventModel", _columnsMsgReadEventModel, _foreignKeysMsgReadEventModel, _indicesMsgReadEventModel);
        final TableInfo _existingMsgReadEventModel = TableInfo.read(_db, "MsgReadEventModel");
        if (!_infoMsgReadEventModel.equals(_existingMsgReadEventModel)) {
          return new RoomOpenHelper.ValidationResult(false, "MsgReadEventModel(com.elrelio.logic.database_lib.MsgReadEventModel).\n"
                  + " Expected:\n" + _infoMsgReadEventModel + "\n"
                  + " Found:\n" + _existingMsgReadEventModel);
        }
        final HashMap<String, TableInfo.Column> _columnsMsgClickEventModel = new HashMap<String, TableInfo.Column>(3);
        _columnsMsgClickEventModel.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgClickEventModel.put("msgLogId", new TableInfo.Column("msgLogId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgClickEventModel.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMsgClickEventModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMsgClickEventModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMsgClickEventModel = new TableInfo("MsgClickEventModel", _columnsMsgClickEventModel, _foreignKeysMsgClickEventModel, _indicesMsgClickEventModel);
        final TableInfo _existingMsgClickEventModel = TableInfo.read(_db, "MsgClickEventModel");
        if (!_infoMsgClickEventModel.equals(_existingMsgClickEventModel)) {
          return new RoomOpenHelper.ValidationResult(false, "MsgClickEventModel(com.elrelio.logic.database_lib.MsgClickEventModel).\n"
                  + " Expected:\n" + _infoMsgClickEventModel + "\n"
                  + " Found:\n" + _existingMsgClickEventModel);
        }
        final HashMap<String, TableInfo.Column> _columnsAiEduPlayRecordModel = new HashMap<String, TableInfo.Column>(11);
        // Checked as TEXT, unlike the INTEGER sectionId of PlayRecordModel; changing either
        // table's type needs a migration, because the existing file would no longer match.
        _columnsAiEduPlayRecordModel.put("sectionId", new TableInfo.Column("sectionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiEduPlayRecordModel.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiEduPlayRecordModel.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiEduPlayRecordModel.put("createTime", new TableInfo.Column("createTime", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiEduPlayRecordModel.put("playPercent", new TableInfo.Column("playPercent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiEduPlayRecordModel.put("isFinish", new TableInfo.Column("isFinish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiEduPlayRecordModel.put("watchTime", new TableInfo.Column("watchTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiEduPlayRecordModel.put("sectionTimeLong", new TableInfo.Column("sectionTimeLong", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiEduPlayRecordModel.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiEduPlayRecordModel.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiEduPlayRecordModel.put("gateTaskId", new TableInfo.Column("gateTaskId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAiEduPlayRecordModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAiEduPlayRecordModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAiEduPlayRecordModel = new TableInfo("AiEduPlayRecordModel", _columnsAiEduPlayRecordModel, _foreignKeysAiEduPlayRecordModel, _indicesAiEduPlayRecordModel);
        final TableInfo _existingAiEduPlayRecordModel = TableInfo.read(_db, "AiEduPlayRecordModel");
        if (!_infoAiEduPlayRecordModel.equals(_existingAiEduPlayRecordModel)) {
          return new RoomOpenHelper.ValidationResult(false, "AiEduPlayRecordModel(com.elrelio.logic.database_lib.AiEduPlayRecordModel).\n"
                  + " Expected:\n" + _infoAiEduPlayRecordModel + "\n"
                  + " Found:\n" + _existingAiEduPlayRecordModel);
        }
        // Reached only when all ten tables matched, so the open continues and onOpen runs.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "665ed0c476911fe84a495c74731e9008", "0c784e16c6d55d70f79c739054b6a140");
    // configuration.name is passed through unchanged; a null name gives an in-memory database,
    // which is lost when the helper closes.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper factory comes from the database builder, so the SQLite implementation is chosen
    // there, while this callback keeps control of schema creation and validation.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker watches the same ten tables that createAllTables makes; a table added to the
  // schema but not listed here would not notify observers when it changes.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views whose changes
    // would need mapping back to base tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CourseTypeModel","CourseModel","CourseIndexModel","SectionModel","PaperRecordModel","QuesMarkModel","PlayRecordModel","MsgReadEventModel","MsgClickEventModel","AiEduPlayRecordModel");
  }

  // Deletes every row but keeps the tables and the schema hash, so the database stays valid and
  // opens without migration afterwards.
  @Override
  public void clearAllTables() {
    // Called first so a main-thread call fails before any write lock is taken.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All ten DELETEs share one transaction, so either every table is emptied or, if one
      // statement throws, endTransaction rolls back the lot and no table is left half cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CourseTypeModel`");
      _db.execSQL("DELETE FROM `CourseModel`");
      _db.execSQL("DELETE FROM `CourseIndexModel`");
      _db.execSQL("DELETE FROM `SectionModel`");
      _db.execSQL("DELETE FROM `PaperRecordModel`");
      _db.execSQL("DELETE FROM `QuesMarkModel`");
      _db.execSQL("DELETE FROM `PlayRecordModel`");
      _db.execSQL("DELETE FROM `MsgReadEventModel`");
      _db.execSQL("DELETE FROM `MsgClickEventModel`");
      _db.execSQL("DELETE FROM `AiEduPlayRecordModel`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction comes first because the WAL checkpoint and VACUUM cannot do their
      // work while this transaction is still open.
      super.endTransaction();
      // A full checkpoint copies write-ahead log pages back into the main file, so the deleted
      // rows are gone from the file that VACUUM then rebuilds.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is rejected by SQLite inside a transaction, so it is skipped when the caller still
      // holds an outer transaction; in that case disk space is not reclaimed, though the rows are
      // still deleted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Reports, per DAO class, the type converter classes that DAO needs, so Room can check that each
  // one was supplied when the database is built.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CMbaDao.class, CMbaDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty because no auto-migration specs exist; any upgrade path must come from migrations added
  // to the builder, or from the destructive fallback handled by dropAllTables.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, matching the empty spec set above, so the map argument is never read.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Lazily creates one DAO per database instance using double-checked locking: the fast path skips
  // the lock once the field is set, and the second null check inside the lock stops two racing
  // threads from each building a DAO.
  @Override
  public CMbaDao cMbaDao() {
    if (_mbaDao != null) {
      return _mbaDao;
    } else {
      synchronized(this) {
        if(_mbaDao == null) {
          // The DAO is given this database, so all its queries share the same open helper,
          // transactions and invalidation tracker.
          _mbaDao = new CMbaDao_Impl(this);
        }
        return _mbaDao;
      }
    }
  }
}
