/*
 * Shows the past papers for one subject and sends each paper to the exam screen. initView stores
 * the subject on the presenter and wires up the list and the store selector, and loadData asks the
 * presenter for tags. The presenter then answers through providePaperList, provideFirstPaperStore
 * and refreshPaperItem, while bus events trigger a full reload or a refresh of one record. The
 * store popup is built once and rebound from presenter.storeList on every open, and picking a
 * store sets presenter.storeId and reloads the papers.
 */
package com.elrelio.logic.module.question.ui

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.PaperAdapter
import com.elrelio.logic.module.question.adapter.PaperStoreAdapter
import com.elrelio.logic.module.question.constracts.PastPapersPresenter
import com.elrelio.logic.module.question.constracts.PastPapersView
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.module.question_v2.dialog.PaperRecordResumeDialog
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.pdfViewer.PdfViewActivity
import com.elrelio.service_lib.api.bean.Paper
import com.elrelio.service_lib.api.bean.PaperSection
import com.elrelio.service_lib.api.bean.PaperStore
import kotlinx.coroutines.launch
import org.simple.eventbus.Subscriber
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer

@ViewSourceAnnotation(name = "历年真题")
class PastPapersActivity : BaseMvpActivity<PastPapersPresenter>(), PastPapersView {
    companion object{
        /**
         * Intent extra key; initView reads it as a Parcelable and hands it to the presenter before
         * anything reads the subject.
         */
        const val PARAM_SUBJECT = "subject"
    }

    var paperAdapter: PaperAdapter?=null
    var paperStoreAdapter: PaperStoreAdapter?=null
    /**
     * Built on the first open of the store selector and reused afterwards, so its layout and
     * listeners are set up only once.
     */
    var paperStorePop: PopupLayer?=null

    override fun providePresenter(): PastPapersPresenter=PastPapersPresenter(this)

    override fun provideViewRes(): Int=R.layout.activity_past_papers

    override fun initView() {
        // Must run before the title is set, because the title is formatted from presenter.subject;
        // a missing extra leaves an empty subject name in the title.
        presenter?.subject=intent.getParcelableExtra(PARAM_SUBJECT)

        initRV()
        findViewById<SimpleTitleBar>(R.id.title_bar).titleTextView.text=
            String.format(getString(R.string.ques_old_paper_temp), presenter?.subject?.subjectName?:"")
        findViewById<RelativeLayout>(R.id.layout_papers_store).click {
            listPaperStore()
        }
    }

    override fun loadData() {
        presenter?.paperTags()
    }

    /**
     * Only registered because useEventBus returns true. Event 59 reloads the paper list. Event 61
     * carries an Int paper id, which toExam posts after deleting a record, and lets the presenter
     * update that paper within the current adapter data.
     */
    @Subscriber
    private fun handleEvent(busEvent: BusEvent){
        when(busEvent.eventId){
            BusEvent.EVENT_EXAM_SUBMIT_SUCCESS->{
                presenter?.paperList()
            }
            BusEvent.EVENT_EXAM_RECORD_CHANGED->{
                presenter?.refreshPaperRecord(busEvent.obg as Int, paperAdapter?.data)
            }
        }
    }

    override fun providePaperList(data: MutableList<PaperSection>) {
        // Only the first section's papers are shown; any other sections are ignored.
        paperAdapter?.setNewData(data[0].paperList)
    }

    /**
     * A null store hides the whole selector row, which also removes the only way to reach
     * listPaperStore.
     */
    override fun provideFirstPaperStore(paperStore: PaperStore?) {
        if(paperStore!=null){
            findViewById<RelativeLayout>(R.id.layout_papers_store).visible()
            findViewById<TextView>(R.id.tv_papers_store).text=paperStore.name
        }else{
            findViewById<RelativeLayout>(R.id.layout_papers_store).gone()
        }
    }

    override fun refreshPaperItem(paperIndex: Int) {
        paperAdapter?.notifyItemChanged(paperIndex)
    }

    private fun initRV(){
        findViewById<RecyclerView>(R.id.rv_papers).layoutManager=LinearLayoutManager(this)
        paperAdapter= PaperAdapter(null)
        findViewById<RecyclerView>(R.id.rv_papers).adapter=paperAdapter
        // On the print icon, the paper's PDF opens, or a toast appears when fileUrl is empty;
        // every other child view acts like a row click and starts the exam.
        paperAdapter?.setOnItemChildClickListener { _, view, position ->
            paperAdapter?.data?.get(position)?.let {
                when(view?.id){
                    R.id.iv_paper_print->{//打印
                        if (it.fileUrl.isEmpty()) {
                            toastShort(R.string.ques_paper_print_no_file_alert)
                        } else {
                            PdfViewActivity.start(this, it.fileUrl, it.paperName)
                        }
                    }
                    else->{
                        toExam(it)
                    }
                }
            }
        }
        paperAdapter?.setOnItemClickListener { _, _, position ->
            paperAdapter?.data?.get(position)?.let {
                toExam(it)
            }
        }
    }

