/*
 * Holds subject and storeIdList, and when invoked suspends on findStoreIdByKnowDateils from
 * ApiClient's Retrofit service, returning its ComResp<SpecialKnowDetail>.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.SpecialKnowDetail
import com.elrelio.service_lib.client.ApiClient

internal class KnowlQuesBankRequest(private val subject: Int, private val storeIdList: String) {
    suspend operator fun invoke(): ComResp<SpecialKnowDetail> = ApiClient.retrofit().findStoreIdByKnowDateils(subject, storeIdList)
}
