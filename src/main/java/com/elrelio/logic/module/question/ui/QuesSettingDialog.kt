/*
 * Builds the bottom dialogs and the drop-down popup used to set up a question-practice session.
 * quesSettingDialog joins the caller's option adapters into one ConcatAdapter on a 3-column grid,
 * with title rows between them. Its click listeners change the adapters' choiceFlag data in place,
 * so the caller reads the choices back from the same adapter instances. updateSpanSizeLookup lets
 * option rows sit three to a row while every other row spans the full width, and it is reapplied
 * whenever the tips row is added or removed. The count popup writes its pick into a
 * QuesCountAdapter that Save reads, and quesSettingCustomDialog edits a tree of KnowSpecialTree
 * items.
 */
package com.elrelio.logic.module.question.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lihang.ShadowLayout
import com.elneren.common.ext.drawable
import com.elneren.common.ext.dp
import com.elneren.common.ext.setHeight
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.CustomQuesSettingAdapter
import com.elrelio.logic.module.question.adapter.QuesCountAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingDifficultyAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingExamWayAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingFooterAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingHeaderAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingKnowSpecialFlagAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingPaperStoreAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingTipsAdapter
import com.elrelio.logic.sys.ext.BottomSpaceItemDecoration
import com.elrelio.logic.sys.ext.getAdapterByItemPosition
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.QuesCount

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.ext.AnimatorStyle
import per.goweii.anylayer.ext.SimpleAnimatorCreator
import per.goweii.anylayer.ktx.doBindData
import per.goweii.anylayer.ktx.doOnClick
import per.goweii.anylayer.ktx.doOnClickToDismiss
import per.goweii.anylayer.ktx.setCancelableOnTouchOutside
import per.goweii.anylayer.ktx.setContentView
import per.goweii.anylayer.ktx.setGravity
import per.goweii.anylayer.ktx.setSwipeDismiss

/**
 * Choices offered in the count popup. An examCnt outside this list leaves every entry unchecked,
 * e.g. 12 gives six unchecked items.
 */
private val COUNT_LIST = listOf(5, 10, 15, 20, 25, 30)

/**
 * 刷题设置弹窗
 * @param examCnt 当前使用的做题数量
 * @param clearKnowSpecialData 切换题库时清空知识点筛选数据
 * @param showCustomSetting 显示更多定制设置页面
 * @param save  点击保存按钮的回调,参数为选中的做题数量
 */
