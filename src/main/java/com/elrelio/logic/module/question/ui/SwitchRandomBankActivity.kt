/*
 * Lets the user pick which random-practice bank to use for one subject. The subject id arrives as
 * an intent extra and is handed to the presenter in loadData, so it must be set before the list is
 * requested. The presenter reports back through the provide callbacks: a loaded list fills the
 * adapter, and a successful switch updates the rows, posts a bus event and closes the screen.
 */
package com.elrelio.logic.module.question.ui

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.dialog.TipDialog
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.SwitchRandomBankAdapter
import com.elrelio.logic.module.question.constracts.SwitchRandomBankPresenter
import com.elrelio.logic.module.question.constracts.SwitchRandomBankView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.RandomPractice

class SwitchRandomBankActivity : BaseMvpActivity<SwitchRandomBankPresenter>(), SwitchRandomBankView {

    private var adapter: SwitchRandomBankAdapter? = null

    /**
     * Called by the base MVP activity; the presenter keeps this activity as its view for the
     * callbacks below.
     */
    override fun providePresenter(): SwitchRandomBankPresenter {
        return SwitchRandomBankPresenter(this)
    }

    companion object {
        private const val PARAMS_SUBJECT_ID = "subjectId"
        /**
         * Only the subject id is passed; the bank list itself is fetched later by the presenter.
         */
        fun start(context: Context, subjectId: Int) {
            val intent = Intent(context, SwitchRandomBankActivity::class.java)
            intent.putExtra(PARAMS_SUBJECT_ID, subjectId)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        adapter = SwitchRandomBankAdapter()
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // Clicking the bank already in use only shows a toast; any other row opens a confirmation
        // dialog first.
        adapter?.setOnItemClickListener { _, _, position ->
            adapter?.getItem(position)?.let {
                if (it.userPractice) {
                    toastShort(R.string.ques_random_switch_to_curr)
                    return@setOnItemClickListener
                }
                showSwitchDialog(it)
            }
        }
    }

    override fun loadData() {
        // Falls back to -1 when the extra is missing, and that value is still passed on to the
        // title and the list request.
        presenter?.subjectId = intent.getIntExtra(PARAMS_SUBJECT_ID, -1)
        // Uses an empty string when the presenter or its subject id is null.
        findViewById<SimpleTitleBar>(R.id.title_bar).titleTextView.text = getString(R.string.ques_random_switch_title, CommonUtils.parseSubjectId(this, presenter?.subjectId?.toString() ?: ""))
        presenter?.getRandomPracticeList()
    }

    /**
     * Both the message and the switch request use the presenter's subject id and the tapped row's
     * paper.
     */
    private fun showSwitchDialog(item: RandomPractice) {
        with(TipDialog(this)) {
            setMsgText(getString(R.string.ques_random_switch_to, CommonUtils.parseSubjectId(this@SwitchRandomBankActivity, presenter?.subjectId?.toString() ?: ""), item.paperName))
                .onCancel(true)
                .onConform(true) {
                    presenter?.changeRandomPractice(item.paperId)
                    dismiss()
                }.show()
        }
    }

    override fun provideRandomPracticeListError() {
    }

    override fun provideRandomPracticeListSuccess(data: List<RandomPractice>) {
        adapter?.setNewData(data)
    }

    override fun provideChangeRandomPracticeError() {
    }

    /**
     * Marks only the row whose paperId matches as in use, then tells listeners the subject's bank
     * changed before finishing.
     */
    override fun provideChangeRandomPracticeSuccess(paperId: Int) {
        adapter?.data?.forEach {
            it.userPractice = it.paperId == paperId
        }
        adapter?.notifyDataSetChanged()
        postEvent(BusEvent(BusEvent.EVENT_RANDOM_PRACTICE_BANK_CHANGED, presenter?.subjectId))
        finish()
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_switch_random_bank
    }

    override fun useEventBus(): Boolean {
        return false
    }
}
