/*
 * Marker interface that extends MVPView without adding any members.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView

interface BaseMVPView : MVPView
