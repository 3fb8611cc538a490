/*
 * Subclassing TypeToken fixes the generic ComResp<List<String>> type so Gson can read it at
 * runtime.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp

internal class ListSharePosterTypeToken : TypeToken<ComResp<List<String>>>()
