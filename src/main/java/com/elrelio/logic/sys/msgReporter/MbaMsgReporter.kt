/*
 * Reports message read and click events to the server, using a local table per event kind so the
 * same message is not reported twice. Each report method looks up stored events for the given
 * message ids, drops those already recorded and sends the rest in one request. Only after the
 * request succeeds are they stored with the current time, so a failed request leaves them to be
 * sent again.
 */
package com.elrelio.logic.sys.msgReporter

import com.elneren.common.ext.isNotNull
import com.elneren.common.util.TimeUtils
import com.elrelio.logic.database_lib.MsgClickEventModel
import com.elrelio.logic.database_lib.MsgReadEventModel
import com.elrelio.logic.database_lib.coroutine.CMbaRepos
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.service_lib.api.bean.MsgEvent
import com.elrelio.service_lib.client.ApiClient

class MbaMsgReporter {

    /**
     * One request helper shared by every report call in this instance.
     */
    private val httpRequest = HttpRequest.create()

    companion object {
        const val EVENT_MSG_READ = 1
        const val EVENT_MSG_ROUTER_CLICK = 2
    }

    /**
     * Stores nothing locally, so repeated calls send the news read event again.
     */
    fun reportNewsRead(newsId: String) {
        httpRequest.request({
            ApiClient.retrofit().reportNewsReadEvent(newsId)
        }) {
            setOnSuccess {

            }
        }
    }

    fun reportMsgRead(msgEventList: List<MsgEvent>) {

        val msg_ids = msgEventList.map { it.msgId }

        // A null lookup result counts every given event as new.
        CMbaRepos.query({ cMbaDao.queryMsgReadEvent(msg_ids) }) { list ->
            // Only report events that have not been stored locally yet
            val msgEvents = if (list.isNotNull()) {
                // Matching is by msgId only; for example, inputs 1, 2 and 3 with 2 already stored
                // send 1 and 3.
                msgEventList.filter { event -> list!!.none { it.msgId == event.msgId } }
            } else {
                msgEventList
            }

            // When every event is already stored, no request is made.
            if (msgEvents.isNotEmpty()) {
                httpRequest.request({
                    ApiClient.retrofit().reportMsgEvent(msgEvents)
                }) {
                    setOnSuccess {
                        msgEvents.map {
                            MsgReadEventModel(
                                it.msgId,
                                it.msgLogId,
                                TimeUtils.getNowString()
                            )
                        }.toTypedArray().let {
                            // The array is spread into the vararg insert.
                            CMbaRepos.insert({ cMbaDao.insertMsgReadEvent(*it) })
                        }
                    }
                }
            }
        }
    }


    fun reportMsgClick(msgEventList: List<MsgEvent>) {

        val msg_ids = msgEventList.map { it.msgId }

        // Same flow as reportMsgRead and the same server call; only the click table used for
        // lookup and storage differs.
        CMbaRepos.query({ cMbaDao.queryMsgClickEvent(msg_ids) }) { list ->
            // Only report events that have not been stored locally yet
            val msgEvents = if (list.isNotNull()) {
                msgEventList.filter { event -> list!!.none { it.msgId == event.msgId } }
            } else {
                msgEventList
            }

            if (msgEvents.isNotEmpty()) {
                httpRequest.request({
                    ApiClient.retrofit().reportMsgEvent(msgEvents)
                }) {
                    setOnSuccess {
                        msgEvents.map {
                            MsgClickEventModel(
                                it.msgId,
                                it.msgLogId,
                                TimeUtils.getNowString()
                            )
                        }.toTypedArray().let {
                            CMbaRepos.insert({ cMbaDao.insertMsgClickEvent(*it) })
                        }
                    }
                }
            }
        }
    }
}
