/*
 * Shows a course's sections as a checkable list with a select-all box and a confirm button.
 * loadData asks the presenter for the sections of a course id, and the presenter calls back
 * provideList. That callback fills the adapter, syncs the select-all box and the confirm button,
 * and scrolls to a given index. Confirm sends the checked sections to the presenter, which calls
 * back provideCheckInfo; that returns the ids and a time string as this screen's result and
 * finishes it. The select-all listener and the adapter's change callback each update the other's
 * state, so onItemCheckChange detaches the listener while it syncs.
 */
package com.elrelio.logic.module.study.ui

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.util.click
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.study.adapter.ChooseLPSectionAdapter
import com.elrelio.logic.module.study.constracts.ChooseLPSectionPresenter
import com.elrelio.logic.module.study.constracts.ChooseLPSectionView
import com.elrelio.logic.module.study.constracts.LPSectionEntity
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.misalix.router.toMbaUri
import com.misalix.router.toSafeLong

class ChooseLPSectionActivity : BaseMvpActivity<ChooseLPSectionPresenter>(), ChooseLPSectionView {


    private val adapter: ChooseLPSectionAdapter = ChooseLPSectionAdapter().apply {
        // An item click passes its position, together with the select-all box's current state, to
        // the adapter's check.
        setOnItemClickListener { _, _, position ->
            check(position, findViewById<CheckBox>(R.id.cb_index_check).isChecked)
        }
        onCheckChange = { isChange, count, isAllCheck ->
            onItemCheckChange(isChange, count, isAllCheck)
        }
    }

    /**
     * Checks or unchecks every item, and enables confirm exactly when the box is checked, so
     * clearing all disables it.
     */
    private var checkedListener: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            adapter.checkAll(isChecked)
            findViewById<TextView>(R.id.btn_confirm).isEnabled = isChecked
        }

    override fun providePresenter(): ChooseLPSectionPresenter {
        return ChooseLPSectionPresenter(this)
    }

    override fun initView() {
        findViewById<SimpleTitleBar>(R.id.title_bar).leftIconView.click {
            finish()
        }
        findViewById<TextView>(R.id.btn_confirm).click {
            // Nothing is sent while there is no presenter.
            presenter?.computeChooseInfo(adapter.fetchCheckedSection())
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        adapter.emptyView = ComEmptyView.EmptyViewBuilder(this)
            .setIcon(R.drawable.empty_normal).setCenterInParent().build()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        findViewById<CheckBox>(R.id.cb_index_check).setOnCheckedChangeListener(checkedListener)

    }

    override fun loadData() {
        // A router uri takes precedence; without the query parameter the id falls back to 0
        presenter?.fetchSectionList(intent.toMbaUri?.run {
            getQueryParameter("courseId")?.toSafeLong() ?: 0L
        } ?: intent?.getLongExtra("courseId", 0L) ?: 0L)
    }

    override fun provideList(list: List<LPSectionEntity>, scrollIndex: Int) {
        findViewById<TextView>(R.id.tv_choose_section_count).text =
            String.format(getString(R.string.choose_section_count), list.size)
        adapter.setNewData(list)
        // all on an empty list is true, so an empty list shows select-all checked while any keeps
        // confirm disabled.
        findViewById<CheckBox>(R.id.cb_index_check).isChecked = list.all { it.isCheck }
        findViewById<TextView>(R.id.btn_confirm).isEnabled = list.any { it.isCheck }
        scrollToLastStudyIndex(scrollIndex)
    }

    override fun provideCheckInfo(ids: ArrayList<Int>, time: String) {
        val intent = Intent().apply {
            putIntegerArrayListExtra("ids", ids)
            putExtra("time", time)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Setting isChecked with the listener attached would run checkAll and overwrite the individual
     * item choices, so the listener is removed around the update.
     */
    private fun onItemCheckChange(isChange: Boolean, count: Int, isAllCheck: Boolean) {
        if (isChange) {
            findViewById<CheckBox>(R.id.cb_index_check).setOnCheckedChangeListener(null)
            findViewById<CheckBox>(R.id.cb_index_check).isChecked = isAllCheck
            findViewById<CheckBox>(R.id.cb_index_check).setOnCheckedChangeListener(checkedListener)
        }
        findViewById<TextView>(R.id.btn_confirm).isEnabled = count > 0
    }

    private fun scrollToLastStudyIndex(index: Int) {
        val layoutManager = findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager as? LinearLayoutManager
        // Index 0 scrolls flush to the top; any later index keeps a 100 px offset from the top.
        layoutManager?.scrollToPositionWithOffset(index, if (index > 0) 100 else 0)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_choose_lp_section
    }

    override fun useEventBus(): Boolean {
        return false
    }
}
