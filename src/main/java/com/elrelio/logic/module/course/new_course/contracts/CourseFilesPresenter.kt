/*
 * Fetches one type's handouts for a course and opens a chosen file in the PDF viewer. Set courseId
 * and handoutsType before calling loadFiles.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.pdfViewer.PdfViewActivity
import com.elrelio.service_lib.api.bean.CourseFile
import com.elrelio.service_lib.api.bean.HandoutsType
import com.elrelio.service_lib.client.ApiClient

class CourseFilesPresenter(view: CourseFilesView) : BaseRCPresenter<CourseFilesView>(view) {
    var courseId: String = ""
    var handoutsType: HandoutsType? = null

    fun loadFiles() {
        // While handoutsType is null, no request is sent.
        handoutsType?.also {
            // No failure callback is passed, and null data leaves the view untouched.
            request({
                ApiClient.retrofit().handoutsByType(courseId, it.fileType)
            }, {
                val fileCourseFile = it.data
                if (fileCourseFile != null) {
                    viewNotify { provideHandouts(fileCourseFile) }
                }
            })
        }
    }

    fun processFileClick(file: CourseFile) {
        // The file's url and name go to the viewer under the keys pdf_url and pdf_title.
        viewNotify { goActivity(PdfViewActivity::class.java, arrayOf("pdf_url" to file.url, "pdf_title" to file.name)) }
    }
}
