package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.EvaluateLabel

class EvaluateLabelTypeToken : TypeToken<ComResp<List<EvaluateLabel>>?>()
