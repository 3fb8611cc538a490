/*
 * Runs the api's network fetch and casts the response to a card list.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Card

suspend fun fetchAllCardsNet(
    api: RequestApi,
) = api.getNet() as ComResp<List<Card>>
