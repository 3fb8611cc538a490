/*
 * TextView click handler that navigates to the stored router path through MbaRouter, whatever view
 * was clicked.
 */
package com.elrelio.logic.module.question_v2.ui

import android.widget.TextView

import com.elrelio.logic.sys.router.MbaRouter

class ChoiceSchoolClickLambda(private val choiceSchoolRouterPath: String): (TextView) -> Unit {

    override fun invoke(view: TextView) {
        MbaRouter.routerWithUrl(choiceSchoolRouterPath)
    }
}
