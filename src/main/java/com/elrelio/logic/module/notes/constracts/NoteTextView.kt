/*
 * Marker view contract for text notes, declaring nothing beyond MVPView.
 */
package com.elrelio.logic.module.notes.constracts

import com.elrelio.basic.mvp.MVPView

interface NoteTextView :
    MVPView
