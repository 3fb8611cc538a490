/*
 * Callbacks for local playback: the media list, which media to play, pause requests, timer start,
 * and dialog setup.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.player.mdoel.DoubleVodMedia

interface LocalVodView: MVPView {

    fun provideMediaList(vodMediaList: List<DoubleVodMedia>)

    fun play(vodMedia: DoubleVodMedia)

    fun needPause()

    fun onTimerStart()

    fun setupNoteDialog()

    fun setupPlusTryDialog(left:Int)

}
