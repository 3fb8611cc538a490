/*
 * The API stand-in's endpoints behind the sys layer's cached calls (sys/http ApiCache): news types
 * and pages, the news carousel, daily practice, the discover page's study tools, mini-program
 * entries, invite posters and texts, and course evaluation labels; and the home screen's "rate the
 * app" dialog, offered once per user until it has been shown. Data: apistub/sys.json.
 */
package com.elrelio.apistub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object SysRoutes : Routes {
    /** users (by id, 0 without login) to whom the rating dialog was shown */
    private val rated = java.util.concurrent.ConcurrentHashMap.newKeySet<Int>()

    override fun reset() = rated.clear()

    override fun register(r: Router) {
        r.get("information/type") { StubData.get("sys", "newsTypes") }
        r.get("information/getList") { req -> newsPage(req) }
        r.get("information/carousel") { StubData.get("sys", "news").asJsonArray.take(3) }
        r.get("practice/getList") { StubData.get("sys", "dailyPractice") }
        r.get("home/discover") { StubData.get("sys", "discover") }
        r.get("common/listApplet") { StubData.get("sys", "applets") }
        r.get("share/listSharePoster") { StubData.get("sys", "sharePosters") }
        // the invite link carries the inviter (the logged-in user)
        r.get("share/listShareDoc") { req ->
            StubData.get("sys", "shareDoc").asJsonObject.apply {
                req.user?.let { addProperty("qrcodeUrl", get("qrcodeUrl").asString + "?inviter=" + it.userid) }
            }
        }
        r.get("home/scoreMarkDialogShow") { req -> (req.user?.userid ?: 0) !in rated }
        r.get("home/scoreMarkDialogFinish") { req -> rated.add(req.user?.userid ?: 0); true }
        // the query's labelType picks the list (type); each label's own labelType is what a rating sends
        r.get("course/evaluate/label") { req ->
            val type = req.param("labelType")?.toIntOrNull() ?: 1
            StubData.get("sys", "evaluateLabels").asJsonArray.filter { it.asJsonObject["type"].asInt == type }
        }
    }

    /** One page (offset, limit) of the news of a type, newest first as stored. */
    private fun newsPage(req: Req): JsonObject {
        val typeId = req.param("typeId") ?: ""
        val offset = req.param("offset")?.toIntOrNull() ?: 0
        val limit = req.param("limit")?.toIntOrNull() ?: 10
        val all = StubData.get("sys", "news").asJsonArray.filter { it.asJsonObject["type"].asString == typeId }
        val page = JsonArray().apply { all.drop(offset).take(limit).forEach { add(it) } }
        return JsonObject().apply {
            addProperty("current", if (limit > 0) offset / limit + 1 else 1)
            add("list", page)
            addProperty("size", page.size())
            addProperty("total", all.size)
        }
    }
}
