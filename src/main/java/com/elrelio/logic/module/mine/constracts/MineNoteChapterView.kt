/*
 * View for the note-chapter screen, declaring no callbacks of its own.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface MineNoteChapterView : MVPView
