/*
 * View contract for inviting friends: it receives share posters with the invite text, and a list
 * of ShareRegisterUser entries.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.InviteDoc
import com.elrelio.service_lib.api.bean.ShareRegisterUser

interface InviteFriendView :MVPView{

   fun providePostersAndDoc(posters:List<String>,inviteDoc: InviteDoc)

    /**
     * Each batch carries paging state: whether more entries remain, whether this batch is a
     * refresh, and a total count.
     */
    fun provideInviteList(data:List<ShareRegisterUser>,hasMore:Boolean,isRefresh: Boolean,total:Int)
}
