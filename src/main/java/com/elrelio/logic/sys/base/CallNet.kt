package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.ApiCache

//@Note Call Net
internal suspend fun callNet(apiCache: ApiCache) = apiCache.net()
