/*
 * Hosts the text editor for a note. The NoteBean from the arguments goes to the presenter, its
 * text fills et_note_text, and every edit is written back into that same bean. The fragment also
 * loads a snapshot image as the background and forwards soft-keyboard height changes to
 * NoteEditActivity.
 */
package com.elrelio.logic.module.notes.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.cachePlayerSnapPath
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.logic.module.notes.constracts.NoteTextPresenter
import com.elrelio.logic.module.notes.constracts.NoteTextView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.service_lib.api.bean.NoteBean

class NoteTextFragment : BaseMvpFragment<NoteTextPresenter>(), NoteTextView {

    companion object {
        /**
         * The bean is stored under PARAM_NOTE_BEAN so that parseParam can read it back from the
         * arguments.
         */
        @JvmStatic
        fun newInstance(noteBean: NoteBean): NoteTextFragment {
            val noteTextFragment = NoteTextFragment()
            val bundle = Bundle()
            bundle.putParcelable(PARAM_NOTE_BEAN, noteBean)
            noteTextFragment.arguments = bundle
            return noteTextFragment
        }

        const val PARAM_NOTE_BEAN = "note_bean"
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_note_text
    }

    override fun providePresenter(): NoteTextPresenter {
        return NoteTextPresenter(this)
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun loadData() {

    }

    override fun parseParam() {
        super.parseParam()
        // When the presenter is null the bean is dropped, and later edits are not recorded
        // anywhere.
        presenter?.noteBean = arguments?.getParcelable(PARAM_NOTE_BEAN)
    }

    override fun initView() {
        // The text is set before the watcher below is added, so filling the field does not trigger
        // a write-back.
        presenter?.noteBean?.run {
            requireView().findViewById<EditText>(R.id.et_note_text).setText(text)
        }

        requireView().findViewById<EditText>(R.id.et_note_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // This keeps noteBean.text equal to the field's content after every change.
                presenter?.noteBean?.text = text.toString()
            }

            override fun afterTextChanged(s: Editable?) { }
        })
        ImageLoader.image(requireView().findViewById<CoverView>(R.id.iv_note_img_bg), cachePlayerSnapPath, useCache = false)
        // Heights reach NoteEditActivity only when it is the host activity; any other host ignores
        // them.
        KeyboardUtils.registerSoftInputChangedListener(requireActivity(), object : KeyboardUtils.OnSoftInputChangedListener {
            override fun onSoftInputChanged(height: Int) {
                (requireActivity() as? NoteEditActivity)?.onSoftInputChanged(height)
            }

        })
    }

    fun onBackPressed() {
        presenter?.setUpBackAlertDialog()
    }

    /**
     * This is true when the field holds at least one character, whitespace included.
     */
    fun shouldNotify() = requireView().findViewById<EditText>(R.id.et_note_text).text.isNotEmpty()

    override fun onDetach() {
        // Unregistering happens before super.onDetach, while requireActivity() still returns the
        // host; after detaching it would throw.
        KeyboardUtils.unregisterSoftInputChangedListener(requireActivity().window)
        super.onDetach()
    }
}
