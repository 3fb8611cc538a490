/*
 * Builds the app's launcher shortcuts and installs them as dynamic shortcuts through the system
 * ShortcutManager. initShortcut picks one of two lists based on ProjectController.isGK(). Each
 * entry is made by createShortcutInfo and the finished list goes to registerShortcut, which
 * replaces the dynamic shortcuts set before. Every shortcut opens SplashActivity with a router
 * link in the to_page_router extra, so the target page is reached only after the splash screen.
 * Both lists reuse the same four IDs, so moving from one variant to the other overwrites entries
 * rather than adding new ones.
 */
package com.elrelio.logic.sys.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import com.elneren.common.channel.ChannelUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.SplashActivity
import com.elrelio.logic.sys.ProjectController

@RequiresApi(Build.VERSION_CODES.O)
object ShortcutManagerUtils {
    /**
     * Both variants share these IDs, so each slot keeps its ID whichever list is registered.
     */
    private const val SHORTCUT_ID_SEE_COURSE = "see_course"
    private const val SHORTCUT_ID_SWEEP = "sweep"
    private const val SHORTCUT_ID_SYS_COURSE = "sys_course"
    private const val SHORTCUT_ID_PICTURE_SEARCH_QUES = "picture_search_ques"

    /**
     * 初始化快捷方式
     */
    fun initShortcut(context: Context) {
        // Returns early below API 28, so on API 26 and 27 nothing is registered and any dynamic
        // shortcuts set earlier are left as they are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        // Only one of the two lists is registered per call, and a later call replaces the earlier
        // set.
        if (ProjectController.isGK()) {
            registerGkShortcut(context)
        } else {
            registerOtherShortcut(context)
        }
    }

    /**
     * 其他
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun registerOtherShortcut(context: Context) {
        val shortcuts = mutableListOf<ShortcutInfo>()

        //进入我的班次
        val seeCourseIntent = createShortcutInfo(
            context, SHORTCUT_ID_SEE_COURSE,
            R.string.shortcuts_go_to_class,
            R.drawable.ic_shortcuts1,
            "https://www.shortcut.example/home?tab=1"
        )
        shortcuts.add(seeCourseIntent)

        //拍照搜题
        if (!ChannelUtils.isHuawei()) {
            val picSearchQuesIntent = createShortcutInfo(
                context, SHORTCUT_ID_PICTURE_SEARCH_QUES,
                R.string.ques_pic_search,
                R.drawable.ic_shortcuts2,
                "https://www.shortcut.example/home?tab=2"
            )
            shortcuts.add(picSearchQuesIntent)
        }

        //获取系统课程免费试听
        val sysCourseIntent = createShortcutInfo(
            context, SHORTCUT_ID_SYS_COURSE,
            R.string.shortcuts_free_course,
            R.drawable.ic_shortcuts3,
            "https://www.shortcut.example/special_course/10"
        )
        shortcuts.add(sysCourseIntent)

        //扫一扫
        val sweepIntent = createShortcutInfo(
            context, SHORTCUT_ID_SWEEP,
            R.string.shortcuts_go_to_scan,
            R.drawable.ic_shortcuts4,
            "https://www.shortcut.example/qr_scan?need_login=true"
        )
        shortcuts.add(sweepIntent)

        registerShortcut(context, shortcuts)
    }

    /**
     * GK
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun registerGkShortcut(context: Context) {
        val shortcuts = mutableListOf<ShortcutInfo>()

        //我的课程
        val myCourseIntent = createShortcutInfo(
            context, SHORTCUT_ID_SEE_COURSE,
            R.string.shortcuts_go_to_class,
            R.drawable.ic_shortcuts1,
            "https://www.shortcut.example/gk/home?tab=2"
        )
        shortcuts.add(myCourseIntent)

        //拍照搜题
        if (!ChannelUtils.isHuawei()) {
            val picSearchQuesIntent = createShortcutInfo(
                context, SHORTCUT_ID_PICTURE_SEARCH_QUES,
                R.string.ques_pic_search,
                R.drawable.ic_shortcuts2,
                "https://www.shortcut.example/gk/home?tab=0"
            )
            shortcuts.add(picSearchQuesIntent)
        }

        // The SYS_COURSE ID is reused here with a different link and purpose, so moving between
        // variants replaces this shortcut instead of adding another.
        val booksIntent = createShortcutInfo(
            context, SHORTCUT_ID_SYS_COURSE,
            R.string.shortcuts_free_course,
            R.drawable.ic_shortcuts3,
            "https://www.shortcut.example/gk/home?tab=1"
        )
        shortcuts.add(booksIntent)

        //扫一扫
        val sweepIntent = createShortcutInfo(
            context, SHORTCUT_ID_SWEEP,
            R.string.shortcuts_go_to_scan,
            R.drawable.ic_shortcuts4,
            "https://www.shortcut.example/gk/qr_scan?need_login=true"
        )
        shortcuts.add(sweepIntent)

        registerShortcut(context, shortcuts)
    }

    /**
     * 动态注册快捷方式
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun registerShortcut(context: Context, shortcuts: List<ShortcutInfo>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val shortcutManager =
                context.getSystemService(ShortcutManager::class.java) as ShortcutManager
            // Clearing first removes shortcuts whose IDs are not in the new list, such as photo
            // search when the Huawei check drops it. The list is then installed in the order it
            // was built.
            shortcutManager.removeAllDynamicShortcuts()
            shortcutManager.dynamicShortcuts = shortcuts
        }
    }

    /**
     * 创建ShortcutInfo
     *
     * @param context        上下文
     * @param id             id
     * @param shortLabelId   shortLabelId
     * @param shortIconId    shortIconId
     * @param link           link
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun createShortcutInfo(
        context: Context,
        id: String,
        @StringRes shortLabelId: Int,
        @DrawableRes shortIconId: Int,
        link: String
    ): ShortcutInfo {
        // This is an explicit intent that always targets SplashActivity. The page to open travels
        // only as the link string in the extra.
        val intent = Intent(context, SplashActivity::class.java)
        intent.action = Intent.CATEGORY_DEFAULT
        intent.putExtra("to_page_router", link)

        // The same string resource is used for both the short label and the long label. The ID
        // decides which existing shortcut this one updates.
        return ShortcutInfo.Builder(context, id)
            .setShortLabel(context.getString(shortLabelId))
            .setLongLabel(context.getString(shortLabelId))
            .setIcon(Icon.createWithResource(context, shortIconId))
            .setIntent(intent)
            .build()
    }


}
