/*
 * A concrete TypeToken subclass keeps ComResp<List<ScheduleTask>> readable by Gson despite type
 * erasure.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.ScheduleTask

internal class MineScheduleTaskTypeToken : TypeToken<ComResp<List<ScheduleTask>>>()
