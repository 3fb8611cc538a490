/*
 * Lets a database file name open that database and return its DAO.
 */
@file:JvmName("MbaDbKt")

package com.elrelio.logic.database_lib

import com.elrelio.logic.database_lib.coroutine.CMbaDao

fun String.mbaDao(): CMbaDao = MbaDb.getDb(this).cMbaDao()

@JvmName("mbaDaoOf")
fun mbaDao(dbName: String): CMbaDao = dbName.mbaDao()
