/*
 * Defines user roles as single-bit flags that combine into one Int mask, and turns such a mask
 * into named permissions. Right keeps the mask, and each of its properties tests bits with the iss
 * extension below, ORing over the roles that grant it. The companion's right() wraps a raw mask.
 * For example, a mask of Member or RD is 2 + 256 = 258, so watchHDVideo and switchEnvironment are
 * true while liveAdmin is false.
 */
package com.elrelio.logic.sys

/**
 * Each role holds its own bit, so roles join with or and are tested with and. A new role needs a
 * bit that no other constant uses, or the two roles could not be told apart.
 */
enum class UserRole constructor(val role: Int) {
    //普通注册用户
    Normal(1),
    //VIP
    Member(1 shl 1),
    //导师
    Tutor(1 shl 2),
    //助教
    Assistant(1 shl 3),
    //学管
    CustomerService(1 shl 4),
    //销售
    Counselor(1 shl 5),
    //渠道
    Agent(1 shl 6),
    //运营
    Operation(1 shl 7),
    //研发
    RD(1 shl 8),
    //直播admin
    LiveAdmin(1 shl 9),
    //直播屏蔽词admin
    ShieldAdmin(1 shl 18);

    /**
     * A mask with only Normal set grants nothing here, since no property checks that bit. Because
     * this is a data class, two Rights are equal when their masks are equal. dimensionDoor passes
     * for the same staff roles as the others plus LiveAdmin and ShieldAdmin.
     */
    data class Right constructor(private val roles: Int) {
        //观看高清视频
        val watchHDVideo: Boolean
            get() = Member.iss(roles)
        //支持多线下载
        val multiLineDownload: Boolean
            get() = Member.iss(roles)
        //无限制添加笔记
        val unlimitedAddNotes: Boolean
            get() = Member.iss(roles)
        //无限制回复评论
        val unlimitedComment: Boolean
            get() = Tutor.iss(roles)
                    || Assistant.iss(roles)
                    || CustomerService.iss(roles)
                    || Counselor.iss(roles)
                    || Agent.iss(roles)
                    || Operation.iss(roles)
                    || RD.iss(roles)
        //查看用户信息，笔记评论点赞
        val viewUsers: Boolean
            get() = Tutor.iss(roles)
                    || Assistant.iss(roles)
                    || CustomerService.iss(roles)
                    || Counselor.iss(roles)
                    || Agent.iss(roles)
                    || Operation.iss(roles)
                    || RD.iss(roles)
        //查看笔记评论点赞
        val dimensionDoor: Boolean
            get() = Tutor.iss(roles)
                    || Assistant.iss(roles)
                    || CustomerService.iss(roles)
                    || Counselor.iss(roles)
                    || Agent.iss(roles)
                    || Operation.iss(roles)
                    || ShieldAdmin.iss(roles)
                    || LiveAdmin.iss(roles)
                    || RD.iss(roles)
        //跳转到其他环境
        val switchEnvironment: Boolean
            get() = RD.iss(roles)
        //显示内测版的标识
        val isInsider: Boolean
            get() = Tutor.iss(roles)
                    || Assistant.iss(roles)
                    || CustomerService.iss(roles)
                    || Counselor.iss(roles)
                    || Agent.iss(roles)
                    || Operation.iss(roles)
                    || RD.iss(roles)
        /**
         * These three each check one role alone, unlike the staff checks above, which pass if any
         * listed bit is set.
         */
        val liveAdmin: Boolean
            get() = LiveAdmin.iss(roles)
        val isShieldAdmin: Boolean
            get() = ShieldAdmin.iss(roles)
        val isRD: Boolean
            get() = RD.iss(roles)

    }

    companion object {
        fun right(roles: Int): Right = Right(roles)
    }
}

// True when the given role bit mask contains this role
fun UserRole.iss(roles: Int): Boolean = (role and roles) != 0
