/*
 * Hosts a note editor with two panes, an image editor and a text editor, placed in one container
 * and switched by a two-tab indicator or a toggle button. The note comes from the launching intent
 * and is handed to the presenter before the view is built. initFragment adds both fragments once,
 * and from then on only hide and show are used to swap them. curPosition, the toggle icon and the
 * tab colours are kept in step by switchFragment. The image fragment reports back through
 * onImgSaved, noteToolViewInit and onSoftInputChanged.
 */
package com.elrelio.logic.module.notes.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.BarUtils
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.setPaddingLeft
import com.elneren.common.ext.setPaddingRight
import com.elneren.common.util.click
import com.elneren.common.util.getColor
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MsgDialogAction
import com.elrelio.logic.R
import com.elrelio.logic.module.notes.constracts.NoteEditPresenter
import com.elrelio.logic.module.notes.constracts.NoteEditView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.LedDialog
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.service_lib.api.bean.NoteBean
import com.shizhefei.view.indicator.Indicator

import kotlinx.android.synthetic.main.activity_course_note_edit.*

import per.goweii.anylayer.ktx.doOnShow

class NoteEditActivity:BaseMvpActivity<NoteEditPresenter>(),NoteEditView{

    /**
     * Supplies exactly two tab labels: position 0 is the image tab and any other position is the
     * text tab. This matches the 0/1 mapping used by switchFragment.
     */
    class TabAdapter(val context: Context):Indicator.IndicatorAdapter(){
        /**
         * Filled in the order getView is called, so tab colours can later be changed by position.
         */
        val tabViewList=ArrayList<TextView>()
        override fun getCount(): Int = 2
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // The image tab starts white (selected) and the text tab grey, because the image
            // fragment is the one shown first.
            val tabView=when(position){
                0->{
                    buildTabView().apply {
                        text=context.getString(R.string.course_note_img_tab)
                        setTextColor(getColor(R.color.colorWhite))
                        tabViewList.add(this)
                    }
                }else ->
                    buildTabView().apply {
                        text=context.getString(R.string.course_note_text_tab)
                        setTextColor(getColor(R.color.mba_three_text_color))
                        tabViewList.add(this)
                    }
            }
            return tabView
        }

        /**
         * Horizontal padding on both sides comes from marginMiddle. The tab stretches to the
         * indicator's full height.
         */
        private fun buildTabView(): TextView = TextView(context).apply {
            this.setPaddingLeft(context.resources.getDimension(R.dimen.marginMiddle).toInt())
            this.setPaddingRight(context.resources.getDimension(R.dimen.marginMiddle).toInt())
            this.textSize=16f
            layoutParams=ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }


    private val tabAdapter = TabAdapter(this)
    private var noteTextFragment: NoteTextFragment? = null
    private var noteImgFragment: NoteImgFragment? = null
    private var currentFragment:Fragment?=null
    var alertDialog: MessageDialog? = null
    /**
     * 0 means the image pane and 1 means the text pane. The toggle button reads this to pick the
     * other pane.
     */
    private var curPosition=0
    /**
     * Created on first use. Tapping dialog_got_it dismisses it, and showing it marks the edit-note
     * guide as used.
     */
    private val guideDialog:LedDialog by lazy(LazyThreadSafetyMode.NONE) {
        LedDialog(this,R.layout.layout_note_edit_guide_dialog).apply {
            onClickToDismiss({_,_->},R.id.dialog_got_it)
            doOnShow { FirstGuide.EditNote.setUsed() }
        }
    }

