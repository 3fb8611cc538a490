/*
 * Keeps one shared Room database for the process, opened by file name. init must run first,
 * because getDb builds through applicationContext, which throws until init has stored a context.
 * getDb reuses the cached instance while it is open and has the requested name. Otherwise it
 * closes that instance and builds a new one with the migrations for versions 1 through 14.
 */
package com.elrelio.logic.database_lib

import android.content.Context
import androidx.room.Room
import com.elrelio.logic.database_lib.migration.MIGRATION_1_2
import com.elrelio.logic.database_lib.migration.MIGRATION_2_3
import com.elrelio.logic.database_lib.migration.MIGRATION_3_4
import com.elrelio.logic.database_lib.migration.MIGRATION_4_5
import com.elrelio.logic.database_lib.migration.MIGRATION_5_6
import com.elrelio.logic.database_lib.migration.MIGRATION_6_7
import com.elrelio.logic.database_lib.migration.MIGRATION_7_8
import com.elrelio.logic.database_lib.migration.MIGRATION_8_9
import com.elrelio.logic.database_lib.migration.MIGRATION_9_10
import com.elrelio.logic.database_lib.migration.MIGRATION_10_11
import com.elrelio.logic.database_lib.migration.MIGRATION_11_12
import com.elrelio.logic.database_lib.migration.MIGRATION_12_13
import com.elrelio.logic.database_lib.migration.MIGRATION_13_14

object MbaDb {
    private var context: Context? = null
    var sqlError: ((Exception) -> Unit)? = null

    /**
     * 若使用需要在APP初始化
     */
    fun init(context: Context, sqlError: (Exception) -> Unit) {
        // Only the application context is stored, so this process-wide object holds no
        // shorter-lived context.
        MbaDb.context = context.applicationContext
        MbaDb.sqlError = sqlError
    }

    val applicationContext: Context
        get() = requireNotNull(context) { "MbaDb not init" }

    private var database: MbaDbRoom? = null
    fun getDb(dbName: String): MbaDbRoom {
        synchronized(this) {
            // For example, a cached "a.db" asked for "b.db" fails the name check, so it is closed
            // and replaced. Only one database is held at a time.
            if (database == null || !database!!.isOpen || database?.openHelper?.databaseName != dbName) {
                database?.close()
                database = null
                database = Room.databaseBuilder(applicationContext, MbaDbRoom::class.java, dbName)
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .addMigrations(MIGRATION_4_5)
                    .addMigrations(MIGRATION_5_6)
                    .addMigrations(MIGRATION_6_7)
                    .addMigrations(MIGRATION_7_8)
                    .addMigrations(MIGRATION_8_9)
                    .addMigrations(MIGRATION_9_10)
                    .addMigrations(MIGRATION_10_11)
                    .addMigrations(MIGRATION_11_12)
                    .addMigrations(MIGRATION_12_13)
                    .addMigrations(MIGRATION_13_14)
                    .build()
            }
            return database!!
        }
    }
}
