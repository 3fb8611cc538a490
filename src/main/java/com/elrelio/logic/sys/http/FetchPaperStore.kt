/*
 * Passes the subject straight to ApiStores.paperStoreList through the ApiClient.retrofit() store
 * and returns the wrapped PaperStore list; PaperStorePath is not used here.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ApiStores
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.PaperStore
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchPaperStore(subject: String): ComResp<List<PaperStore>> {
    val stores: ApiStores = ApiClient.retrofit()
    return stores.paperStoreList(subject)
}
