/*
 * Shows a paged list of question-history records, with an edit mode for multi-select deletion, an
 * AI-only switch and a source filter popup. initView stores the subject id on the presenter and
 * wires every control, and loadData then asks for the first page. The presenter answers through
 * provideQuesHistory, quesHistorySourceList and delSuccess. Edit state lives in
 * presenter.editMode, and switchEditMode copies it into the adapter. Each list item holds its own
 * checked flag, and the cb_all icon's selected state decides whether newly loaded items start out
 * checked.
 */
package com.elrelio.logic.module.question.ui

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.common.ui.titlebar.TitleLeftTextClickListener
import com.elrelio.common.ui.titlebar.TitleRightClickListener
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.QuesHistoryAdapter
import com.elrelio.logic.module.question.adapter.QuesHistorySourceAdapter
import com.elrelio.logic.module.question.constracts.QuesHistoryPresenter
import com.elrelio.logic.module.question.constracts.QuesHistoryView
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.QuesHistoryResp
import com.elrelio.service_lib.api.bean.QuesHistorySourceBean
import com.misalix.router.toMbaUri
import kotlin.LazyThreadSafetyMode
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.ktx.doBindData
import per.goweii.anylayer.ktx.doOnClick
import per.goweii.anylayer.ktx.doOnClickToDismiss
import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.doOnShow

class QuesHistoryActivity : BaseMvpActivity<QuesHistoryPresenter>(), QuesHistoryView {
    override fun provideViewRes(): Int = R.layout.activity_ques_history

    override fun providePresenter(): QuesHistoryPresenter {
        return QuesHistoryPresenter(this)
    }

    companion object {
        /**
         * The same key names the intent extra and the router uri query parameter.
         */
        const val PARAM_SUBJECT_ID = "subject_id"
    }

    override fun useEventBus() = false

    /**
     * The lazy delegate has no synchronization, so its first access must stay on one thread; every
     * access shown here is in a lifecycle method or a UI callback.
     */
    private val quesHistoryAdapter: QuesHistoryAdapter by lazy(LazyThreadSafetyMode.NONE) {
        QuesHistoryAdapter()
    }

