/*
 * Shows a paged, pull-to-refresh list of news of one type, loaded through a NewsPresenter. The
 * factory stores the type id and name in the arguments, and initView copies them into the
 * presenter before wiring refresh and the list. The presenter's offset is the shared state: zero
 * means a first load or refresh, and any other value is the number of items already shown.
 * provideNews uses it to replace or append the list, and provideNewsError uses it to choose
 * between the empty state and a load-more failure.
 */
package com.elrelio.logic.module.discover.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.adapter.NewsAdapter
import com.elrelio.logic.module.discover.constracts.NewsPresenter
import com.elrelio.logic.module.discover.constracts.NewsView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.StateLayout
import com.elrelio.logic.sys.widget.refresh.MBARefreshLayout
import com.elrelio.service_lib.api.bean.News

/**
 * Argument keys: param1 holds the integer news type and param2 holds its display name.
 */
private const val ARG_NEWS_TYPE = "param1"
private const val ARG_NEWS_NAME = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [NewsFragment.newInstance] factory method to
 * create an instance of this fragment.
 * 新闻tab子界面
 */
class NewsFragment : BaseMvpFragment<NewsPresenter>(), NewsView {

    companion object {
        /**
         * Lets Java callers use NewsFragment.newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(newsType: Int, newsName: String) =
            NewsFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_NEWS_TYPE, newsType)
                    //新闻类型说明，如：头条
                    putString(ARG_NEWS_NAME, newsName)
                }
            }
    }

    override fun providePresenter(): NewsPresenter {
        return NewsPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_news
    }

    override fun useEventBus(): Boolean {
        return false
    }

    /**
     * Type and name go into the presenter so every later news() request uses them. A missing name
     * becomes an empty string, and with no arguments at all the presenter keeps its own values.
     */
    override fun initView() {
        arguments?.let {
            presenter?.apply {
                newsType = it.getInt(ARG_NEWS_TYPE)
            }
            presenter?.apply {
                newsName = it.getString(ARG_NEWS_NAME)?:""
            }
        }
        // Refresh resets offset to 0, so the response replaces the list instead of being appended
        // to it.
        view!!.findViewById<MBARefreshLayout>(R.id.swipe_layout).onRefresh {
            presenter?.offset = 0
            presenter?.news()
        }
        initRV()
    }

    override fun loadData() {
        view!!.findViewById<StateLayout?>(R.id.stateLayout)?.showLoading()
        presenter?.news()
    }

    /**
     * Example: with total 25, the first page of 10 leaves 10 < 25, so loadMoreComplete keeps
     * paging on. Once the adapter holds 25 items, loadMoreEnd stops further load-more requests.
     */
    override fun provideNews(list: List<News>, total: Int) {
        view!!.findViewById<StateLayout?>(R.id.stateLayout)?.showContent()
        if (presenter?.offset == 0) {
            newAdapter?.setNewData(list)
        } else {
            newAdapter?.addData(list)
        }
        // The size is read after the replace or append, so it counts every item shown so far.
        if (newAdapter?.data!!.size < total) {
            newAdapter?.loadMoreComplete()
        } else {
            newAdapter?.loadMoreEnd(true)
        }
    }

    /**
     * An error at offset 0 means nothing is listed, so the whole layout shows its none state.
     * Later errors only mark the load-more footer and keep the items already loaded.
     */
    override fun provideNewsError() {
        if (presenter?.offset == 0) {
            view!!.findViewById<StateLayout?>(R.id.stateLayout)?.showNone()
        } else {
            //上拉加载更多错误状态
            newAdapter?.loadMoreFail()
        }
    }

    /**
     * Stops the pull-to-refresh indicator started by the refresh listener.
     */
    override fun provideNewsFinish() {
        view!!.findViewById<MBARefreshLayout>(R.id.swipe_layout).finishRefresh()
    }

    /**
     * 新闻列表
     */
    private var newAdapter: NewsAdapter? = null

    /**
     * 初始化列表
     */
    private fun initRV() {
        view!!.findViewById<RecyclerView>(R.id.rv_news).layoutManager=LinearLayoutManager(requireActivity(),RecyclerView.VERTICAL,false)
        // The adapter starts without data; items arrive through setNewData or addData in
        // provideNews.
        newAdapter = NewsAdapter(null)
        view!!.findViewById<RecyclerView>(R.id.rv_news).adapter = newAdapter
        // Tapping an item opens its wechatUrl through the router, passing this tab's name and the
        // item's title as source parameters.
        newAdapter?.setOnItemClickListener { adapter, view, position ->
            newAdapter?.data?.let { data ->
                MbaRouter.routerWithUrl(data[position].wechatUrl,urlInterceptor = { name ->
                    MbaRouter.addFromParam(name,presenter?.newsName?:"","from_data" to data[position].title)
                })
            }
        }
        // Load-more sets offset to the loaded count. For example, with 20 items the next request
        // starts at 20, and because that is nonzero, provideNews appends the result.
        newAdapter?.setOnLoadMoreListener {
            presenter?.offset = newAdapter?.data?.size ?: 0
            presenter?.news()
        }
    }
}
