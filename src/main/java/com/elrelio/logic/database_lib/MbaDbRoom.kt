/*
 * Declares the Room database of six entity tables at schema version 14 with its single DAO. MbaDb
 * builds it with migrations.
 */
package com.elrelio.logic.database_lib

import androidx.room.Database
import androidx.room.RoomDatabase
import com.elrelio.logic.database_lib.coroutine.CMbaDao

@Database(entities = [
    CourseModel::class,
    MsgClickEventModel::class,
    MsgReadEventModel::class,
    SectionModel::class,
    CourseIndexModel::class,
    CourseTypeModel::class
], version = 14, exportSchema = false)
abstract class MbaDbRoom : RoomDatabase() {
    abstract fun cMbaDao(): CMbaDao
}
