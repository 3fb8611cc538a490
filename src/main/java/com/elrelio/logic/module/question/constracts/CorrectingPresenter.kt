/*
 * Loads one correcting record by the id taken from a URL, tracks which teacher is selected, and
 * drives the purchase flow. parseUrlParam must run first, because correctingDetail and preBuy both
 * request with correctingId. correctingDetail caches the result in correcting, which showNotice,
 * isSelectedTeacher and isInStock() read. perGoBuy either fetches the record again to confirm
 * stock before opening the order screen, or shows an auth dialog built from the selected teacher's
 * sku.
 */
package com.elrelio.logic.module.question.constracts

import android.net.Uri
import com.elneren.common.ext.internalStartActivity
import com.elrelio.logic.R
import com.elrelio.logic.module.course.ui.CourseAuthDialog
import com.elrelio.logic.module.mine.ui.OrderActivity
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.dialog.GuideDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Correcting
import com.elrelio.service_lib.api.bean.CorrectingTeacher
import com.elrelio.service_lib.client.ApiClient

class CorrectingPresenter(view: CorrectingView) : BaseRCPresenter<CorrectingView>(view) {

    private var correctingId: String = ""
    private var correcting: Correcting? = null
    var correctingTeacher: CorrectingTeacher? = null
    var noticeCheck: Boolean = false

    fun parseUrlParam(url: String) {
        val uri = Uri.parse(url)
        // The id is read only when the URI has a path; without one, correctingId keeps its
        // previous value. A missing id parameter stores an empty string.
        uri.path?.let {
            val id = uri.getQueryParameter("id") ?: ""
            this.correctingId = id
        }
    }

    fun correctingDetail() {
        request({
            ApiClient.retrofit().correcting(correctingId)
        }, {
            correcting = it.data
            // With exactly one teacher, it is auto-selected only if its stock is above zero. A
            // missing sku or stock falls back to -1, so it is not selected. An out-of-stock single
            // teacher leaves correctingTeacher unchanged.
            if (it.data.teacherList.size == 1) {
                val teacher = it.data.teacherList[0]
                if ((teacher.sku?.stock ?: -1) > 0) {
                    teacher.check = true
                    correctingTeacher = teacher
                }
            } else {
                // With several teachers, the earlier choice is marked again by id, so the
                // selection survives a reload.
                if (correctingTeacher != null) {
                    it.data.teacherList.forEach { teacher ->
                        if (teacher.id == correctingTeacher?.id) {
                            teacher.check = true
                        }
                    }
                }
            }
            viewNotify { provideCorrecting(it.data) }
            // This is true if any teacher has stock, not just the selected one.
            viewNotify { provideStockState(isInStock()) }
        })
    }

    fun perGoBuy() {
        correctingTeacher?.sku?.let {
            val needAuth = it.limitBuyAuth
            if (needAuth) preBuy()
            if (!needAuth) setupAuthDialog()
        }
    }

    private fun preBuy() {
        request({
            ApiClient.retrofit().correcting(correctingId)
        }, {
            // Stays true unless the selected teacher turns out to be out of stock
            var inStock = true
            it.data.teacherList.forEach { teacher ->
                if (teacher.id == correctingTeacher?.id) {
                    // goBuy runs inside the loop, so the order screen opens before the view is
                    // notified. The fetched data is not stored in correcting.
                    if (isInStock(teacher)) {
                        teacher.check = true
                        goBuy()
                    } else {
                        inStock = false
                    }
                }
            }
            viewNotify { provideCorrecting(it.data) }
            // Unlike correctingDetail, this flag reflects only the selected teacher.
            viewNotify { provideStockState(inStock) }
        }, {
            it.toast()
        })
    }

    private fun goBuy() {
        correctingTeacher?.sku?.let {
            mvpActivity?.apply {
                internalStartActivity(OrderActivity::class.java, "sku_id" to it.id.toString())
            }
        }
    }

    fun showNotice() {
        correcting?.let {
            mvpActivity?.apply {
                GuideDialog(this)
                    .setGuideTitle(R.string.ques_correcting_notice_title)
                    .setGuideMarkdown(it.matters)
                    .show()
            }
        }
    }

    /**
     * This is false before any detail has loaded.
     */
    fun isSelectedTeacher() = correcting?.teacherList?.any {
        it.check
    } ?: false

    fun isInStock() = correcting?.teacherList?.any {
        isInStock(it)
    } ?: false

    /**
     * A null teacher, sku or stock counts as zero, so it is treated as out of stock.
     */
    fun isInStock(teacher: CorrectingTeacher?): Boolean {
        return (teacher?.sku?.stock ?: 0) > 0
    }

    private fun setupAuthDialog() {
        correctingTeacher?.sku?.let {
            mvpActivity?.apply {
                val skuDialog = CourseAuthDialog(this)
                skuDialog.tips = it.limitBuyDoc
                // With no limitBuyUrl, the button only dismisses the dialog; otherwise it routes
                // to that URL first.
                val btnString = if (it.limitBuyUrl.isEmpty()) {
                    this.getString(R.string.com_ok)
                } else {
                    this.getString(R.string.course_to_buy)
                }
                skuDialog.btnString = btnString
                skuDialog.callback = {
                    if (it.limitBuyUrl.isEmpty()) {
                        skuDialog.dismiss()
                    } else {
                        MbaRouter.routerWithUrl(it.limitBuyUrl)
                        skuDialog.dismiss()
                    }
                }
                skuDialog.show()
            }
        }
    }
}
