/*
 * View contract for school details with no methods beyond MVPView.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.basic.mvp.MVPView

interface SchoolDetailView :MVPView
