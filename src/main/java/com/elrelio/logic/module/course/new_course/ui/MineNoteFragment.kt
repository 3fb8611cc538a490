/*
 * Shows the current user's notes for one course as an expandable chapter list, filtered by label
 * checkboxes. Note data comes from MineNotePresenter, which calls back into provideMineNote,
 * refreshNoteList, expandNoteChapter and scrollNoteChapter. After new data arrives, each step
 * posts the next one to the RecyclerView so expansion and scrolling run after layout. Notes are
 * loaded the first time the fragment becomes visible, and again when a filter changes or certain
 * bus events arrive. Sharing renders an offscreen card to a bitmap, but only after both of its
 * remote images have loaded.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ColorStateListBuilder
import com.elneren.common.drawable_ext.SelectorBuilder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getScreenWidth
import com.elneren.common.ext.gone
import com.elneren.common.ext.setPadding
import com.elneren.common.ext.visible
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.ImageUtils
import com.elneren.common.util.click
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.dialog.ImagePreviewDialog
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.NewCourseMineNoteAdapter
import com.elrelio.logic.module.course.new_course.contracts.MineNotePresenter
import com.elrelio.logic.module.course.new_course.contracts.MineNoteView
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.notes.ui.NoteEditActivity
import com.elrelio.logic.module.question.ui.ShareImgDialog
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.Note
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.api.bean.NoteListBean
import com.elrelio.service_lib.api.bean.NotePlayInfo
import com.elrelio.service_lib.api.bean.NoteSection
import com.elrelio.service_lib.api.bean.Section

import kotlinx.android.synthetic.main.fragment_mine_note.*

import org.simple.eventbus.Subscriber

class MineNoteFragment : BaseMvpFragment<MineNotePresenter>(), MineNoteView {
    companion object {
        @JvmStatic
        fun newInstance(courseId: String, isDetail: Boolean = false, dxFlag: Boolean = false): MineNoteFragment {
            return MineNoteFragment().apply {
                arguments = Bundle().apply {
                    putString("course_id", courseId)
                    putBoolean("note_from_page", isDetail)
                    putBoolean("dxFlag", dxFlag)
                }
            }
        }
    }

    private var courseId: String = ""
    private var isDetailFrom = false
    /**
     * The adapter is created lazily, and its first access binds it to mine_recycler, so the first
     * access must come after the view exists (initView). It uses no locking, so it must only be
     * touched on the main thread.
     */
    private val mineNoteAdapter: NewCourseMineNoteAdapter by lazy(LazyThreadSafetyMode.NONE) {
        NewCourseMineNoteAdapter(null, isDetailFrom).apply {
            bindToRecyclerView(mine_recycler)
            setOnItemChildClickListener { adapter, view, position ->
                val note = adapter.getItem(position) as? NoteListBean ?: return@setOnItemChildClickListener
                when (view.id) {
                    R.id.tv_note_time -> {
                        // Tapping the time opens the route URL stored with the note.
                        val mbaRouter = note.routeUrl
                        MbaRouter.routerWithUrl(mbaRouter)
                    }
                    R.id.iv_note_img -> {
                        previewNoteImg(note.image)
                    }
                    R.id.iv_note_delete -> {
                        // Deletion is handed to the presenter only after the user confirms;
                        // cancelling just closes the dialog.
                        MessageDialog(requireActivity()).setTitle(getString(R.string.course_note_delete_alert))
                            .actionCallback({
                                it.dismiss()
                                presenter?.deleteNote(note)
                            }, {
                                it.dismiss()
                            })
                            .build()
                            .show()
                    }
                    R.id.iv_note_edit -> {
                        // The editor gets a NoteBean rebuilt from the list item. courseId.toInt()
                        // throws NumberFormatException if the course id is not numeric, for
                        // example "null" when the argument was missing. A null chapter title
                        // becomes an empty string.
                        val params = arrayOf<Pair<String, Any?>>(
                            "note_bean" to NoteBean(
                                noteId = note.id, chapterId = note.noteSection.chapterId,
                                courseId = courseId.toInt(),
                                sectionId = note.noteSection.sectionId, chapterTitle = note.noteSection.chapterTitle
                                    ?: "",
                                sectionTitle = note.noteSection.sectionTitle,
                                sectionTimeLong = note.noteSection.timeLong,
                                playPercent = note.playPercent, image = note.image, text = note.text,
                                codeUrl = note.codeUrl,
                                label = note.lable
                            )
                        )
                        // 参数中没有 from_source 时，补上当前页面名作为来源
                        if (params.any { it.first == "from_source" }) {
                            internalStartActivity(requireActivity(), NoteEditActivity::class.java, params)
                        } else {
                            val paramList = params.toMutableList()
                            paramList.add("from_source" to getViewName())
                            internalStartActivity(
                                requireActivity(), NoteEditActivity::class.java, paramList.toTypedArray()
                            )
                        }
                    }
                    R.id.iv_note_share -> {
                        // This only starts the asynchronous share-card build; the share dialog
                        // appears later, once both images have loaded. Bus event 102 is posted
                        // right away, whether or not the card ever appears.
                        generateShareView(note.noteSection, note.toNote())
                        postEvent(BusEvent(BusEvent.EVENT_NEED_PAUSE_VIDEO))
                    }
                }
            }
            // The empty view is shown by the adapter whenever its data list is empty.
            emptyView = ComEmptyView.EmptyViewBuilder(requireContext())
                .setCenterInParentOffset()
                .setTitle(R.string.mine_note_empty_title)
                .setMsg(R.string.mine_note_empty_content)
                .setIcon(R.drawable.empty_mine_note).build()
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_mine_note
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * A missing course_id becomes the literal string "null", because a null String? is passed
     * through toString().
     */
    override fun parseParam() {
        val bundle = arguments
        if (bundle != null) {
            courseId = bundle.getString("course_id").toString()
            isDetailFrom = bundle.getBoolean("note_from_page")
            val dxFlag = bundle.getBoolean("dxFlag")
            presenter?.dxFlag = dxFlag
        }
    }

    override fun providePresenter(): MineNotePresenter {
        return MineNotePresenter(this)
    }

    /**
     * Keeps "all" exclusive with the specific labels. Checking a specific box unchecks "all" (its
     * false branch does nothing) and reloads with the specific codes. Unchecking the last specific
     * box re-checks "all", which re-enters this listener's first branch, and that branch does the
     * reload with "0,1,2". "All" becomes unclickable while checked, so the user can only leave it
     * by picking a specific label.
     */
    private val checkBoxListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        when (buttonView.id) {
            R.id.tv_label_all -> {
                if (isChecked) {
                    tv_label_all.isClickable = false
                    setCheckBoxFalse()
                    presenter?.loadNote(courseId, queryNoteLabel())
                }
            }
            else -> {
                if (isChecked) {
                    tv_label_all.isChecked = false
                    tv_label_all.isClickable = true
                    presenter?.loadNote(courseId, queryNoteLabel())
                } else {
                    if (!tv_label_key_point.isChecked && !tv_label_doubtful_point.isChecked && !tv_label_other.isChecked) {
                        tv_label_all.isChecked = true
                        tv_label_all.isClickable = false
                    } else {
                        presenter?.loadNote(courseId, queryNoteLabel())
                    }
                }
            }
        }
    }

    /**
     * Each listener is detached while its box is cleared. Otherwise every cleared box would run
     * the else branch of checkBoxListener and start its own loadNote, on top of the single load
     * issued by the caller.
     */
    private fun setCheckBoxFalse() {
        tv_label_key_point.setOnCheckedChangeListener(null)
        tv_label_key_point.isChecked = false
        tv_label_key_point.setOnCheckedChangeListener(checkBoxListener)
        tv_label_doubtful_point.setOnCheckedChangeListener(null)
        tv_label_doubtful_point.isChecked = false
        tv_label_doubtful_point.setOnCheckedChangeListener(checkBoxListener)
        tv_label_other.setOnCheckedChangeListener(null)
        tv_label_other.isChecked = false
        tv_label_other.setOnCheckedChangeListener(checkBoxListener)
    }

    /**
     * Assigning mineNoteAdapter here triggers its lazy creation, which binds it to the recycler.
     * Listeners are attached last, so setting up the backgrounds fires no callbacks.
     */
    override fun initView() {
        mine_recycler.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        mine_recycler.adapter = mineNoteAdapter
        setCheckBoxBg(tv_label_all)
        setCheckBoxBg(tv_label_key_point)
        setCheckBoxBg(tv_label_doubtful_point)
        setCheckBoxBg(tv_label_other)
        tv_label_all.setOnCheckedChangeListener(checkBoxListener)
        tv_label_key_point.setOnCheckedChangeListener(checkBoxListener)
        tv_label_doubtful_point.setOnCheckedChangeListener(checkBoxListener)
        tv_label_other.setOnCheckedChangeListener(checkBoxListener)
    }

    /**
     * Gives each label checkbox a 12-unit rounded background and a text color, with separate
     * values for the checked state.
     */
    private fun setCheckBoxBg(checkBox: CheckBox) {
        checkBox.background = SelectorBuilder().apply {
            setNormal(
                ShapeBuilder().apply {
                    corner(12f, 12f, 12f, 12f)
                    solid("#F9F9F9")
                }.build()
            )
            setChecked(
                ShapeBuilder().apply {
                    corner(12f, 12f, 12f, 12f)
                    solid("#1A2066FF")
                }.build()
            )
        }.build()
        checkBox.setTextColor(
            ColorStateListBuilder(R.color.mba_three_text_color).apply {
                checked(R.color.colorTheme)
            }.build()
        )
    }

    /**
     * Left empty because loading is deferred to onVisible, so nothing is requested before the page
     * is first shown.
     */
    override fun loadData() {

    }

    /**
     * Only the first visibility triggers loading. That first load passes no label, so the
     * presenter's default is used, and it also fetches the remaining trial count. Later visibility
     * changes keep the current list.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        if (isFirstVisible) {
            presenter?.run {
                loadNote(courseId)
                noteLeftTryCount()
            }
        }
    }

    /**
     * Builds the label filter. "All" gives "0,1,2". Otherwise the codes follow checkbox order, not
     * numeric order: key point plus other gives "1,0". An empty string would need all boxes
     * unchecked, which checkBoxListener prevents by re-checking "all".
     */
    private fun queryNoteLabel(): String {
        return if (tv_label_all.isChecked) {
            "0,1,2"
        } else {
            val labels = mutableListOf<String>()
            if (tv_label_key_point.isChecked) labels.add("1")
            if (tv_label_doubtful_point.isChecked) labels.add("2")
            if (tv_label_other.isChecked) labels.add("0")
            labels.joinToString(",")
        }
    }

    /**
     * Event 82 casts its payload to NoteBean, which throws if another type was posted. Event 54
     * reloads with the current filter and refreshes the trial count. Event 27 refreshes only the
     * count.
     */
    @Subscriber
    private fun handleEvent(busEvent: BusEvent) {
        when (busEvent.eventId) {
            BusEvent.EVENT_COURSE_NOTE_UPDATE -> {
                presenter?.onNoteUpdate(busEvent.obg as NoteBean)
            }
            BusEvent.EVENT_COURSE_NOTE_ADD_SUCCESS -> {
                refreshNoteList()
                presenter?.noteLeftTryCount()
            }
            BusEvent.EVENT_UPDATE_USER_PROFILE -> {
                presenter?.noteLeftTryCount()
            }
        }
    }

    /**
     * findNoteExpand is posted so it runs after the recycler has taken the new list. It can lead
     * to expandNoteChapter, which in turn posts findNoteScroll.
     */
    override fun provideMineNote(chapterList: List<MultiItemEntity>) {
        mineNoteAdapter.setNewData(chapterList)
        mine_recycler.post {
            presenter?.findNoteExpand()
        }
    }

    /**
     * A null position redraws the whole list; a given position redraws only that chapter row.
     * Unlike the no-argument refreshNoteList, this overload does not reload anything from the
     * presenter.
     */
    override fun refreshNoteList(chapterPosition: Int?) {
        chapterPosition?.run {
            mineNoteAdapter.notifyItemChanged(chapterPosition)
        } ?: mineNoteAdapter.notifyDataSetChanged()
    }

    /**
     * Hides the trial-count banner.
     */
    override fun plusUser() {
        tv_note_try_left_banner.gone()
    }

    /**
     * Formats the count into the banner template and makes the banner open PlusCenterActivity on
     * click. The click handler is replaced on every call.
     */
    override fun provideNoteLeftTryCount(count: Int) {
        tv_note_try_left_banner.text = String.format(getString(R.string.course_note_left_banner_temp), count)
        tv_note_try_left_banner.click {
            activity?.let { internalStartActivity(it, PlusCenterActivity::class.java, arrayOf()) }
        }
        tv_note_try_left_banner.visible()
    }

    /**
     * Expands the chapter at expandIndex, then posts findNoteScroll so the scroll target is looked
     * up after the child rows have been inserted.
     */
    override fun expandNoteChapter(expandIndex: Int) {
        mineNoteAdapter.expand(expandIndex, false)
        mine_recycler.post {
            presenter?.findNoteScroll()
        }
    }

    /**
     * Offset 0 puts the target row at the very top of the list.
     */
    override fun scrollNoteChapter(scrollIndex: Int) {
        (mine_recycler.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(scrollIndex, 0)
    }

    /**
     * Loads the note image with its top corners rounded by 10dp converted to pixels; at a density
     * of 3 that gives a radius of 30. The success callback runs only in onResourceReady, so if the
     * load fails the share chain stops here.
     */
    private fun loadNoteImg(fragment: MineNoteFragment, note: Note, content: View, success: () -> Unit) {
        Glide.with(fragment.requireActivity())
            .load(note.image)
            .apply(
                RequestOptions().transform(
                    RoundedCornersTransformation(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f,
                            fragment.requireActivity().resources.displayMetrics
                        ).let {
                            it.toInt()
                        },
                        0,
                        RoundedCornersTransformation.CornerType.TOP
                    )
                )
            )
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    content.findViewById<ImageView>(R.id.iv_share_note_img).setImageDrawable(resource)
                    success()
                }
            })
    }

    /**
     * Loads the note's QR code into the card and continues the chain only when the image is ready;
     * on failure no callback runs.
     */
    private fun loadQRCode(fragment: MineNoteFragment, note: Note, content: View, success: () -> Unit) {
        Glide.with(fragment.requireActivity())
            .load(note.codeUrl)
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    content.findViewById<ImageView>(R.id.qr_code).setImageDrawable(resource)
                    success.invoke()
                }
            })
    }

    /**
     * The card is inflated without a parent, so it has no layout params until they are set below.
     * The text view is set to screen width and wrap-content height (-2), with medium padding. The
     * note image and the QR code load one after the other, and only after both succeed is the card
     * measured, laid out and turned into a bitmap.
     */
    private fun generateShareView(noteSection: NoteSection, note: Note) {
        val contentView = LayoutInflater.from(requireActivity())
            .inflate(R.layout.layout_course_note_share, null)
        contentView.findViewById<TextView>(R.id.tv_share_name).text =
            UserController.loadUserProfile().profile.nickname
        contentView.findViewById<TextView>(R.id.tv_share_subtitle).text =
            Html.fromHtml(contentView.context.getString(R.string.player_note_report_share_sub_title))
        contentView.findViewById<TextView>(R.id.tv_share_note_chapter_name).text =
            noteSection.chapterTitle
        contentView.findViewById<TextView>(R.id.tv_share_note_section_name).text =
            noteSection.sectionTitle
        val shareTextView = contentView.findViewById<TextView>(R.id.tv_share_note_text)
        shareTextView.layoutParams = LinearLayout.LayoutParams(
            shareTextView.context.run { getScreenWidth(this) }, -2
        )
        shareTextView.setPadding(
            shareTextView.resources.getDimension(R.dimen.marginMiddle).toInt()
        )
        shareTextView.text = note.text
        try {
            loadNoteImg(this, note, contentView) {
                loadQRCode(this, note, contentView) {
                    contentView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // 调用measure计算内部控件大小
                    contentView.measure(contentView.layoutParams.width, contentView.layoutParams.height)
                    // 按测量尺寸排版View，再生成bitmap
                    contentView.layout(0, 0, contentView.measuredWidth, contentView.measuredHeight)
                    // The card is captured at scale 1, and the share dialog opens only if a bitmap
                    // was produced.
                    ImageUtils.createBitmapFromView(contentView, 1f)?.let { bitmap ->
                        ShareImgDialog(requireActivity(), bitmap, true).show(requireActivity())
                    }
                }
            }
        } catch (e: Exception) {
            // Failures while setting up the card or starting the image request are logged instead
            // of being thrown.
            e.printErrorLog()
        }
    }

    /**
     * Opens a full-image preview dialog for the note image URL, which may be null.
     */
    private fun previewNoteImg(imgUrl: String?) {
        ImagePreviewDialog(requireContext())
            .setImageUrl(imgUrl.orEmpty())
            .show()
    }

    /**
     * Updates only the banner text; it does not change the banner's visibility or click action.
     */
    fun refreshNoteTryLeft(left: Int) {
        tv_note_try_left_banner.text = String.format(getString(R.string.course_note_left_banner_temp), left)
    }

    /**
     * Reloads notes for this course with the current checkbox filter.
     */
    fun refreshNoteList() {
        presenter?.loadNote(courseId, queryNoteLabel())
    }

    /**
     * Delegates to the presenter and returns null if no presenter exists.
     */
    suspend fun findNextPlayableSection(section: Section): NotePlayInfo? {
        return presenter?.findNextPlayableSection(section)
    }

    /**
     * 从外部跳转的笔记id
     */
    fun setOuterNoteId(noteId: String) {
        // Forwards the id to the presenter; the call has no effect while the presenter is null.
        presenter?.outerNoteId = noteId
    }
}