    /**
     * A paper with no record starts a fresh exam. With a record, signIndex is shifted by one
     * before it reaches the dialog, so a stored signIndex of 4 is passed as 5 along with
     * totalCount.
     */
    private fun toExam(paper: Paper){
        if(paper.paperRecord==null){//未作答
            QuestionBackRouter.ExamBuild(QuesStoreType.STORE_TYPE_TRUE)
                .withParams("paperId", paper.id.toString())
                .navigation()
        }else{//已作答，先恢复
            val paperRecord=paper.paperRecord!!
            val signIndex=paperRecord.signIndex+1
            val totalCount=paperRecord.totalCount
            val useTime= paperRecord.useTime
            val paperId=paper.id
            PaperRecordResumeDialog(this, signIndex, totalCount, useTime, {
                //重新开始
                lifecycleScope.launch{
                    //删除题目的最后拍照
                    PaperRecordUtils.deleteSubjectiveQuesPhoto {
                        PaperRecordUtils.getPaperRecordById(paper.id)
                    }
                    //删除作答记录与批改笔迹
                    PaperRecordUtils.deletePaperRecordAndQuesMarks(paperId) {
                        postEvent(BusEvent(BusEvent.EVENT_EXAM_RECORD_CHANGED, paperId))
                        QuestionBackRouter.ExamBuild(QuesStoreType.STORE_TYPE_TRUE)
                            .withParams("paperId", paper.id.toString())
                            .navigation()
                    }
                }
            }, {
                //恢复
                QuestionBackRouter.ExamBuild(QuesStoreType.STORE_TYPE_TRUE)
                    .enableCache(true)
                    .withParams("paperId", paper.id.toString())
                    .navigation()
            }).show()
        }
    }

    private fun listPaperStore(){
        // With no stores from the presenter there is nothing to list, so the popup is neither
        // built nor shown.
        if(presenter?.storeList.isNullOrEmpty()){
            return
        }
        if(paperStorePop!=null){
            // The reused popup is rebound so it reflects whatever storeList the presenter holds
            // now.
            paperStorePop!!.bindData {
                bindPaperStoreList(this, it)
            }
            paperStorePop!!.show()
        }else{
            paperStorePop= AnyLayer.popup(findViewById<RelativeLayout>(R.id.layout_papers_store)).apply {
                horizontal(PopupLayer.Align.Horizontal.ALIGN_PARENT_RIGHT)
                backgroundDimAmount(0.5f)
                swipeDismiss(2)
                contentView(R.layout.layout_paper_store_pop)
                // Keeps the arrow icon in step with the popup's visibility: up while shown, down
                // once dismissed.
                onVisibleChangeListener(object: Layer.OnVisibleChangeListener {
                    override fun onShow(layer: Layer) {
                        this@PastPapersActivity.findViewById<ImageView>(R.id.iv_papers_store_arrow).setImageResource(R.drawable.iv_black_arrow_up)
                    }

                    override fun onDismiss(layer: Layer) {
                        this@PastPapersActivity.findViewById<ImageView>(R.id.iv_papers_store_arrow).setImageResource(R.drawable.iv_black_arrow_down)
                    }
                })
                bindData {
                    bindPaperStoreList(this@PastPapersActivity, it)
                }
            }
        }
        paperStorePop?.show()
    }

    private fun bindPaperStoreList(activity: PastPapersActivity, layer: Layer){
        activity.presenter?.storeList?.let {
            val rv=layer.requireView<RecyclerView>(R.id.rv_paper_store)
            rv.layoutManager=LinearLayoutManager(activity)
            // Later binds only replace the data; the adapter and its click listener are created
            // once, on the first bind.
            if(paperStoreAdapter!=null){
                paperStoreAdapter!!.setNewData(it)
            }else{
                paperStoreAdapter= PaperStoreAdapter(it)
                rv.adapter= paperStoreAdapter

                paperStoreAdapter?.setOnItemClickListener { _, _, position ->
                    paperStoreAdapter?.data?.get(position)?.let { item->
                        if(item.checked!=true){
                            paperStoreAdapter?.data?.forEachIndexed { index, cultureTag ->
                                cultureTag.checked=index==position
                            }
                            paperStoreAdapter?.notifyDataSetChanged()
                            findViewById<TextView>(R.id.tv_papers_store).text=item.name
                            presenter?.storeId= item.id.toString()
                            presenter?.paperList()
                            paperStorePop?.dismiss()
                        }
                    }
                }
            }
        }
    }

    override fun useEventBus(): Boolean=true
}
