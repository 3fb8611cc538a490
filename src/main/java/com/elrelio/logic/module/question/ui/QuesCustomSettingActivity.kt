/*
 * Hosts the screen where the user customizes practice questions for one subject: a custom question
 * count, the question banks used as source, optional exclusive packages and a two-level
 * knowledge-point list, all shown in one flexbox RecyclerView through a ConcatAdapter. The
 * presenter owns the loading and the shared selectIds set, and pushes results back through the
 * provide* callbacks. Every user edit updates selectIds or the presenter, keeps package and
 * knowledge selection in step, refreshes the restore-default button and sets needBuriedPoint.
 * initView must run before loadData, because the callbacks write into adapters that initRV
 * creates.
 */
package com.elrelio.logic.module.question.ui

import android.graphics.drawable.GradientDrawable
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.elneren.common.ext.dp2px
import com.elneren.common.util.click
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.QuesBankWrapperAdapter
import com.elrelio.logic.module.question.adapter.QuesSpecialFootAdapter
import com.elrelio.logic.module.question.adapter.QuesSpecialHeadAdapter
import com.elrelio.logic.module.question.adapter.QuesSpecialKnowledgeAdapter
import com.elrelio.logic.module.question.constracts.QuesSettingPresenter
import com.elrelio.logic.module.question.constracts.QuesSettingView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.KnowledgeDialog
import com.elrelio.logic.sys.widget.StateLayout
import com.elrelio.service_lib.api.bean.QuesBankLable
import com.elrelio.service_lib.api.bean.QuesBankWrapper
import com.elrelio.service_lib.api.bean.SpecialKnowHeadAndFoot
import com.elrelio.service_lib.api.bean.SpecialKnowledge
import com.elrelio.service_lib.api.bean.SpecialKnowledgeChild
import com.elrelio.service_lib.api.bean.SpecialPakeage

class QuesCustomSettingActivity : BaseMvpActivity<QuesSettingPresenter>(), QuesSettingView {

    companion object {
        const val PARAM_SUBJECT = "subject" //考试科目
    }


    var specialHeadAdapter: QuesSpecialHeadAdapter? = null
    var knowledAdapter: QuesSpecialKnowledgeAdapter? = null
    var specialFoootAdapter: QuesSpecialFootAdapter? = null  //设置自定义题目数量
    var quesBankWrapperAdapter: QuesBankWrapperAdapter? = null  //设置试题来源
    var concatAdapter: ConcatAdapter? = null
    /**
     * Set to true by every user edit on this screen; nothing shown here reads it or resets it.
     */
    var needBuriedPoint = false

    override fun providePresenter() = QuesSettingPresenter(this)

    override fun initView() {
        findViewById<SimpleTitleBar>(R.id.title_bar).rightIconView.click {
            presenter?.showQuesExplain()
        }

        // Saving is asynchronous, and the activity closes only from the presenter's completion
        // callback.
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            presenter?.saveSetting() {
                finish()
            }
        }

