/*
 * Bottom dialog that wraps an address selector whose view fills the width and 80% of the screen
 * height. The selector is built in init, and its close callback dismisses the dialog. A listener
 * and a default county are kept by the setters and pushed into the selector in initView.
 */
package com.elrelio.logic.module.mine.dialog

import android.content.Context
import android.view.ViewGroup
import chihane.jdaddressselector.AddressSelector
import chihane.jdaddressselector.CloseListener
import chihane.jdaddressselector.OnAddressSelectedListener
import com.elneren.common.ext.getScreenHeight
import com.elrelio.logic.sys.dialog.BottomDialogLayer

class AddressSelectorDialog(context: Context): BottomDialogLayer(context){

    private var selector: AddressSelector? = null
    private var onAddressSelectedListener: OnAddressSelectedListener? = null
    /**
     * If setDef is never called, -1 and the empty name are what initView passes to the selector.
     */
    private var defCountyCode = -1
    private var defCountyName = ""

    init {
        selector = AddressSelector(activity).apply {
            setCloseListener(object : CloseListener {
                override fun onClose() {
                    this@AddressSelectorDialog.dismiss()
                }
            })
            // The selector takes 80% of the screen height
            view?.let {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (activity.getScreenHeight() * 0.8).toInt())
                contentView(it)
            }
        }
    }

    /**
     * Zero means no layout resource is used. The content is the selector view given to contentView
     * in init.
     */
    override fun getLayoutId() = 0

    override fun initView() {
        selector?.setOnAddressSelectedListener(onAddressSelectedListener)
        selector?.setDef(defCountyCode,defCountyName)
    }

    fun setOnAddressSelectedListener(listener: OnAddressSelectedListener) {
        this.onAddressSelectedListener = listener
    }

    fun setDef(defCountyCode: Int, defCountyName: String) {
        this.defCountyCode = defCountyCode
        this.defCountyName = defCountyName
    }


    companion object {

        @JvmOverloads
        fun show(context: Context,listener: OnAddressSelectedListener? = null): AddressSelectorDialog {
            return AddressSelectorDialog(context).apply {
                // Init always assigns selector, so the !! cannot throw here. The listener, null or
                // not, is kept for initView and also goes straight onto the selector.
                onAddressSelectedListener = listener
                selector!!.setOnAddressSelectedListener(listener)
                show()
            }
        }

    }

}