    override fun initView() {
        presenter?.apply {
            // a router uri takes precedence over the intent extras
            val uri = intent.toMbaUri
            // If the id is missing from whichever source is used, the presenter gets an empty
            // string instead of null.
            subjectId = if (uri == null) {
                intent?.getStringExtra(PARAM_SUBJECT_ID) ?: ""
            } else {
                uri.getQueryParameter(PARAM_SUBJECT_ID) ?: ""
            }
        }

        // The switch is hidden for subject ids "1" and "2", or whenever ProjectController.isGK()
        // is true, and shown otherwise.
        findViewById<SwitchCompat>(R.id.switch_ai).visibility =
            if (presenter?.subjectId == "1"
                || presenter?.subjectId == "2"
                || ProjectController.isGK()
            ) {
                View.GONE
            } else {
                View.VISIBLE
            }


        //返回
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleBackListener(object :
            TitleBackListener {
            override fun onBack() {
                finish()
            }
        })

        //编辑
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleRightClickListener(object :
            TitleRightClickListener {
            override fun onRightTitleClick() {
                // An empty list can never enter edit mode.
                if (quesHistoryAdapter.data.size > 0) {
                    switchEditMode()
                }
            }
        })

        findViewById<CommonTitleBar>(R.id.title_bar).setTitleLeftTextClickListener(object :
            TitleLeftTextClickListener {
            override fun onLeftTextClick() {
                postEvent(BusEvent(BusEvent.EVENT_SWITCH_QUES_HISTORY_ALL_CHECK_STATE, null))
            }
        })

        //全选
        findViewById<LinearLayout>(R.id.ll_cb_all).click {
            // Tapping flips the icon and then copies its new state onto every loaded item, so with
            // 3 of 5 checked and the icon unselected, one tap checks all 5.
            findViewById<ImageView>(R.id.cb_all).isSelected =
                !findViewById<ImageView>(R.id.cb_all).isSelected

            quesHistoryAdapter.data.forEach {
                it.checked = findViewById<ImageView>(R.id.cb_all).isSelected
            }
            // A full refresh is used because any row's check mark may have changed.
            quesHistoryAdapter.notifyDataSetChanged()

            checkDelButtonEnable()
        }

        //只显示ai
        findViewById<SwitchCompat>(R.id.switch_ai).setOnCheckedChangeListener { _, isChecked ->
            presenter?.quesHistory(0, isChecked)
        }

        findViewById<TextView>(R.id.tv_del).click {
            // On confirm, the ids of the checked items are gathered at that moment; for items 4, 7
            // and 9 with only 7 checked, the presenter gets [7].
            MessageDialog(this)
                .apply {
                    setMsg(resources.getString(R.string.com_delete_alert))
                        .onConform {
                            dismiss()
                            presenter?.apply {
                                delHistory(quesHistoryAdapter.data.filter { it.checked }
                                    .map { it.id }.toIntArray())
                            }
                        }
                        .onCancel {
                            dismiss()
                        }
                }
                .show()
        }

        findViewById<LinearLayout>(R.id.ll_ques_filter).apply {
            // This is only the starting background; the popup's confirm handler replaces it
            // depending on whether any source is selected.
            val shape = ShapeBuilder()
                .solid("#EDF0F3")
                .corner(6f).build()
            background = shape
        }

        // The popup is not shown here; it is built in quesHistorySourceList each time the
        // presenter returns the source list.
        findViewById<LinearLayout>(R.id.ll_ques_filter).click {
            presenter?.quesHistorySourceDict()
        }

        findViewById<RecyclerView>(R.id.rv_ques_history).apply {
            layoutManager = LinearLayoutManager(this@QuesHistoryActivity)
            // The next page's offset is the number of rows already loaded, so with 20 rows the
            // request uses offset 20.
            quesHistoryAdapter.setOnLoadMoreListener({
                presenter?.quesHistory(quesHistoryAdapter.data.size)
            }, findViewById<RecyclerView>(R.id.rv_ques_history))
            quesHistoryAdapter.setEmptyView(
                ComEmptyView.EmptyViewBuilder(this@QuesHistoryActivity)
                    .setCenterInParentOffset()
                    .setMsg(R.string.ques_history_empty_tip)
                    .setIcon(R.drawable.empty_ques_records)
                    .build()
            )
            // The empty placeholder stays off until provideQuesHistory turns it on, so it cannot
            // appear before the first response.
            quesHistoryAdapter.isUseEmpty(false)
            quesHistoryAdapter.setOnItemClickListener { _, _, position ->
                val item = quesHistoryAdapter.getItem(position) ?: return@setOnItemClickListener
                // In edit mode a tap toggles the row, and the select-all icon is selected only
                // when no unchecked row is left; checking the last unchecked row of 5 selects it.
                if (quesHistoryAdapter.editMode) {
                    item.checked = !item.checked
                    quesHistoryAdapter.notifyItemChanged(position)
                    this@QuesHistoryActivity.findViewById<ImageView>(R.id.cb_all).isSelected =
                        quesHistoryAdapter.data.none { !it.checked }
                    checkDelButtonEnable()
                } else {
                    // Outside edit mode the row opens its routerPath.
                    MbaRouter.routerWithUrl(item.routerPath)
                }
            }
            adapter = quesHistoryAdapter
        }
    }

    override fun loadData() {
        // Offset 0 tells provideQuesHistory to replace the list instead of appending.
        presenter?.quesHistory(0)
    }

