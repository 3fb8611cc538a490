/*
 * Collects a contact name, phone number, province/city/area and street detail for an address, then
 * hands them to AddEditPresenter to save, delete or attach to an order. initView reads the launch
 * extras into the presenter and wires the listeners; loadData then fills the fields when the
 * presenter reports edit mode. The presenter owns the Address being built: the region picker and
 * default switch write into it directly, while the text fields are read only when saving. Results
 * come back through the AddEditView callbacks, which show a validation toast or finish the screen
 * and post a BusEvent.
 */
package com.elrelio.logic.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent

import chihane.jdaddressselector.OnAddressSelectedListener
import chihane.jdaddressselector.model.City
import chihane.jdaddressselector.model.County
import chihane.jdaddressselector.model.Province

import com.blankj.utilcode.util.KeyboardUtils
import com.elneren.common.ext.clearText
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MsgDialogAction
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.common.ui.titlebar.TitleRightClickListener
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.AddEditPresenter
import com.elrelio.logic.module.mine.constracts.AddEditView
import com.elrelio.logic.module.mine.dialog.AddressSelectorDialog
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.Address

import kotlinx.android.synthetic.main.activity_add_edit.*

import per.goweii.anylayer.ktx.doOnDismiss

class AddEditActivity : BaseMvpActivity<AddEditPresenter>(), AddEditView {


    /**
     * True when opened from an order's address picker; it changes the save label and makes a
     * successful add also close ChangeOrderAddressActivity.
     */
    private var selectMode: Boolean = false

    override fun useEventBus(): Boolean = false

    override fun providePresenter(): AddEditPresenter = AddEditPresenter(this)

