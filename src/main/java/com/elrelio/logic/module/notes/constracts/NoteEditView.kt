/*
 * Marker view contract for the note editing screen, adding nothing to MVPView.
 */
package com.elrelio.logic.module.notes.constracts

import com.elrelio.basic.mvp.MVPView

interface NoteEditView : MVPView