fun Context.quesSettingDialog(
    subjectName: String?,
    examWayAdapter: QuesSettingExamWayAdapter,
    difficultyAdapter: QuesSettingDifficultyAdapter,
    paperAdapter: QuesSettingPaperStoreAdapter,
    knowSpecialFlagAdapter: QuesSettingKnowSpecialFlagAdapter,
    examCnt: Int,
    clearKnowSpecialData: () -> Unit,
    changePaper: () -> Unit,
    showCustomSetting: () -> Unit,
    save: (cnt: Int) -> Unit
): DialogLayer {
    // The count list and its adapter live as long as the dialog, so a pick made in the popup is
    // still checked when the popup reopens and is what Save reads.
    val list = COUNT_LIST.map { count ->
        QuesCount(count = count, check = count == examCnt)
    }
    val countAdapter = QuesCountAdapter(list.toMutableList())
    return AnyLayer.dialog(this)
        .setContentView(R.layout.dialog_ques_setting)
        .setGravity(Gravity.BOTTOM)
        .backgroundDimDefault()
        .setCancelableOnTouchOutside(false)
        .contentAnimator(SimpleAnimatorCreator(AnimatorStyle.BOTTOM))
        .doOnClickToDismiss(com.misalix.router.R.id.iv_close)
        .doOnClickToDismiss(com.elrelio.common.ui.R.id.btn_cancel)
        .doOnClickToDismiss(R.id.btn_save) {
            // Takes the first checked count. If none is checked, as when examCnt is not in
            // COUNT_LIST, the original examCnt is passed on unchanged.
            val count = countAdapter.data.firstOrNull { it.check }
            save.invoke(count?.count ?: examCnt)
        }
        .doBindData<DialogLayer> {
            //判断导航栏是否打开,如果打开,要设置一下弹窗的Padding,否则弹窗会被导航栏遮挡,看不到
            if (BarUtils.isNavBarVisible(activity)) {
                contentView?.setPaddingBottom(BarUtils.getNavBarHeight())
            }
            // The first header carries the current count, which the count popup later replaces
            // through setNewData. The other headers pass 0.
            val header = QuesSettingHeaderAdapter(
                Pair("做题模式", examCnt)
            )
            val tips = QuesSettingTipsAdapter()
            // The order of the adapters here sets the order of the sections on screen. The tips
            // row is inserted at index 2 only on demand.
            val adapterList = ConcatAdapter(
                header,
                examWayAdapter,
                QuesSettingHeaderAdapter(
                    Pair("试题难度", 0)
                ),
                difficultyAdapter,
                QuesSettingHeaderAdapter(
                    Pair("题库", 0)
                ),
                paperAdapter,
                QuesSettingHeaderAdapter(
                    Pair("知识点筛选", 0)
                ),
                knowSpecialFlagAdapter,
                QuesSettingFooterAdapter()
            )
            header.setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.iv_title_tips -> {
                        // Index 2 is the slot right after the exam-way adapter. Checking its type
                        // means a second tap does not insert the tips row again while it is
                        // already shown.
                        if (adapterList.adapters?.get(2) !is QuesSettingTipsAdapter) {
                            adapterList.addAdapter(2, tips)
                            adapterList.notifyDataSetChanged()
                            // The span lookup is installed again after the adapter list changes,
                            // so spans follow the new set of adapters.
                            contentView?.findViewById<RecyclerView>(R.id.rv_ques_setting)
                                ?.updateSpanSizeLookup(adapterList)
                        }
                    }

                    R.id.btn_setting_count -> {
                        // Opens the count popup under the button. The arrow icon turns up on show
                        // and down on dismiss, and a pick rewrites the header so it shows the new
                        // count.
                        showQuesSettingCountPopup(
                            view, countAdapter, {
                                val image =
                                    view.findViewById<ImageView>(R.id.iv_setting_count)
                                image.setImageResource(R.drawable.ic_ques_setting_count_up)
                            }, {
                                val image =
                                    view.findViewById<ImageView>(R.id.iv_setting_count)
                                image.setImageResource(R.drawable.ic_ques_setting_count_down)
                            }, {
                                header.setNewData(
                                    listOf(Pair("做题模式", it))
                                )
                            }
                        )
                    }
                }
            }
            examWayAdapter.setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.ct_ques_name -> {
                        // Tapping the mode that is already chosen does nothing. Otherwise every
                        // flag is flipped, which with two modes and one chosen moves the choice,
                        // e.g. [true,false] becomes [false,true].
                        if (examWayAdapter.getItem(position)?.choiceFlag == true) {
                            return@setOnItemChildClickListener
                        }
                        examWayAdapter.data.forEach {
                            it.choiceFlag = !it.choiceFlag
                        }
                        examWayAdapter.notifyDataSetChanged()
                    }
                }
            }

            difficultyAdapter.setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.ct_ques_name -> {
                        //ratioNum为0的难度不可选择
                        if (difficultyAdapter.getItem(position)?.ratioNum == 0) {
                            return@setOnItemChildClickListener
                        }
                        //解决要保住至少一个是true的判断
                        if (difficultyAdapter.getItem(position)?.choiceFlag == true) {
                            // Blocks unchecking the last checked difficulty, e.g. tapping the only
                            // checked item in [false,true,false] returns early.
                            val checkedItem = difficultyAdapter.data.count { it.choiceFlag } == 1
                            if (checkedItem) {
                                return@setOnItemChildClickListener
                            }
                        }
                        // Item 0 is exclusive: choosing it clears all the others. Any other tap
                        // clears item 0 and toggles the tapped item, so [true,false,false] tapped
                        // at 2 becomes [false,false,true], and a tap at 1 after that gives
                        // [false,true,true].
                        if (position == 0) {
                            difficultyAdapter.data.forEachIndexed { index, testingQuestionDifficulty ->
                                testingQuestionDifficulty.choiceFlag = index == 0
                            }
                        } else {
                            difficultyAdapter.getItem(0)?.choiceFlag = false
                            difficultyAdapter.getItem(position)?.choiceFlag =
                                difficultyAdapter.getItem(position)?.choiceFlag?.not() ?: false
                        }
                        // All rows are refreshed because both item 0 and the tapped row can
                        // change.
                        difficultyAdapter.notifyItemRangeChanged(
                            0, difficultyAdapter.itemCount
                        )
                    }
                }
            }

            // Same selection rules as difficulty: item 0 is exclusive and the last checked item
            // cannot be unchecked. A store that needs paying is refused with a toast before any
            // flag changes.
            paperAdapter.setOnItemChildClickListener { adapter, view, position ->
                //解决要保住至少一个是true的判断
                if (paperAdapter.getItem(position)?.choiceFlag == true) {
                    val checkedItem = paperAdapter.data.count { it.choiceFlag } == 1
                    if (checkedItem) {
                        return@setOnItemChildClickListener
                    }
                }

                //判断是否需要购买
                if (paperAdapter.getItem(position)?.storeNeedPay == true) {
                    toast("该题库购买后可解锁")
                    return@setOnItemChildClickListener
                }

                if (position == 0) {
                    paperAdapter.data.forEachIndexed { index, testingQuestionSetting ->
                        testingQuestionSetting.choiceFlag = index == 0
                    }
                } else {
                    paperAdapter.getItem(0)?.choiceFlag = false
                    paperAdapter.getItem(position)?.choiceFlag =
                        paperAdapter.getItem(position)?.choiceFlag?.not() ?: false
                }
                paperAdapter.notifyItemRangeChanged(
                    0,
                    paperAdapter.itemCount
                )
                // Any store change resets the knowledge filter to item 0 only and clears the saved
                // filter data.
                knowSpecialFlagAdapter.data.forEachIndexed { index, s ->
                    s.choiceFlag = index == 0
                }
                //清空掉做题的试题筛选记录
                clearKnowSpecialData.invoke()
                knowSpecialFlagAdapter.notifyItemRangeChanged(
                    0, knowSpecialFlagAdapter.itemCount
                )
                // changePaper runs after the store flags and the filter reset are both done, so
                // the caller sees the final state.
                changePaper.invoke()
            }

            // Items with knowSpecialFlag 2 act as a button that opens the custom settings. They
            // never change the selection.
            knowSpecialFlagAdapter.setOnItemChildClickListener { adapter, view, position ->
                if (knowSpecialFlagAdapter.getItem(position)?.knowSpecialFlag == 2) {
                    //打开更多定制设置
                    showCustomSetting.invoke()
                    return@setOnItemChildClickListener
                }
                //解决要保住至少一个是true的判断
                if (knowSpecialFlagAdapter.getItem(position)?.choiceFlag == true) {
                    val checkedItem =
                        knowSpecialFlagAdapter.data.count { it.choiceFlag } == 1
                    if (checkedItem) {
                        return@setOnItemChildClickListener
                    }
                }
                // Single choice: the tapped item toggles and every other item is cleared. For
                // example, [true,false,false] tapped at 1 becomes [false,true,false].
                knowSpecialFlagAdapter.data.forEachIndexed { index, testingQuestionCustomSetting ->
                    if (position == index) {
                        testingQuestionCustomSetting.choiceFlag =
                            !testingQuestionCustomSetting.choiceFlag
                    } else {
                        testingQuestionCustomSetting.choiceFlag = false
                    }
                }
                knowSpecialFlagAdapter.notifyItemRangeChanged(
                    0, knowSpecialFlagAdapter.itemCount
                )
                // A filter change reaches the caller through the same changePaper callback as a
                // store change.
                changePaper.invoke()
            }
            tips.setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.iv_close_tips -> {
                        // Once the tips adapter is removed, the index-2 check in the header
                        // listener fails again, so iv_title_tips can show the tips row later.
                        adapterList.removeAdapter(tips)
                        adapterList.notifyDataSetChanged()
                        contentView?.findViewById<RecyclerView>(R.id.rv_ques_setting)
                            ?.updateSpanSizeLookup(adapterList)
                    }
                }
            }
            contentView?.findViewById<TextView>(R.id.tv_dialog_title)?.text =
                "刷题设置($subjectName)"
            contentView?.findViewById<RecyclerView>(R.id.rv_ques_setting)?.let {
                // Three spans per row: each option adapter item takes one span, while headers,
                // tips and footer take all three.
                it.layoutManager = GridLayoutManager(it.context, 3)
                // Item animations are off, so a full-range notify does not animate every row.
                it.itemAnimator = null
                it.adapter = adapterList
                it.updateSpanSizeLookup(adapterList)
                // The content height is fixed at 75% of the screen, e.g. a 2400 px screen gives
                // 1800 px.
                contentView?.setHeight((ScreenUtils.getScreenHeight() * 0.75).toInt())
            }
        }
}

