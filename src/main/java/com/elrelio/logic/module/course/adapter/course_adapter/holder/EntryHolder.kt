/*
 * Shows the row of quick-entry icons as a nested list and routes to an entry's link when it is
 * tapped. The holder keeps one FastEntryAdapter for its whole lifetime, and bindData only swaps
 * that adapter's data. The layout manager and the click handler set up in init are therefore
 * reused across every bind.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.elneren.common.util.clickItem
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.FastEntryList
import com.misalix.router.RouterRegex

class EntryHolder(parent: ViewGroup) : BaseHolder<List<FastEntryList>>(parent, R.layout.layout_course_icon) {
    private val rv_icon: RecyclerView = itemView.findViewById(R.id.rv_icon)

    private val adapter = FastEntryAdapter(null)

    init {
        rv_icon.setHasFixedSize(true)
        rv_icon.isNestedScrollingEnabled = false
        // A single non-wrapping Flexbox row with space between items keeps all entries on one line
        // and spreads them across the row's width.
        rv_icon.layoutManager = FlexboxLayoutManager(rv_icon.context).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.NOWRAP
            justifyContent = JustifyContent.SPACE_BETWEEN
        }


        // The position p indexes the adapter's current data, which is the list passed to the
        // latest bindData.
        adapter.clickItem { a, _, p ->
            a.data[p].also {
                /* 金刚区这里需要与其他区块区分开来 */
                MbaRouter.routerWithUrl(
                        it.relaUrl,
                        urlInterceptor = { _ ->
                            when (MbaRouter.decodeRouter(it.relaUrl)) {
                                // Course-detail and course-package links get this area's own
                                // source tag instead of the home-page tag. A null result from
                                // addFromParam falls back to the plain url.
                                RouterRegex.COURSE_DETAIL, RouterRegex.COURSE_PACKAGE ->  MbaRouter.addFromParam(it.relaUrl, "金刚区") ?: it.relaUrl
                                else -> MbaRouter.addFromParam(it.relaUrl, "首页") ?: it.relaUrl
                            }
                        }
                )
            }
        }
        rv_icon.adapter = adapter
    }

    override fun bindData(data: List<FastEntryList>, isFirst: Boolean, isLast: Boolean) {
        adapter.setNewData(data)
    }

    inner class FastEntryAdapter(data: List<FastEntryList>?) : BaseQuickAdapter<FastEntryList, BaseViewHolder>(R.layout.item_course_icon, data) {
        /**
         * Null items are skipped, so the recycled row keeps whatever icon and text it showed
         * before.
         */
        override fun convert(helper: BaseViewHolder, item: FastEntryList?) {
            item?.also {
                val iv_icon = helper.getView<ImageView>(R.id.iv_icon)
                iv_icon.run {
                    ImageLoader.icon(this, item.icon)
                }
                helper.setText(R.id.tv_name, item.name)
                helper.setGone(R.id.iv_new, item.flagNew)
            }
        }
    }
}