    override fun providePresenter(): NoteEditPresenter = NoteEditPresenter(this)
    override fun provideViewRes(): Int = R.layout.activity_course_note_edit
    override fun loadData() {}
    override fun useEventBus(): Boolean = false
    override fun initWindow() {
        super.initWindow()
        window.decorView.systemUiVisibility=8
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
    override fun parseParam() {
        super.parseParam()
        // Must run before initView, which builds the fragments only when this note is present.
        presenter?.noteBean = intent.getParcelableExtra("note_bean")
    }

    override fun initView() {
        BarUtils.setNavBarColor(this, Color.BLACK)
        presenter?.noteBean?.let {
            initFragment(it)
        }
        // Save only reaches the image fragment. The saved label comes back through onImgSaved.
        tv_save.click {
            noteImgFragment?.saveImg()
        }
        iv_back.click {
            // Asks for confirmation only when either pane reports something worth warning about.
            // Otherwise it leaves at once.
            if(noteImgFragment?.shouldNotify()==true||noteTextFragment?.shouldNotify()==true){
                alertDialog = MessageDialog(this)
                    .setTitle(getString(R.string.course_note_abandon_alert))
                    .addAction(object : MsgDialogAction {
                        override fun conformAction() {
                            alertDialog?.dismiss()
                            finish()
                        }

                        override fun cancelAction() {
                            alertDialog?.dismiss()
                        }

                    })
                    .build()
                alertDialog?.show()
            }else{
                finish()
            }
        }
        btn_switch.click{
            // Flips between the two panes based on the current position.
            switchFragment(if(curPosition==0) 1 else 0)
        }
    }

    private fun initFragment(noteItemBean: NoteBean) {
        noteImgFragment = NoteImgFragment.newInstance()
        noteTextFragment=NoteTextFragment.newInstance(noteItemBean)
        // Both fragments are added in a single transaction, with the text pane hidden. Later
        // switches only hide and show them, so each pane keeps its state.
        supportFragmentManager.beginTransaction().apply {
            add(R.id.fl_note_content, noteTextFragment!!)
            add(R.id.fl_note_content, noteImgFragment!!)
            hide(noteTextFragment!!)
            show(noteImgFragment!!)
            commit()
        }
        v_indicator.apply {
            setAdapter(tabAdapter)
            // A tab tap records the position, swaps the pane and recolours the tapped tab white
            // and the other grey.
            setOnIndicatorItemClickListener { _, position ->
                curPosition=position
                switchFragment(position)
                tabAdapter.tabViewList[position].setTextColor(color(R.color.colorWhite))
                tabAdapter.tabViewList.filterIndexed{ index, _ -> index!=position }
                    .forEach {
                        it.setTextColor(color(R.color.mba_three_text_color))
                    }
                true
            }
        }

    }

    /**
     * Does nothing when toFragment is already current. currentFragment starts null, so the first
     * switch always runs, even to the image pane that is already visible. The add branch covers a
     * target that was never added.
     */
    private fun switchContent(fromFragment: Fragment, toFragment: Fragment) {
        if (currentFragment != toFragment) {
            currentFragment = toFragment
            if (!toFragment.isAdded) {
                supportFragmentManager.beginTransaction()
                    .hide(fromFragment).add(R.id.fl_note_content, toFragment).commit()
            } else {
                supportFragmentManager.beginTransaction()
                    .hide(fromFragment).show(toFragment).commit()
            }
        }
    }

    /**
     * Requires initFragment to have run, since both fragments are dereferenced with !!. It also
     * sets curPosition, so callers need not.
     */
    private fun switchFragment(curPosition: Int) {
        when (curPosition) {
            0 -> {
                switchContent(noteTextFragment!!, noteImgFragment!!)
                btn_switch.setImageResource(R.drawable.ic_note_edit_switch_p)
                this.curPosition=0
            }else ->{
                switchContent(noteImgFragment!!, noteTextFragment!!)
                btn_switch.setImageResource(R.drawable.ic_note_edit_switch_t)
                this.curPosition=1
            }
        }
        // Uses the parameter, not the field. For example, position 1 turns tab 1 white and tab 0
        // grey.
        val curTab=tabAdapter.tabViewList[curPosition]
        curTab.setTextColor(color(R.color.colorWhite))
        tabAdapter.tabViewList.filterIndexed{ index, _ -> index!=curPosition }
            .forEach {
                it.setTextColor(color(R.color.mba_three_text_color))
            }

    }

    /**
     * Forwards the label chosen in the image fragment to the presenter's saveNote.
     */
    fun onImgSaved(noteLabel:Int){
        presenter?.saveNote(noteLabel)
    }

    //当图片编辑fragment初始化时，首次使用则显示引导弹窗
    fun noteToolViewInit(view:View){
        // Shows the guide only while the edit-note guide is unused. Showing it marks it used, so
        // it appears at most until that flag is set.
        if(FirstGuide.EditNote.isFirstUse()){
            guideDialog.show()
        }
    }


    /**
     * Keeps the toggle button above the soft keyboard. A height of 0 means the keyboard is closed,
     * which restores the 70dp resting margin.
     */
    fun onSoftInputChanged(keyboardHeight: Int) {
        if(keyboardHeight==0){
            (btn_switch.layoutParams as RelativeLayout.LayoutParams).apply {
                val bottomMargin=getDp(70)
                this.bottomMargin=bottomMargin
                // Assigning the params back makes the view request a new layout, so the new margin
                // takes effect.
                btn_switch.layoutParams=this
            }
        }else{
            (btn_switch.layoutParams as RelativeLayout.LayoutParams).apply {
                // Lifts the button by the keyboard height plus a 16dp gap. For example, a 600 px
                // keyboard gives 600 + getDp(16).
                val bottomMargin=keyboardHeight+getDp(16)
                this.bottomMargin=bottomMargin
                btn_switch.layoutParams=this
            }
        }

    }
}