/**
 * Installs a span lookup that asks the ConcatAdapter which child adapter owns each flat position.
 * The four option adapters get 1 of the 3 spans and everything else gets all 3. Nothing is
 * installed when the layout manager is not a GridLayoutManager.
 */
fun RecyclerView.updateSpanSizeLookup(concatAdapter: ConcatAdapter) {
    (layoutManager as? GridLayoutManager)?.spanSizeLookup =
        object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adapter = concatAdapter.getAdapterByItemPosition(position)
                return if (adapter is QuesSettingPaperStoreAdapter
                    || adapter is QuesSettingKnowSpecialFlagAdapter
                    || adapter is QuesSettingExamWayAdapter
                    || adapter is QuesSettingDifficultyAdapter
                ) {
                    1
                } else {
                    3
                }
            }
        }
}

/**
 * Bottom dialog for choosing knowledge points from the custom adapter's tree. Save runs clickSave
 * and dismisses, the change link dismisses with no callback, and the clear link empties every
 * choice in place without closing.
 */
fun Context.quesSettingCustomDialog(customAdapter: CustomQuesSettingAdapter,clickSave:()->Unit): DialogLayer {
    return AnyLayer.dialog(this)
        .setContentView(R.layout.dialog_custom_ques_setting)
        .setGravity(Gravity.BOTTOM)
        .setSwipeDismiss(8)
        .backgroundDimDefault()
        .contentAnimator(SimpleAnimatorCreator(AnimatorStyle.BOTTOM))
        .doOnClickToDismiss(com.misalix.router.R.id.iv_close)
        .doOnClickToDismiss(R.id.tv_more_matching_change)
        .doOnClickToDismiss(R.id.btn_save) {
            clickSave.invoke()
        }
        .doOnClick(R.id.tv_more_matching_clear) {
            /**
             * 递归清空选择状态
             */
            fun clearChoice(list: List<KnowSpecialTree>?) {
                // A null or empty sublist ends the recursion, so the descent stops at leaf items.
                if (list.isNullOrEmpty()) {
                    return
                }
                list?.forEach {
                    // choiceFlag is an Int here, and 0 marks an item as not chosen at every depth.
                    it.choiceFlag = 0
                    clearChoice(it.subList)
                }
            }
            //清空选择数据
            val customData = customAdapter.data
            clearChoice(customData)
            customAdapter.notifyDataSetChanged()
            //清除了所有选项,按钮设置为不可点击
            contentView?.findViewById<TextView>(R.id.btn_save)?.isEnabled = false
        }
        .doBindData<DialogLayer> {
            //判断导航栏是否打开,如果打开,要设置一下弹窗的Padding,否则弹窗会被导航栏遮挡,看不到
            if (BarUtils.isNavBarVisible(activity)) {
                contentView?.setPaddingBottom(BarUtils.getNavBarHeight())
            }

            // Save starts enabled only if some top-level item has a nonzero choiceFlag. Nested
            // items are not checked here or in the click handler below.
            contentView?.findViewById<TextView>(R.id.btn_save)?.isEnabled =
                customAdapter.data.all { it.choiceFlag == 0 }.not()
            contentView?.findViewById<RecyclerView>(R.id.rv_ques_setting_more)?.let {
                it.layoutManager = LinearLayoutManager(it.context)
                it.addItemDecoration(BottomSpaceItemDecoration(20.dp))
                //adapter点击事件,如果所有选择的Flag为0了,按钮设置为不可点击.只要有一个选择了,按钮就设置为可点击
                customAdapter.doOnItemClick {
                    contentView?.findViewById<TextView>(R.id.btn_save)?.isEnabled =
                        customAdapter.data.all { it.choiceFlag == 0 }.not()
                }
                it.adapter = customAdapter
            }
        }
}