    private fun switchEditMode() {
        // If presenter is null the safe-call assignment is skipped, and the adapter below falls
        // back to false.
        presenter?.editMode = presenter?.editMode != true

        if (presenter?.editMode == true) {
            findViewById<CommonTitleBar>(R.id.title_bar).setRightTitle(resources.getString(R.string.com_cancel))
        } else {
            // Leaving edit mode clears every checked flag and the select-all icon, so edit mode
            // always starts with nothing selected.
            findViewById<CommonTitleBar>(R.id.title_bar).setRightTitle(resources.getString(R.string.com_edit))
            quesHistoryAdapter.data.forEach {
                it.checked = false
            }
            findViewById<ImageView>(R.id.cb_all).isSelected = false
            checkDelButtonEnable()
        }

        findViewById<LinearLayout>(R.id.ll_del).visibility =
            if (presenter?.editMode == true) View.VISIBLE else View.GONE
        // The filter bar is shown only when a presenter exists and edit mode is off.
        findViewById<LinearLayout>(R.id.ll_filter).visibility =
            if (presenter != null && presenter?.editMode != true) View.VISIBLE else View.GONE
        quesHistoryAdapter.editMode = presenter?.editMode ?: false
    }

    private fun checkDelButtonEnable() {
        // The button is enabled exactly when at least one loaded row is checked; it is rechecked
        // after every change to the flags.
        findViewById<TextView>(R.id.tv_del).isEnabled =
            quesHistoryAdapter.data.any { it.checked }
    }

    override fun quesHistorySourceList(data: List<QuesHistorySourceBean>) {
        // A new popup anchored to ll_filter is built each time, and the check flags on the source
        // beans carry the selection.
        val adapter = QuesHistorySourceAdapter(data.toMutableList())
        AnyLayer
            .popup(findViewById<LinearLayout>(R.id.ll_filter))
            .backgroundDimDefault()
            .outsideInterceptTouchEvent(false)
            .contentView(R.layout.popup_ques_history)
            .doBindData {
                getView<RecyclerView>(R.id.rv_types)?.apply {
                    // Sources appear in a 4-column grid, and tapping a cell toggles its check
                    // flag.
                    layoutManager = GridLayoutManager(this@QuesHistoryActivity, 4)
                    adapter.setOnItemClickListener { _, _, position ->
                        val item = adapter.getItem(position) ?: return@setOnItemClickListener
                        item.check = !item.check
                        adapter.notifyItemChanged(position)
                    }
                    this.adapter = adapter
                }
            }
            .doOnClick(R.id.tv_reset) {
                // Reset only clears the marks; nothing is reloaded until confirm.
                adapter.data.forEach {
                    it.check = false
                }
                adapter.notifyDataSetChanged()
            }
            .doOnClickToDismiss(R.id.tv_confirm) {
                val selSourceIds = adapter.data.filter {
                    it.check
                }.map {
                    it.sourceId
                }

                val shape = ShapeBuilder()
                val views = findViewById<LinearLayout>(R.id.ll_ques_filter)

                // With no source selected the filter chip is neutral with primary-colored text and
                // icon; with any selection it takes the theme color with white text and icon.
                if (selSourceIds.isEmpty()) {
                    shape.solid("#FFF6F8FA")
                        .corner(6f).build().apply {
                            views.background = this
                        }
                    findViewById<TextView>(R.id.tv_ques_filter).setTextColor(
                        color(R.color.mba_primary_text_color)
                    )
                    findViewById<ImageView>(R.id.iv_ques_filter).imageTintList =
                        ColorStateList.valueOf(
                            color(R.color.mba_primary_text_color)
                        )
                } else {
                    shape.solid(R.color.mba_theme_normal_color)
                        .corner(6f).build().apply {
                            views.background = this
                        }
                    findViewById<TextView>(R.id.tv_ques_filter).setTextColor(
                        color(R.color.white)
                    )
                    findViewById<ImageView>(R.id.iv_ques_filter).imageTintList =
                        ColorStateList.valueOf(
                            color(R.color.colorWhite)
                        )
                }

                // The lists are compared as sets, so [3,1] against a presenter holding [1,3]
                // triggers no reload; an empty selection against a null presenter list still
                // reloads, because an empty set is not equal to null.
                if (selSourceIds.toSet() != presenter?.sourceIds?.toSet()) {
                    presenter?.quesHistory(0, sourceIds = selSourceIds)
                }
            }
            .doOnShow {
                // The arrow points up while the popup is open, and doOnDismiss turns it back.
                findViewById<ImageView>(R.id.iv_ques_filter).rotation = 180f
                //监听child的触摸事件，当发生触摸意味着点击了外部，此时有可能点到了顶部的tab
                //拦截到点击事件，dismiss之后，把事件抛给view处理
                viewHolder.child.setOnTouchListener { _, event ->
                    if (MotionEvent.ACTION_UP == event.action) {
                        // On finger-up the popup closes first, and the raw screen point is then
                        // tested against the back view, the right title and the AI switch.
                        dismiss()
                        val touchX = event.rawX.toInt()
                        val touchY = event.rawY.toInt()
                        listOf<android.view.View?>(
                            findViewById<CommonTitleBar>(R.id.title_bar).backView,
                            findViewById<CommonTitleBar>(R.id.title_bar).rightTitle,
                            findViewById<SwitchCompat>(R.id.switch_ai)
                        ).find {
                            val position = IntArray(2)
                            it?.getLocationOnScreen(position)
                            // The bounds test includes both edges, and the first view that
                            // contains the point receives the click.
                            it != null && position[0] <= touchX && touchX <= position[0] + it.width
                                    && position[1] <= touchY && touchY <= position[1] + it.height
                        }?.apply {
                            // The view with this id is clicked after 350 ms, and the early return
                            // skips the immediate click below; the other views are clicked at
                            // once.
                            if (this.id == R.id.tv_practice_history_clear) {
                                postDelayed({
                                    performClick()
                                }, 350)
                                return@setOnTouchListener true
                            }
                            performClick()
                        }
                        // Every touch on the child is consumed, whether or not a view was hit.
                        true
                    } else {
                        true
                    }
                }
            }
            .doOnDismiss {
                findViewById<ImageView>(R.id.iv_ques_filter).rotation = 0f
            }
            .show()
    }