        findViewById<CheckedTextView>(R.id.btn_resume_save).setOnClickListener {
            // Restoring defaults does nothing when the settings already match the defaults.
            if (presenter?.checkDefaultStatus() == true) {
                return@setOnClickListener
            }
            presenter?.resumeSetting() {
                //题库来源
                quesBankWrapperAdapter?.apply {
                    // The bank list is reset first so that fetchStoreIds gets the default bank ids
                    // before the bank reload. The custom count is reset only after that reload
                    // completes.
                    resumeDefault()
                    presenter?.fetchStoreIds(selectIds())
                    // Uses the same argument shape as a click on the bank with id 0 in the bank
                    // listener below, where the third flag is true.
                    presenter?.loadQuesBankByIds(0, true, true) {
                        specialFoootAdapter?.resumeDefault()
                        changeDefaultBtn()
                        needBuriedPoint = true
                    }
                }
            }
        }
        initRV()
    }

    override fun provideTitle(name: String) {
        findViewById<SimpleTitleBar>(R.id.title_bar).titleTextView.text = name
    }

    override fun provideGuide(guide: String) {
        KnowledgeDialog(this)
            .setKnowledgeTitle(R.string.ques_setting_dialog_title)
            .setKnowledgeMarkdown(guide)
            .setOptBtnText(getString(R.string.mine_ques_print_max_count_tip_know))
            .show()
    }

    override fun loadData() {
        findViewById<StateLayout>(R.id.stateLayout)?.showLoading()
        // The subject comes from the intent extra and is handed to the presenter before the
        // configuration and initial-load calls.
        presenter?.subject = intent.getParcelableExtra(PARAM_SUBJECT)
        presenter?.configViewData()
        presenter?.loadInitSettingData()
    }

    private fun initRV() {
        quesBankWrapperAdapter = QuesBankWrapperAdapter(null)
        specialHeadAdapter = QuesSpecialHeadAdapter(mutableListOf())
        knowledAdapter = QuesSpecialKnowledgeAdapter(mutableListOf())
        specialFoootAdapter = QuesSpecialFootAdapter(mutableListOf())
        // The argument order sets the display order: custom count, question banks, packages, then
        // knowledge points.
        concatAdapter = ConcatAdapter(specialFoootAdapter, quesBankWrapperAdapter, specialHeadAdapter, knowledAdapter)
        findViewById<RecyclerView>(R.id.rv_ques_label).layoutManager = FlexboxLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_ques_label).adapter = concatAdapter

        findViewById<RecyclerView>(R.id.rv_ques_label).addItemDecoration(
            FlexboxItemDecoration(this).apply {
                val drawable = GradientDrawable()
                // Size of the drawable FlexboxItemDecoration draws between items: width is minus
                // 20 dp converted to pixels, height is zero.
                drawable.setSize(-dp2px(20).toInt(), dp2px(0).toInt())
                setDrawable(drawable)
            }
        )



        //点击知识点列表
        //点击一整块的选中或取消 101  点击某一个知识点   102
        knowledAdapter?.setOnItemChildClickListener { adapter, view, i ->
            val any = adapter.getItem(i) as MultiItemEntity
            // Each branch changes the item flags first, then mirrors the change into
            // presenter.selectIds, then recomputes package selection from that set.
            when (any.itemType) {
                QuesSpecialKnowledgeAdapter.KL_PARENT -> {
                    if (view.id == R.id.ct_btn) {
                        (any as SpecialKnowledge).apply {
                            // Flipping a group also flips its children through changeSelect. Every
                            // child id is then added to or removed from selectIds. For example, a
                            // group with children 3 and 5 that becomes selected adds both ids.
                            selected = !selected
                            this.changeSelect()//把子知识点一起改变状态
                            adapter.notifyDataSetChanged()

                            subList.forEach {

                                presenter?.selectIds?.apply {
                                    if (selected) {
                                        add(it.id)
                                    } else {
                                        remove(it.id)
                                    }
                                }
                            }
                        }
                        changePackageSelect()
                    }
                    if (view.id == R.id.know_list_title) {
                        // Tapping the list title clears every group and empties selectIds,
                        // whatever was selected before.
                        adapter.data.forEach {
                            if (it is SpecialKnowledge) {
                                it.apply {
                                    selected = false
                                    changeSelect()
                                }
                            }
                        }
                        presenter?.selectIds?.clear()
                        adapter.notifyDataSetChanged()
                        changePackageSelect()

                    }
                }
                QuesSpecialKnowledgeAdapter.KL_CHILD -> {
                    if (view.id == R.id.know_list_cls) {
                        (any as SpecialKnowledgeChild).apply {
                            // Only this child's id is added to or removed from selectIds; checkAll
                            // is called on the child after its flag flips.
                            this.selected = !selected
                            this.checkAll()
                            adapter.notifyDataSetChanged()
                            presenter?.selectIds?.apply {
                                if (selected) {
                                    add(id)
                                } else {
                                    remove(id)
                                }
                            }
                        }
                        changePackageSelect()
                    }
                }
            }
            //知识点变化后，更新恢复默认按钮状态
            changeDefaultBtn()
            needBuriedPoint = true
        }

        //点击某一个专属课程，知识点跟着改变
        //知识点改了，专属课程状态跟着改变
        specialHeadAdapter?.setPackageClickListener { isSelected, i, adapter, list ->
            val child = (adapter.data[i] as SpecialPakeage).childs
            knowledAdapter?.data?.forEach {
                if (it is SpecialKnowledgeChild) {
                    // Only knowledge children whose id is in the package are touched. Selecting
                    // adds each of them; deselecting removes each one except ids that appear in
                    // list, which stay selected.
                    if (child.contains(it.id)) {
                        presenter?.selectIds?.apply {
                            if (isSelected) {
                                it.apply {
                                    selected = isSelected
                                    checkAll()
                                    add(it.id)
                                }
                            } else {
                                if (!list.contains(it.id)) {
                                    it.apply {
                                        selected = isSelected
                                        checkAll()
                                        remove(it.id)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A full refresh is used because many rows across different groups can change at once.
            knowledAdapter?.notifyDataSetChanged()
            changeDefaultBtn()
            needBuriedPoint = true
        }

        //自定义题目
        specialFoootAdapter?.let { footAdapter ->
            footAdapter.setSeekChangeListener {
                // The presenter stores the slider value and the footer adapter shows it.
                presenter?.customNum = it
                footAdapter.setNum(it)
                changeDefaultBtn()
                needBuriedPoint = true
            }
        }
        //试题来源
        quesBankWrapperAdapter?.let { bankAdapter ->
            bankAdapter.onClickQuesBank = {

                // The bank adapter's current selection is sent to the presenter before the reload.
                presenter?.fetchStoreIds(bankAdapter.selectIds())
                // The third argument is true when the clicked bank has id 0 or when exactly one
                // bank is still selected.
                presenter?.loadQuesBankByIds(it.id, it.selected, it.id == 0 || bankAdapter.selectIds().size == 1) {
                    changeDefaultBtn()
                    needBuriedPoint = true
                }
            }
        }
    }

    fun changeDefaultBtn() {
        // The button is checked, meaning a restore is possible, only when checkDefaultStatus
        // returns false. With no presenter the comparison is false, so the button stays unchecked.
        findViewById<CheckedTextView>(R.id.btn_resume_save).isChecked = presenter?.checkDefaultStatus() == false
    }

    /**
     * 知识点改变后，更新课程状态的
     */
    private fun changePackageSelect() {
        // Only the first header row's package list is used. Nothing is done when the header
        // adapter or that list is empty.
        if (specialHeadAdapter?.data?.isEmpty() == true || specialHeadAdapter?.data?.get(0)?.specialPakeage?.isEmpty() == true) {
            return
        }
        //遍历每个课程，拿到课程下所有知识id，判断每个课程下知识id，是否在列表中
        specialHeadAdapter?.data?.get(0)?.specialPakeage?.forEach {
            var isAllExit = true
            it.childs.forEach {
                if (!presenter?.selectIds?.contains(it.toInt())!!) isAllExit = false
            }
            // A package counts as selected only when it has children and every child id is in
            // selectIds. For example, childs 3 and 5 with selectIds {3, 5, 7} is selected, but
            // with {3} it is not.
            it.selected = it.childs.isNotEmpty() && isAllExit
        }
        specialHeadAdapter?.pakeageAdapter?.notifyDataSetChanged()

    }

    override fun provideFootData(data: List<SpecialKnowHeadAndFoot>) {
        specialFoootAdapter?.setNewData(data)
    }

    override fun provideQuesBank(data: List<QuesBankLable>) {
        quesBankWrapperAdapter?.setNewData(arrayListOf(QuesBankWrapper(data)))
    }

    override fun providePakeageData(data: List<SpecialKnowHeadAndFoot>) {
        // When the first row has an empty package list, the header data is cleared so no package
        // section is shown.
        if (data[0].specialPakeage?.isEmpty() == true) {
            specialHeadAdapter?.setNewData(null)
        } else {
            specialHeadAdapter?.setNewData(data)
        }
    }

    override fun provideLabelData(data: List<MultiItemEntity>) {
        // Only the knowledge-label data replaces the loading state with content. It also refreshes
        // the restore button, since the initial selection has just arrived.
        findViewById<StateLayout>(R.id.stateLayout)?.showContent()
        knowledAdapter?.setNewData(data)
        changeDefaultBtn()
    }

    /**
     * Loading errors for the knowledge list are ignored, so the loading state stays visible.
     */
    override fun provideSpecialKnowError() {}


    override fun provideViewRes(): Int = R.layout.activity_ques_custom_setting

    override fun useEventBus(): Boolean = true
}
