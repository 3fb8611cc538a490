/*
 * Cloze view contract that adds nothing to MVPView.
 */
package com.elrelio.logic.module.question.v2.cloze

import com.elrelio.basic.mvp.MVPView

interface ClozeMVPView : MVPView
