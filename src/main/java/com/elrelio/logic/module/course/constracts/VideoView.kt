/*
 * View interface with no members beyond MVPView.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView

interface VideoView : MVPView
