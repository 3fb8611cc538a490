/*
 * Turns card lists from two endpoints into flat lists of mixed items for the view. loadRecentLive
 * sends the response data to convertRecentList, and loadHistoryLive sends it to
 * convertHistoryList. Each converter maps cards through toRecentLive, which marks the first and
 * last item of each run, and then passes the list to provideList through viewNotify.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.module.course.adapter.RecentLive
import com.elrelio.logic.module.course.adapter.RecentLiveTitle
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.client.ApiClient

class RecentLivePresenter(view: RecentLiveView) : BaseRCPresenter<RecentLiveView>(view) {

    fun loadRecentLive() {
        net(ApiCache.COURSE_LIVE(-1), {
            convertRecentList(it.data)
        })
    }

    fun loadHistoryLive() {
        request({ ApiClient.retrofit().historyLive(-1) }, {
            convertHistoryList(it.data)
        })
    }

    private fun convertHistoryList(card: List<Card>) {
        val list = mutableListOf<MultiItemEntity>()
        if (card.isNotEmpty()) {
            // Cards without a liveCourse are dropped first because toRecentLive dereferences it
            // with !!, so isFirst and isLast are computed on the filtered list.
            val collection = card.filter { it.liveCourse != null }
            collection.forEachIndexed { i, c ->
                list.add(c.toRecentLive(1, i == 0, i == collection.size - 1))
            }
        }
        // Empty input, or input where every liveCourse is null, still notifies the view with an
        // empty list.
        viewNotify { provideList(list) }
    }

    /**
     * 按正在直播、推荐直播、更多直播分组
     * liveStatus 为 1 表示正在直播
     */
    private fun convertRecentList(card: List<Card>){
        val list = mutableListOf<MultiItemEntity>()
        // Example: for cards A (liveStatus 1), B (liveTop true), C (liveCourse null) and D, the
        // result is a count-1 title with A, then a count-1 title with B, then a count-1 title with
        // D. C falls under key 2, lands in the false group and is filtered out.
        val map = card.groupBy {
            when {
                it.liveCourse?.liveStatus == 1 -> 1 //正在直播
                else -> 2
            }
        }
        // Cards under key 1 always have a non-null liveCourse, so this group needs no filter.
        val teaching = map[1]
        teaching?.let {
            list.add(RecentLiveTitle(0, "正在直播", it.size))
            list.addAll(it.mapIndexed { index, card ->
                card.toRecentLive(0, index == 0, index == it.size - 1, "正在直播")
            })
        }

        // 非直播中的卡片再按是否置顶分为推荐和更多
        val more = (map[2] ?: emptyList()).groupBy {  return@groupBy  it.liveCourse?.liveTop == true  }
        val recomm = more[true]
        recomm?.let {
            if( it.isNotEmpty()){
                val filter = it.filter { card -> card.liveCourse!=null }
                list.add(RecentLiveTitle(0, "推荐直播", filter.size))
                filter.forEachIndexed { index, card ->
                    list.add(card.toRecentLive(0, index == 0, index == filter.size -1, "推荐直播"))
                }
            }
        }

        val group = more[false]
        group?.let {
            if( it.isNotEmpty()){
                val filter = it.filter { card -> card.liveCourse!=null }
                list.add(RecentLiveTitle(0, "更多直播", filter.size))
                filter.forEachIndexed { index, card ->
                    list.add(card.toRecentLive(0, index == 0, index == filter.size -1, "更多直播"))
                }
            }
        }
        viewNotify { provideList(list) }
    }


    /**
     * type is 1 for history items and 0 for recent ones, and titleName stays empty for history.
     */
    private fun Card.toRecentLive( type: Int,
                                   isFirst: Boolean,
                                   isLast: Boolean,
                                   titleName: String = "") =
            RecentLive(
                relaId = relaId,
                liveCourse = liveCourse!!,
                type = type,
                title = title,
                subTitle = subtitle,
                salePrice = salePrice,
                buyCntName = buyCntName,
                isBuy = isBuy,
                relaUrl = relaUrl,
                first = isFirst,
                last = isLast,
                titleName = titleName
            )
}
