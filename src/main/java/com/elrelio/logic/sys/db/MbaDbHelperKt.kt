/*
 * Gives the coroutine DAO for the current user's database, re-evaluated on every access.
 */
@file:JvmName("MbaDbHelperKt")

package com.elrelio.logic.sys.db

import com.elrelio.logic.database_lib.coroutine.CMbaDao
import com.elrelio.logic.database_lib.mbaDao
import com.elrelio.logic.sys.UserController

val cMbaDao: CMbaDao get() = mbaDao(UserController.userDBName())
