/*
 * A concrete TypeToken subclass captures ComResp<NewsResp> so Gson keeps the generic argument at
 * runtime.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.NewsResp

private class NewsTypeToken : TypeToken<ComResp<NewsResp>>()
