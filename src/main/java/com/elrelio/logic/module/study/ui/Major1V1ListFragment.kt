/*
 * Shows the one-to-one items for one subject in a RecyclerView. newInstance stores the subject in
 * the fragment's arguments. The first time the fragment becomes visible, it asks the presenter for
 * that subject's list, and provideListData replaces the adapter's data with the result. Clicking
 * an item child opens its route when it has video info, and otherwise shows a toast.
 */
package com.elrelio.logic.module.study.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.util.toastShort
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.study.adapter.Major1V1ListAdapter
import com.elrelio.logic.module.study.constracts.Major1V1ListPresenter
import com.elrelio.logic.module.study.constracts.Major1V1ListView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.SSBComment

/**
 * 精品一对一科目列表
 */
class Major1V1ListFragment : BaseMvpFragment<Major1V1ListPresenter>(),
    Major1V1ListView {


    companion object {
        private const val ARG_PARAM_SUBJECT = "subject"

        @JvmStatic
        fun newInstance(subject: Int): Major1V1ListFragment {
            val fragment = Major1V1ListFragment()
            val args = Bundle()
            args.putInt(ARG_PARAM_SUBJECT, subject)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Built lazily on first access in initView, because it calls requireContext for the empty view
     * and so needs an attached fragment.
     */
    private val adapter: Major1V1ListAdapter by lazy {
        Major1V1ListAdapter().apply {
            setOnItemChildClickListener { adapter, view, position ->
                getItem(position)?.let {
                    // An item with no videoInfo is treated as having no uploaded playback, and
                    // nothing is routed.
                    if (it.videoInfo != null) {
                        MbaRouter.routerWithUrl(it.routeUrl)
                    } else {
                        toastShort(R.string.none_upload_playback)
                    }
                }
            }
            setEmptyView(
                ComEmptyView.EmptyViewBuilder(requireContext())
                    .setCenterInParentOffset()
                    .setIcon(R.drawable.empty_interaction)
                    .setMsg(R.string.study_no_class_comment)
                    .build()
            )
        }
    }

    override fun providePresenter() = Major1V1ListPresenter(this)

    override fun provideViewRes() = R.layout.fragment_major_1v1_list

    override fun useEventBus() = false

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Loading is left to onVisible, so pages that are never shown make no request.
     */
    override fun loadData() {
    }

    override fun onVisible(isFirstVisible: Boolean) {
        if (isFirstVisible) {
            // Passes null if arguments are missing, for example when the fragment was not created
            // through newInstance.
            presenter?.fetch1V1CommentList(arguments?.getInt(ARG_PARAM_SUBJECT))
        }
    }

    override fun provideListData(data: List<SSBComment>) {
        // Replaces the list instead of appending, and an empty list brings up the empty view set
        // in the adapter.
        adapter.setNewData(data)
    }
}