/**
 * Shows countAdapter in a focusable drop-down under targetView, inside a rounded frame with a
 * shadow. Tapping an entry checks only that entry, reports its count and dismisses the popup,
 * which in turn fires onDismiss.
 */
fun Context.showQuesSettingCountPopup(
    targetView: View, countAdapter: QuesCountAdapter,
    onShow: () -> Unit, onDismiss: () -> Unit, onClickItem: (count: Int) -> Unit
) {
    val inflate = RecyclerView(this)
    val shadowLayout = ShadowLayout(this).apply {
        setCornerRadius(10.dp)
        setShadowColor(Color.parseColor("#24000000"))
        setShadowLimit(10.dp)
        setShadowHidden(false)
        addView(inflate)
    }

    val window = PopupWindow(
        shadowLayout,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT, true
    )

    //adapter设置
    inflate.layoutManager = LinearLayoutManager(this)
    // The listener is set on the shared adapter each time the popup opens, so it always dismisses
    // the window made by this call.
    countAdapter.setOnItemClickListener { adapter, view, position ->
        countAdapter.data.forEach {
            // Exactly the tapped entry ends up checked, found by comparing each entry with the
            // item at position.
            it.check = it == countAdapter.getItem(position)
        }
        countAdapter.getItem(position)?.let {
            onClickItem.invoke(it.count)
        }
        window.dismiss()
    }
    inflate.adapter = countAdapter

    //设置popupWindow的显示与背景等设置
    window.setBackgroundDrawable(
        this@showQuesSettingCountPopup.drawable(R.color.colorTranslucent)
    )
    window.showAsDropDown(
        targetView, 0, 0, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    )
    // The dismiss listener runs both for item taps and for other dismissals, so the arrow icon is
    // always restored.
    window.setOnDismissListener {
        onDismiss.invoke()
    }
    // onShow runs last, after the window is already on screen.
    onShow.invoke()
}
