/*
 * Empty view contract that the full review presenter is bound to.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView

interface FullReviewView:MVPView {
}
