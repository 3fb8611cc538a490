/*
 * Shows a section cover with the title's number and name and its description, read from a Title
 * parcel in the arguments. It uses a plain BaseRCPresenter, loads nothing, and does not use the
 * event bus.
 */
package com.elrelio.logic.module.question.ui.paper

import android.os.Bundle
import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.Title
import kotlinx.android.synthetic.main.fragment_paper_cover.view.*

class CoverPaper : BaseMvpFragment<BaseRCPresenter<MVPView>>() {

    companion object {

        private const val PARAM_TITLE = "title"

        /**
         * initView dereferences this title with !!, so the cover must be built through this
         * method.
         */
        fun newInstance(title: Title): CoverPaper {
            val fragment = CoverPaper()
            val args = Bundle()
            args.putParcelable(PARAM_TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }

    private var title: Title? = null

    override fun providePresenter(): BaseRCPresenter<MVPView> {
        return BaseRCPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_paper_cover
    }

    override fun initView() {
        arguments?.let {
            title = it.getParcelable(PARAM_TITLE)
        }
        // Shows the index plus one before the name, so index 0 with name X reads "1、X".
        view!!.tv_title_name.text = "${title!!.titleIndex + 1}、${title!!.name}"
        view!!.tv_title_desc.text = title!!.description
    }

    override fun loadData() {

    }

    override fun useEventBus(): Boolean {
        return false
    }
}