    private fun ifNeedAddFooterView() {
        // The footer is added at most once, because it is skipped whenever one already exists.
        if (quesHistoryAdapter.footerLayoutCount == 0) {
            quesHistoryAdapter.addFooterView(
                LayoutInflater.from(this)
                    .inflate(R.layout.layout_ques_history_footer, null)
            )
        }
    }

    override fun provideQuesHistory(data: QuesHistoryResp) {
        // Once any response arrives, an empty result shows the placeholder.
        quesHistoryAdapter.isUseEmpty(true)
        data.list.forEach {
            // Rows loaded while select-all is on arrive already checked.
            it.checked = findViewById<ImageView>(R.id.cb_all).isSelected
        }

        // Offset 0 replaces the data and makes sure the footer exists; any other offset appends.
        if (presenter?.offset == 0) {
            quesHistoryAdapter.setNewData(data.list)
            ifNeedAddFooterView()
        } else {
            quesHistoryAdapter.addData(data.list)
        }

        // With a total of 45 and 40 rows loaded, paging continues; once all 45 are loaded, paging
        // ends.
        if (data.total > quesHistoryAdapter.data.size) {
            quesHistoryAdapter.loadMoreComplete()
        } else {
            quesHistoryAdapter.loadMoreEnd(true)
        }
    }

    override fun provideQuesHistoryError() {

    }


    override fun delSuccess(delIds: IntArray) {
        // The placeholder is enabled only if some rows will survive; deleting every loaded row
        // turns it off until the reload below responds.
        quesHistoryAdapter.isUseEmpty(quesHistoryAdapter.data.size != delIds.size)
        // The loop walks backwards so that each removal does not shift the indices still to be
        // visited.
        for (i in quesHistoryAdapter.data.size - 1 downTo 0) {
            if (delIds.contains(quesHistoryAdapter.data[i].id)) {
                quesHistoryAdapter.remove(i)
            }
        }
        // Deletion is reached only from edit mode, so this toggle leaves edit mode and clears the
        // selection.
        switchEditMode()

        if (quesHistoryAdapter.data.size == 0) {
            // If no loaded rows remain, the first page is fetched again to pick up any records
            // that were never loaded.
            presenter?.quesHistory(0)
        }
        checkDelButtonEnable()
    }
}
