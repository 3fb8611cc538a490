/*
 * Shows a small popup anchored to a target view that presents a related note with play, mark and
 * close actions, and closes itself after a run of one-second timer ticks. Callers pick the mode
 * with toLivePop or toVodPop, which lazily build the layer and timer through create and fill in
 * the note. They then call show to start the countdown and display the popup. onMark and
 * onCancelMark update the mark label and set optMark, which the timer reads to shorten the
 * remaining time. dismiss drops both the layer and the timer, so every later display must go
 * through toLivePop or toVodPop again before show.
 */
package com.elrelio.logic.module.course.ui

import android.animation.Animator
import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

import com.elneren.common.ext.isLandscape
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CorrelationNote

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

class NotePopupWrapper(private val tagview:View,private val context: Context){

    /**
     * Built in create and set back to null by dismiss and destroy, so every use is null-safe.
     */
    private var popupLayer:PopupLayer?=null
    /**
     * Filled in bindData once the layout is inflated; until then these are null and initViewData
     * changes nothing.
     */
    private var titleTv:TextView?=null
    private var markTv:TextView?=null
    private var nowVideoTv:TextView?=null

    private var isLive:Boolean=false
    private var note:CorrelationNote?=null
    var onNowPlayClick:()->Unit={}
    var onMarkOptClick:(CorrelationNote)->Unit={}
    var onCloseOptClick:(CorrelationNote)->Unit={}

    /**
     * Counts ticks since the last show; the popup closes when it reaches 6.
     */
    private var count:Int=0
    private var timer:CountDownTimer?=null
    /**
     * Set by onMark and onCancelMark; the next tick reads it and clears it.
     */
    var optMark:Boolean=false

    /**
     * Builds the layer only if none exists, but always stores isLive, which initViewData and the
     * timer both read.
     */
    private fun create(isLive: Boolean){
        this.isLive=isLive
        if (popupLayer==null) {
            popupLayer = AnyLayer.popup(context)
                    .also { layer ->
                        layer.viewHolder.setTarget(tagview)
                        // Touches outside the popup are not intercepted, so the page underneath
                        // stays usable.
                        layer.outsideInterceptTouchEvent(false)
                        layer.horizontal(PopupLayer.Align.Horizontal.ALIGN_LEFT)
                                .vertical(PopupLayer.Align.Vertical.ALIGN_BOTTOM)
                        layer.contentView(R.layout.note_popup_wrapper)
                        layer.onClickToDismiss({ _, _ ->
                            onNowPlayClick()

                        }, R.id.tv_play_video)
                        // Uses onClick rather than onClickToDismiss, so marking leaves the popup
                        // open.
                        layer.onClick({ _, _ ->
                            note?.let {
                                onMarkOptClick(it)
                            }

                        }, R.id.tv_mark_opt)
                        layer.onClickToDismiss({ _, _ ->
                            note?.let {
                                onCloseOptClick(it)
                            }
                            // Calls onFinish directly, which runs dismiss and so also drops the
                            // layer and timer references.
                            timer?.onFinish()
                        }, com.misalix.router.R.id.iv_close)
                        layer.onDismissListener(object : Layer.OnDismissListener {
                            override fun onDismissing(layer: Layer) {
                            }

                            // Stops the countdown whenever the layer goes away, including through
                            // the play button.
                            override fun onDismissed(layer: Layer) {
                                timer?.cancel()
                            }
                        })
                        layer.contentAnimator(object : Layer.AnimatorCreator {
                            override fun createInAnimator(target: View): Animator {
                                return AnimatorHelper.createLeftInAnim(target)
                            }

                            override fun createOutAnimator(target: View): Animator {
                                return AnimatorHelper.createLeftOutAnim(target)
                            }
                        })
                        // Runs when the content view is bound: it captures the views, caps the
                        // title width at 15 ems in landscape and 7 in portrait, and shows the
                        // current note.
                        layer.bindData { popupLayer ->
                            titleTv=popupLayer.requireView(R.id.tv_note_title)
                            nowVideoTv=popupLayer.requireView(R.id.tv_play_video)
                            markTv=popupLayer.requireView(R.id.tv_mark_opt)
                            titleTv?.setMaxEms(if (context.isLandscape()) 15 else 7)
                            initViewData()
                        }

                        // The upward offset is fixed when the layer is first built: live uses
                        // -60dp in landscape and -30dp in portrait, on-demand uses -100dp and
                        // -50dp.
                        if (isLive) {
                            if (context.isLandscape()) {
                                layer.offsetYdp(-60f)
                            } else {
                                layer.offsetYdp(-30f)
                            }
                        } else {
                            if (context.isLandscape()) {
                                layer.offsetYdp(-100f)
                            } else {
                                layer.offsetYdp(-50f)
                            }
                        }


                    }
        }

        if (timer==null){
            // Only the 1000 ms tick interval matters here; dismissal is driven by count, not by
            // the countdown running out.
            timer=object : CountDownTimer(1471228928L, 1000L) {

                override fun onTick(millisUntilFinished: Long) {
                    count++
                    if (optMark){
                        // Example: in live mode count becomes 5 right after a mark, so the next
                        // tick makes it 6 and the popup closes; on-demand resets to 1, leaving
                        // five more ticks.
                        count=if (isLive) 5 else 1
                        optMark=false
                    }
                    if (count==6){
                        timer?.onFinish()
                    }
                }

                override fun onFinish() {
                    dismiss()
                }

            }
        }
    }

    /**
     * Reads note.isSign to pick the label and icon; the play button is hidden in live mode.
     */
    private fun initViewData(){
        titleTv?.text=note?.title
        nowVideoTv?.visibility = if (isLive) View.GONE else View.VISIBLE
        if (note?.isSign==true){
            markTv?.text = context.getString(R.string.video_has_mark)
            markTv?.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.icon_note_mark_selected),null,null,null)
        }else{
            markTv?.text = context.getString(R.string.video_mark_opt)
            markTv?.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.icon_note_mark_normal),null,null,null)
        }

    }

    /**
     * Changes only the label and icon; note.isSign is left as it is.
     */
    fun onMark(){
        optMark=true
        markTv?.text = context.getString(R.string.video_has_mark)
        markTv?.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.icon_note_mark_selected),null,null,null)
    }

    fun onCancelMark(){
        optMark=true
        markTv?.text = context.getString(R.string.video_mark_opt)
        markTv?.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.icon_note_mark_normal),null,null,null)
    }


    /**
     * note is assigned after create, so this explicit initViewData call is what refreshes an
     * existing layer; on a fresh layer the views are still null and bindData fills them later.
     */
    fun toLivePop(note: CorrelationNote): NotePopupWrapper {
        create(true)
        this.note = note
        if (popupLayer != null) {
            initViewData()
        }
        return this
    }

    fun toVodPop(note: CorrelationNote): NotePopupWrapper {
        create(false)
        this.note = note
        if (popupLayer != null) {
            initViewData()
        }
        return this
    }

    /**
     * Dismisses any showing layer first and restarts the timer with count at 0, so each show gets
     * a full six ticks.
     */
    fun show(){
        popupLayer?.dismiss()

        timer?.cancel()
        timer?.start()

        count=0

        popupLayer?.show(true)
    }

    fun destroy(){
        timer?.cancel()
        timer = null
        popupLayer?.dismiss()
        popupLayer=null
    }

    /**
     * Also reached from the timer's onFinish; because both references are nulled, show does
     * nothing until toLivePop or toVodPop rebuilds them.
     */
    fun dismiss(){
        popupLayer?.dismiss()
        popupLayer=null
        timer?.cancel()
        timer = null
        count=0
    }
}
