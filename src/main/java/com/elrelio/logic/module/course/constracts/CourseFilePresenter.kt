/*
 * Shows a course's attached files and handles taps on them. Setting courseDetail makes the view
 * show its file list. The other actions do nothing until courseDetail is set.
 */
package com.elrelio.logic.module.course.constracts

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.ui.CourseFilesActivity
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.pdfViewer.PdfViewActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.CourseFile

class CourseFilePresenter constructor(view: CourseFileView) : BaseRCPresenter<CourseFileView>(view) {
    var courseDetail: CourseDetail? = null
    set(value) {
        field = value
        // The lambda reads courseDetail again when it runs, so it shows the value current at that
        // moment and skips a null.
        viewNotify {
            if (courseDetail != null) {
                provideCourseFiles(courseDetail!!.fileList)
            }
        }
    }

    fun jumpTeachingPage() {
        val detail = courseDetail ?: return
        viewNotify {
            // The course id is passed as a string, along with a flag that turns on batch download
            // in the files screen.
            val args = arrayOf<Pair<String, Any?>>("course_id" to detail.id.toString(),
                    "display_batch_download" to true)
            goActivity(CourseFilesActivity::class.java, args)
        }
    }

    fun processFileClick(file: CourseFile) {
        val detail = courseDetail ?: return
        val sku = detail.sku ?: return
        if (sku.hasBuy) {
            // The suffix check is case-sensitive, so a url ending in PDF goes to the router
            // instead. If mvpActivity is null, nothing opens.
            if (file.url.endsWith("pdf")) {
                mvpActivity?.let {
                    val args = arrayOf<Pair<String, Any?>>("pdf_url" to file.url,
                            "pdf_title" to file.name)
                    it.internalStartActivity(PdfViewActivity::class.java, args)
                }
            } else {
                MbaRouter.routerWithUrl(file.url)
            }
        } else {
            viewNotify {
                // A course with a price gets the not-bought message; one with salePrice 0 or less
                // gets the not-joined message.
                toastShort(if (sku.salePrice > 0) R.string.course_not_buy_alert else R.string.course_not_join_alert)
            }
        }
    }

}
