/*
 * Lists past AI sessions and, on a tap, either returns to the chosen one or opens it. start()
 * stores the id of the session that opened this screen. loadData() asks the presenter for the
 * list, which comes back through provideList into the adapter. Both row clicks and clicks on an
 * item's rich text go through jumpToSessionMain, which either closes this screen or routes to the
 * session's path.
 */
package com.elrelio.logic.module.ai.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.adapter.SessionHistoryAdapter
import com.elrelio.logic.module.ai.constracts.SessionHistoryPresenter
import com.elrelio.logic.module.ai.constracts.SessionHistoryView
import com.elrelio.logic.module.ai.mdoel.AISessionHistory
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import kotlinx.android.synthetic.main.activity_session_history.*

class SessionHistoryActivity : BaseMvpActivity<SessionHistoryPresenter>(), SessionHistoryView {

	private val sessionHistoryAdapter = SessionHistoryAdapter()

	companion object {

		const val AI_HISTORY_ID = "ai_history_id"

		fun start(context: Context, aiHistoryId: Int?) {
			context.internalStartActivity(SessionHistoryActivity::class.java,
				AI_HISTORY_ID to aiHistoryId)
		}
	}

	override fun providePresenter(): SessionHistoryPresenter {
		return SessionHistoryPresenter(this)
	}

	override fun initView() {
		recyclerView.layoutManager = LinearLayoutManager(this)
		recyclerView.adapter = sessionHistoryAdapter
		// Null entries in the adapter's data are skipped, so a click on such a row does nothing.
		sessionHistoryAdapter.setOnItemClickListener { _, _, position ->
			sessionHistoryAdapter.data[position]?.let { jumpToSessionMain(it) }
		}
		sessionHistoryAdapter.onFlexibleRichTextClick = { position ->
			sessionHistoryAdapter.data[position]?.let { jumpToSessionMain(it) }
		}
		sessionHistoryAdapter.emptyView =
			ComEmptyView.EmptyViewBuilder(this).setCenterInParentOffset()
				.setIcon(R.drawable.empty_comment).setMsg(R.string.com_no_data).build()
		title_bar.leftIconView.click {
			onBackPressed()
		}
	}

	private fun jumpToSessionMain(history: AISessionHistory) {
		// The session that opened this screen is already beneath it
		if (history.id == intent.getIntExtra(AI_HISTORY_ID, -1)) {
			finish()
			return
		}
		// Otherwise route to the session's own path, passing finish() to the router as its
		// callback.
		MbaRouter.routerWithUrl(history.routerPath) { finish() }
	}

	override fun loadData() {
		presenter?.fetchList()
	}

	override fun provideList(list: List<AISessionHistory>) {
		// An empty result leaves the adapter's current data, and whatever it shows, in place.
		if (list.isNotEmpty()) {
			sessionHistoryAdapter.setNewData(list)
		}
	}

	override fun onBackPressed() {
		super.onBackPressed()
	}

	override fun provideViewRes(): Int {
		return R.layout.activity_session_history
	}

	override fun useEventBus(): Boolean {
		return true
	}

}
