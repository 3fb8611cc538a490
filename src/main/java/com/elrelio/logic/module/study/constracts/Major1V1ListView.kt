/*
 * Contract for one-on-one lists; both callbacks default to no-ops, so implementers override only
 * what they need.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.SSBComment
import com.elrelio.service_lib.api.bean.Subject

interface Major1V1ListView :MVPView{
    fun provideSubject(subject: List<Subject>) {}
    fun provideListData(data: List<SSBComment>) {}


}
