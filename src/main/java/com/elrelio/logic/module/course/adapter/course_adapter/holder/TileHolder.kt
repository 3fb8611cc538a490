/*
 * Shows up to two image tiles from a HomeTile's smallTileList and opens a tile's link when it is
 * tapped. bindData stores the HomeTile in data and loads the covers. The click listeners are set
 * once in init and read that stored value, so a tap before the first bind finds data null and does
 * nothing. tileClick sends each link through MbaRouter with a from tag added.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.ViewGroup
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.service_lib.api.bean.HomeTile
import com.elrelio.service_lib.api.bean.SmallTile
import com.misalix.router.RouterRegex

class TileHolder(parent: ViewGroup) : BaseHolder<HomeTile>(parent, R.layout.layout_course_tile) {
    private val tile1 = itemView.findViewById<CoverView>(R.id.iv_tile_1)
    private val tile2 = itemView.findViewById<CoverView>(R.id.iv_tile_2)
    private var data: HomeTile? = null

    init {
        tile1.click {
            if (data == null || data?.smallTileList == null || data?.smallTileList?.isNotEmpty() == true) {
                data?.smallTileList?.get(0)?.apply {
                    tileClick(this)
                }
            }
        }
        tile2.click {
            if (data == null || data?.smallTileList == null || data?.smallTileList?.isNotEmpty() == true) {
                if ((data?.smallTileList?.size ?: 0) >= 1) {
                    data?.smallTileList?.get(1)?.apply {
                        tileClick(this)
                    }
                }
            }
        }
    }

    private fun tileClick(tile: SmallTile) {
        // Tags the url with the entry it was opened from
        MbaRouter.routerWithUrl(tile.relaUrl, urlInterceptor = {
            var relaUrl = tile.relaUrl ?: ""
            val routerRegex = MbaRouter.decodeRouter(relaUrl)
            relaUrl = when (routerRegex) {
                // Course package and course detail routes get "瓷片" as their from value, and every
                // other route gets "首页".
                RouterRegex.COURSE_PACKAGE, RouterRegex.COURSE_DETAIL -> MbaRouter.addFromParam(relaUrl, "瓷片")
                else -> MbaRouter.addFromParam(relaUrl, "首页")
            } ?: return@routerWithUrl relaUrl
            relaUrl
        })
    }


    override fun bindData(data: HomeTile, isFirst: Boolean, isLast: Boolean) {
        this.data = data
        // Both tiles are hidden first so a recycled row never keeps covers from a previous item. A
        // list of one shows only tile1, and a list of two or more shows both.
        tile1.gone()
        tile2.gone()
        if (!data.smallTileList.isNullOrEmpty()) {
            tile1.visible()
            tile1.loadCover(data.smallTileList?.get(0)?.img)
        }

        if (!data.smallTileList.isNullOrEmpty()) {
            if (data.smallTileList?.size ?: 0 > 1) {
                tile2.visible()
                val smallTile2 = data.smallTileList?.get(1)
                tile2.loadCover(smallTile2?.img)
            }
        }

    }
}
