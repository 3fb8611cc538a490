package com.elrelio.logic.module.course.ui

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.constracts.MoreRecommendCourseMvpView
import com.elrelio.logic.module.course.constracts.MoreRecommendCoursePresenter
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.bindCourseLabel
import com.elrelio.logic.sys.ext.bindTeacher
import com.elrelio.logic.sys.ext.setBuyCount
import com.elrelio.logic.sys.ext.setCommonCoverPrice
import com.elrelio.logic.sys.ext.setOriginalPrice
import com.elrelio.logic.sys.ext.setPinTuanPrice
import com.elrelio.logic.sys.ext.setReduceTimePrice
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.RecycleViewDivider
import com.elrelio.service_lib.api.bean.CourseRecommend
import com.elneren.common.ext.getFit
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import kotlinx.android.synthetic.main.activity_more_recommend_course.*
import kotlinx.android.synthetic.main.item_study_recommend_course.view.*
import kotlin.LazyThreadSafetyMode

class MoreRecommendCourseActivity : BaseMvpActivity<MoreRecommendCoursePresenter>(),
        MoreRecommendCourseMvpView {
    companion object {
        fun start(context: Context, classifyId: Int) {
            val intent = Intent(context, MoreRecommendCourseActivity::class.java)
            intent.putExtra("classifyId", classifyId)
            context.startActivity(intent)
        }
    }

    private val adapter by lazy(LazyThreadSafetyMode.NONE) { object
        : BaseQuickAdapter<CourseRecommend, BaseViewHolder>(R.layout.item_study_recommend_course) {
        override fun convert(viewHolder: BaseViewHolder, item: CourseRecommend?) {
            if (item == null)
                return
            val itemView = viewHolder.itemView
            itemView.tv_recommend_title.text = item.title
            itemView.tv_recommend_sold_cnt.setBuyCount(item.salePrice, item.buyCntName)
            itemView.layout_photo_list.bindTeacher(item.teacherList)
            itemView.box_recommend_label.bindCourseLabel(isReduceTime = item.isReduceTime, isPintTuan = item.isPintuan,
                    isLimitBuy = false, trySee = item.trySee, freeNumMax = item.hbfqFreeNumMax, skuLabelList = item.skuLabelList)

            // show only the price layout that matches the course's sale type
            itemView.layout_reduce_time_price.gone()
            itemView.tv_group_buy_price.gone()
            itemView.layout_normal_price.gone()
            if (item.isPintuan) {
                itemView.tv_group_buy_price.visible()
                itemView.tv_group_buy_price.setPinTuanPrice(item.originalPrice, item.originalPriceName, item.salePriceName)
            } else if (item.isReduceTime) {
                itemView.layout_reduce_time_price.visible()
                itemView.layout_reduce_time_price.setReduceTimePrice(item.reducetimeActive!!)
            } else {
                itemView.layout_normal_price.visible()
                itemView.tv_sale_price.setCommonCoverPrice(item.salePrice, item.salePriceName)
                itemView.tv_origin_price.setOriginalPrice(item.originalPrice, item.originalPriceName)
            }
        }
    }
            .apply {
                setOnItemClickListener { adapter, view, position ->
                    MbaRouter.routerWithUrl(data[position].routeUrl)
                }
                setEmptyView(ComEmptyView.EmptyViewBuilder(this@MoreRecommendCourseActivity)
                        .setIcon(R.drawable.empty_ques_collect)
                        .setMsgColorRes(R.color.colorTextBlackLight)
                        .setMsg("暂无推荐课程")
                        .build())
            } }


    override fun providePresenter(): MoreRecommendCoursePresenter =
            MoreRecommendCoursePresenter(this)

    override fun initView() {
        rv_more_recommend_course.layoutManager = LinearLayoutManager(this)
        rv_more_recommend_course.adapter = adapter
        rv_more_recommend_course.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.VERTICAL, getFit(R.dimen.dp_12), 0))
    }

    override fun loadData() {
        presenter?.let { presenter ->
            // classifyId comes from the router uri when opened by link, otherwise from the intent extras
            val toMbaUri = intent.getToMbaUri()
            val classifyId = if (toMbaUri == null) {
                intent?.getIntExtra("classifyId", 0) ?: 0
            } else {
                toMbaUri.getQueryParameter("classifyId")?.toSafeInt() ?: 0
            }
            presenter.loadRecommendCourseList(classifyId)
        }
    }

    override fun provideList(list: List<CourseRecommend>) {
        adapter.setNewData(list)
    }

    override fun provideViewRes(): Int = R.layout.activity_more_recommend_course

    override fun useEventBus(): Boolean = false
}