    override fun initView() {
        // Missing extras fall back to false, 0 and an empty order code, and an empty order code
        // means no order is updated after saving or deleting.
        intent?.let {
            selectMode = intent.getBooleanExtra("select_mode",false)
            presenter?.addressId = intent.getIntExtra("address_id",0)
            presenter?.orderCode = intent.getStringExtra(ORDER_CODE)?:""
        }
        if(selectMode){
            this.tv_save.setText(R.string.add_address_save_and_use)
        }else{
            this.tv_save.setText(R.string.com_save)
        }
        this.tv_location.click {
            showAddressSelector()
        }
        this.tv_save.click {
            // the phone field may show a masked number, the real one is kept in its tag
            presenter?.save(et_name.text.toString(),et_phone.tag.toString(),et_detail.text.toString())
        }
        this.title_bar.setTitleBackListener(object : TitleBackListener{
            override fun onBack() {
                backAlert()
            }
        })
        // The right title action is only made visible in edit mode by loadData, and it deletes
        // only after the user confirms.
        this.title_bar.setTitleRightClickListener(object : TitleRightClickListener{
            override fun onRightTitleClick() {
                // Declared first as nullable so the dialog's own callbacks can refer to it and
                // dismiss it.
                var msgDialog: MessageDialog? = null
                msgDialog = MessageDialog(this@AddEditActivity).setMsg(resources.getString(R.string.com_delete_alert))
                    .addAction(object : MsgDialogAction{
                        override fun conformAction() {
                            presenter?.deleteAddress()
                            msgDialog?.dismiss()
                        }

                        override fun cancelAction() {
                            msgDialog?.dismiss()
                        }
                    })
                    .build()
                msgDialog.show()
            }
        })
        // Writes straight into the presenter's address, so the flag travels with the save without
        // being passed to save().
        this.sw_address_def.setOnCheckedChangeListener { buttonView, isChecked ->
            presenter?.address?.defaultAddress = isChecked
        }
        this.rl_set_def.click {
            sw_address_def.isChecked = !sw_address_def.isChecked
        }
        this.et_name.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                checkSaveBtnEnable()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }


        })
        // Copies each edit into the tag, so once the user types, the tag holds what they entered
        // instead of the masked display.
        this.et_phone.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                et_phone.tag = et_phone.text?.toString()
                checkSaveBtnEnable()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        this.et_detail.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                checkSaveBtnEnable()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })


        // deleting from a masked number clears the whole field
        this.et_phone.setOnKeyListener { v, keyCode, event ->
            if((keyCode == KeyEvent.KEYCODE_DEL) && (event.action == KeyEvent.ACTION_DOWN)){
                if(et_phone.text.contains("*")){
                    et_phone.clearText()
                    et_phone.tag = ""
                }
            }
            // Returning false lets the key event carry on to the field's normal handling.
            false
        }


    }

    /**
     * Hardware back goes through the same unsaved-changes check as the title bar back arrow.
     */
    override fun onBackPressed() {
        backAlert()
    }

    override fun loadData() {
        // Stored on the presenter as defAddr; whether the screen is in edit mode is decided by the
        // presenter, not here.
        var addr:Address? = intent.getParcelableExtra<Address>("address")
        presenter?.setDefAddr(addr)
        if (presenter?.edit == true) {
            this.title_bar.setTitle(getString(R.string.mine_add_edit))
            this.et_name.setText(presenter?.address?.name)
            // Hides four digits in the middle: "12345678901" matches "123" + "4567" + "890",
            // giving "123****890" with the trailing "1" kept, so "123****8901".
            this.et_phone.setText("(\\d{3})\\d{4}(\\d{3})".toRegex().replace(presenter?.address?.mobile?:"","$1****$2"))
            // Must come after setText, because setText fires the phone watcher, which copies the
            // masked text into the tag; this line puts the real number back.
            this.et_phone.tag = presenter?.address?.mobile
            this.tv_location.setText("${presenter?.address?.provinceName} ${presenter?.address?.cityName} ${presenter?.address?.areaName}")
            this.et_detail.setText(presenter?.address?.addressDetail)
            this.sw_address_def.isChecked =presenter?.address?.defaultAddress!!
            this.title_bar.setRightTitleVisiable(true)
        } else {
            this.title_bar.setTitle(getString(R.string.mine_add_create))
        }
    }


    override fun alertName() {
        toastShort(R.string.mine_add_name_alert)
        this.et_name.requestFocus()
    }

    override fun alertNameWrong() {
        toastShort(R.string.mine_add_name_wrong_alert)
        this.et_name.requestFocus()
    }

    override fun alertPhone() {
        toastShort(R.string.mine_add_phone_alert)
        this.et_phone.requestFocus()
    }

    override fun alertPhoneWrong() {
        toastShort(R.string.mine_add_phone_wrong_alert)
        this.et_phone.requestFocus()
    }

    /**
     * A missing region reopens the picker directly instead of focusing a text field.
     */
    override fun alertLocation() {
        toastShort(R.string.mine_add_location_alert)
        showAddressSelector()
    }

    override fun alertDetail() {
        toastShort(R.string.mine_add_detail_alert)
        this.et_detail.requestFocus()
    }

    override fun alertDetailWrong() {
        toastShort(R.string.mine_add_detail_wrong_alert)
        this.et_detail.requestFocus()
    }

    /**
     * The saved address is also returned to the caller as "result_addr" with RESULT_OK before the
     * screen closes.
     */
    override fun addAddrSuccess(address:Address) {
        if(selectMode){
            val accountActivity = ActivityUtils.findActivity(ChangeOrderAddressActivity::class.java)
            accountActivity?.finish()
        }
        val intent = Intent()
        intent.putExtra("result_addr",address)
        setResult(Activity.RESULT_OK,intent)
        var orderCode = presenter?.orderCode
        // Without an order code the screen finishes now; otherwise it stays open until
        // changeOrderAddressSuccess reports that the order now uses this address.
        if(orderCode.isNullOrEmpty()){
            postEvent(BusEvent(BusEvent.EVENT_REFRESHED_ADDR, null))
            finish()
        }else{
            presenter?.changeOrderAddress()
        }
    }

    override fun changeOrderAddressSuccess() {
        postEvent(BusEvent(BusEvent.EVENT_REFRESHED_ADDR, null))
        finish()
    }

    /**
     * Same branching as after an add: with an order code the order is updated before the screen
     * closes.
     */
    override fun deleteSuccess() {
        var orderCode = presenter?.orderCode
        if(orderCode.isNullOrEmpty()){
            postEvent(BusEvent(BusEvent.EVENT_REFRESHED_ADDR, null))
            finish()
        }else{
            presenter?.changeOrderAddress()
        }
    }

    override fun provideViewRes(): Int = R.layout.activity_add_edit


    private fun  showAddressSelector() {
        // Hides the keyboard first so it does not stay over the picker dialog.
        KeyboardUtils.hideSoftInput(this)
        val dialog = AddressSelectorDialog(this)
        dialog.setOnAddressSelectedListener(object : OnAddressSelectedListener{
            override fun onAddressSelected(province: Province?, city: City?, county: County?) {
                logD("address selected,Province: ${province?.name} city: ${city?.name} county: ${county?.name}")
                this@AddEditActivity.tv_location.setText("${province?.name ?: ""} ${city?.name ?: ""} ${county?.name ?: ""}")
                // Region ids are parsed from the adcode strings with toInt, so a non-numeric
                // adcode throws here.
                presenter?.address!!.provinceId = province!!.adcode!!.toInt()
                presenter?.address!!.provinceName = province.name
                // missing lower levels fall back to the level above
                presenter?.address!!.cityId = (city?.adcode ?: province.adcode).toInt()
                presenter?.address!!.cityName = city?.name ?: province.name
                presenter?.address!!.areaId = (county?.adcode
                                            ?: if(city != null){
                                                city.adcode ?: province.adcode
                                            }else{
                                                province.adcode
                                            }).toInt()
                presenter?.address!!.areaName = county?.name
                    ?: if(city != null){
                        city.name
                    }else{
                        province.name
                    }
                dialog.dismiss()
            }
        })
        // Presets the dialog to the current area when editing, or when an area has already been
        // chosen in this session.
        if((presenter?.edit == true) || (presenter?.address?.areaId != 0)){
            dialog.setDef(presenter?.address!!.areaId,presenter?.address!!.areaName)
        }
        // Re-checks the save button after every dismissal, because a selection changes the region
        // ids that checkSaveBtnEnable tests.
        dialog.doOnDismiss {
            checkSaveBtnEnable()
        }
        dialog.show()
    }


    private fun backAlert() {
        // Any non-empty field counts as unsaved input, including a region label or a phone number
        // that was only prefilled in edit mode.
        if((this.et_name.text.length > 0)
            || (this.et_phone.text.length > 0)
            || (this.tv_location.text.length > 0)
            || (this.et_detail.text.length > 0)){
            var msgDialog: MessageDialog? = null
            msgDialog = MessageDialog(this).setMsg(resources.getString(R.string.com_edit_exit_alert))
                .addAction(object : MsgDialogAction{
                    override fun conformAction() {
                        // Confirming discards the input and closes the screen without saving.
                        finish()
                        msgDialog?.dismiss()
                    }

                    override fun cancelAction() {
                        msgDialog?.dismiss()
                    }
                })
                .build()
            msgDialog.show()
        }else{
            finish()
        }
    }

    /**
     * Save is enabled only when name, phone and detail are not blank and no province, city or area
     * id is 0. The id checks are skipped while the presenter or its address is null, and the phone
     * check reads the displayed text, not the tag.
     */
    private fun checkSaveBtnEnable(){
        this.tv_save.isEnabled = !((this.et_name.text.toString().isBlank())
                || (this.et_phone.text.toString().isBlank())
                || ((presenter != null)&&(presenter?.address != null)&&(presenter?.address?.provinceId == 0))
                || ((presenter != null)&&(presenter?.address != null)&&(presenter?.address?.cityId == 0))
                || ((presenter != null)&&(presenter?.address != null)&&(presenter?.address?.areaId == 0))
                || (this.et_detail.text.toString().isBlank()))
    }

    companion object {
        /**
         * Intent extra key for the order whose address should switch to the saved one.
         */
        private const val ORDER_CODE = "orderCode"
    }
}
