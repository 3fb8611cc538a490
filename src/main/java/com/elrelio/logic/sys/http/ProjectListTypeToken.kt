/*
 * Unlike its sibling type objects, this is itself a TypeToken subclass, so each instance captures
 * ComResp<List<Project>>.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Project

internal class ProjectListTypeToken : TypeToken<ComResp<List<Project>>>()
