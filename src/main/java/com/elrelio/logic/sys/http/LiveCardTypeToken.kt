package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Card

class LiveCardTypeToken : TypeToken<ComResp<List<Card>>?>()
