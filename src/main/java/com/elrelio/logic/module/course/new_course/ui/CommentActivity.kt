/*
 * Shows a course's comments, lets the user post a new one and like existing ones, and hands all
 * data work to CommentPresenter through the CommentView callbacks. The course id goes to the
 * presenter first, and loadData then starts the first fetch. Fetch results come back through
 * provideComment, provideCommentMore, provideTitle and provideShowInput. The main list's adapter
 * carries a header view whose nested RecyclerView holds the good comments, so two
 * CourseCommentAdapter instances share the screen. A like request tells the presenter which list
 * it came from, and likeCommentSuccess updates that list in place, while a successful post
 * triggers a refreshing load.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.Surface

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.ext.getScreenRotation
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.visible
import com.elneren.common.ext.gone
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.toastShort
import com.elneren.common.util.click
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CourseCommentAdapter
import com.elrelio.logic.module.course.new_course.contracts.CommentPresenter
import com.elrelio.logic.module.course.new_course.contracts.CommentView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.ClassComment

import kotlinx.android.synthetic.main.activity_comment.*

import kotlin.LazyThreadSafetyMode

class CommentActivity : BaseMvpActivity<CommentPresenter>(), CommentView {

    override fun providePresenter(): CommentPresenter {
        return CommentPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_comment
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun parseParam() {
        // A missing extra is passed on as an empty course id rather than null.
        presenter?.courseId = intent.getStringExtra("course_id") ?: ""
    }

    override fun initView() {
        KeyboardUtils.fixAndroidBug5497(this)

        et_course_comment.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // A null Editable counts as empty, so the publish button is enabled and tinted with
            // the theme colour only while the field holds at least one character.
            override fun afterTextChanged(s: Editable?) {
                val isEnable = s?.isNotEmpty() ?: false
                if (isEnable) {
                    tv_course_comment_publish.isEnabled = true
                    tv_course_comment_publish.setTextColor(color(this@CommentActivity, R.color.mba_theme_normal_color))
                }
                if (!isEnable) {
                    tv_course_comment_publish.isEnabled = false
                    tv_course_comment_publish.setTextColor(color(this@CommentActivity, R.color.mba_prompt_text_color))
                }
            }
        })
        tv_course_comment_publish.click {
            // The text is sent as typed, so a field holding only spaces still passes the non-empty
            // check and gets posted.
            presenter?.commentCourse(et_course_comment.text.toString())
        }

        initRV()
    }

    override fun loadData() {
        presenter?.load()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The keyboard is hidden whenever the display ends up at any rotation other than
        // ROTATION_0.
        if (getScreenRotation(this) != Surface.ROTATION_0) {
            KeyboardUtils.hideSoftInput(this)
        }
    }

    /**
     * Both adapters are created on first use, which happens in initRV.
     */
    private val commentAdapter by lazy(LazyThreadSafetyMode.NONE) { CourseCommentAdapter(null) }
    private val goodCommentAdapter by lazy(LazyThreadSafetyMode.NONE) { CourseCommentAdapter(null) }

    private fun initRV() {
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        commentAdapter.sectionTitle = getString(R.string.course_new_comment)
        recyclerView.adapter = commentAdapter
        commentAdapter.setEmptyView(ComEmptyView.EmptyViewBuilder(this)
            .setCenterInParentOffset()
            .setIcon(R.drawable.empty_comment)
            .setMsg(R.string.tip_course_comment_empty)
            .build()
        )

        // The header is inflated without a parent and becomes adapter position 0 of
        // commentAdapter, ahead of every comment row.
        val header = LayoutInflater.from(this).inflate(R.layout.layout_course_comment_header, null)
        commentAdapter.addHeaderView(header)
        header.findViewById<RecyclerView>(R.id.rv_comment_header).run {
            layoutManager = LinearLayoutManager(this@CommentActivity, LinearLayoutManager.VERTICAL, false)
            goodCommentAdapter.sectionTitle = getString(R.string.course_good_comment)
            adapter = goodCommentAdapter
        }

        // Paging runs only at ROTATION_0, and the offset is the number of comments already loaded,
        // so with 20 rows shown it calls loadMore(20).
        commentAdapter.setOnLoadMoreListener({
            if (getScreenRotation(this) == Surface.ROTATION_0) {
                presenter?.loadMore(commentAdapter.data.size)
            } else {
                commentAdapter.loadMoreFail()
            }
        }, recyclerView)

        // Here the position indexes the data list, and an already praised comment sends no
        // request, so each comment can be liked once from the list.
        commentAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_comment_like_anim && !commentAdapter.data[position].isPraise) {
                presenter?.likeComment(commentAdapter.getItem(position)?.id!!, position, false)
            }
        }
        goodCommentAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_comment_like_anim && !goodCommentAdapter.data[position].isPraise) {
                presenter?.likeComment(goodCommentAdapter.getItem(position)?.id!!, position, true)
            }
        }
    }

    override fun provideTitle(title: Int) {
        // A count of 0 or less shows nothing, 57 shows "(57)", and 1000 or more collapses to
        // "(999+)".
        val titleCount = when {
            title <= 0 -> ""
            title >= 1000 -> "(999+)"
            else -> "($title)"
        }

        // The label is built as the comment tab text, an 8dp gap and the bracketed count, with the
        // title font size and centred vertical alignment applied.
        title_bar.titleTextView.text = SpanUtils()
            .append(getString(R.string.class_detail_tab_comment))
            .appendSpace(getDp(8))
            .append(titleCount)
            .setFontSize(resources.getDimension(R.dimen.textSizeTitle).toInt())
            .setVerticalAlign(ImageSpan.ALIGN_CENTER)
            .create()
    }

    override fun provideShowInput(show: Boolean) {
        if (show) layout_input.visible()
        else layout_input.gone()
    }

    override fun provideComment(data: ClassComment) {
        // A full load replaces both lists. The main total comes from the server, while the
        // good-comment total is the size of its list.
        commentAdapter.setNewData(data.commentList.list)
        goodCommentAdapter.setNewData(data.goodCommentList)
        commentAdapter.commentTotal = data.commentList.total!!
        goodCommentAdapter.commentTotal = data.goodCommentList.size
    }

    override fun provideCommentMore(data: ClassComment) {
        commentAdapter.addData(data.commentList.list)
        // While the loaded comments stay below the server total, paging remains open. Once they
        // reach it, loadMoreEnd(true) stops further requests.
        if (commentAdapter.data.size < data.commentList.total!!) {
            commentAdapter.loadMoreComplete()
        } else {
            commentAdapter.loadMoreEnd(true)
        }
    }

    override fun likeCommentSuccess(position: Int, isGoodComment: Boolean) {
        toastShort(R.string.course_like_success)
        // The like is applied locally by adding one to the count, marking the item praised and
        // flagging its animation, then redrawing only that row. The good list has no header, so
        // its position is used unshifted.
        if (isGoodComment) {
            goodCommentAdapter.data.let {
                it[position].praiseCnt = it[position].praiseCnt!!.plus(1)
                it[position].isPraise = true
                it[position].needPlayPraiseAnim = true
                goodCommentAdapter.notifyItemChanged(position)
            }
        } else {
            commentAdapter.data.let {
                it[position].praiseCnt = it[position].praiseCnt!!.plus(1)
                it[position].isPraise = true
                it[position].needPlayPraiseAnim = true
                // the list has a header view, so adapter positions are shifted by one
                commentAdapter.notifyItemChanged(position + 1)
            }
        }
    }

    override fun commentSuccess() {
        // The keyboard and input bar are closed before the refreshing load, so the reloaded list
        // shows the new comment with the input hidden.
        KeyboardUtils.hideSoftInput(this)
        provideShowInput(false)
        presenter?.load(sendNotifi = true)
    }
}
