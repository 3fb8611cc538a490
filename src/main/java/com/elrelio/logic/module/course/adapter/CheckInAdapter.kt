/*
 * A RecyclerView adapter for a check-in page that renders SignInBean rows, where the view type
 * picks the layout and the row's data field is cast to that type's payload: UserSignInfo, String,
 * AssignmentBean, a CheckInSpuList list or a CourseBanner list. convert sends each holder to its
 * bind method by view type. Each bind method registers child view ids with the holder, so the
 * host's item-child click listener receives sign-in, reminder, task-button and view-more taps,
 * while taps on goods go to the callback set by doGoodsClick. The welfare row also starts one
 * shared CountDownTimer that writes into countDownView; timerCancel drops that timer and
 * timerReStart builds it again with a freshly read remaining time.
 */
package com.elrelio.logic.module.course.adapter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.TimeUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.logic.module.home.adapter.BannerImageLoader
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.MBABanner
import com.elrelio.service_lib.api.bean.AssignmentBean
import com.elrelio.service_lib.api.bean.CheckInSpuList
import com.elrelio.service_lib.api.bean.CourseBanner
import com.elrelio.service_lib.api.bean.DSBConfig
import com.elrelio.service_lib.api.bean.SignInBean
import com.elrelio.service_lib.api.bean.UserSignInfo
import com.youth.banner.BannerConfig

class CheckInAdapter : BaseMultiItemQuickAdapter<SignInBean, BaseViewHolder>(mutableListOf()) {

    /**
     * Created at most once: timerStart does nothing while this is non-null, so only timerCancel
     * lets a new timer be built.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Reassigned on every welfare bind, so the running timer always writes to the tv_count_down of
     * the most recently bound welfare row.
     */
    var countDownView: TextView? = null

    init {
        addItemType(0, R.layout.item_sign_week_day)
        addItemType(1, R.layout.item_sign_title)
        addItemType(2, R.layout.item_sign_task)
        addItemType(3, R.layout.item_new_sign_week_day)
        addItemType(4, R.layout.item_new_sign_today_task_title)
        addItemType(5, R.layout.item_new_sign_task)
        addItemType(6, R.layout.item_new_sign_limit_welfare)
        addItemType(8, R.layout.item_new_sign_limit_task_title)
        addItemType(9, R.layout.item_sign_banner)
    }

    /**
     * Built once and shared by every day cell; createCoinListView gives already-checked days this
     * background and unchecked days the next one.
     */
    private val checkInCoinBg: Drawable = ShapeBuilder().run {
        corner(20f)
        solid("#EDEFF2")
        build()
    }
    private val notCheckInCoinBg: Drawable = ShapeBuilder().run {
        corner(20f)
        solid("#FDF6E3")
        build()
    }


    /**
     * Fills the welfare row with one cell per goods item and starts the countdown. The goods
     * container is emptied first, so a recycled holder is fully refilled instead of gaining
     * duplicate cells.
     */
    private fun newWelfare(viewHolder: BaseViewHolder, signInBean: SignInBean?) {
        // The list cast is unchecked, so only null or non-list data returns early; that leaves the
        // row's previous cells in place.
        val data = signInBean?.data as? MutableList<CheckInSpuList> ?: return
        val itemView = viewHolder.itemView
        countDownView = itemView.findViewById(R.id.tv_count_down)
        itemView.findViewById<LinearLayout>(R.id.ll_mall).removeAllViews()
        data.forEach { check ->
            val view = View.inflate(itemView.context, R.layout.item_new_sign_mall, null)
            view.findViewById<ImageView>(R.id.iv_img)
                .loadImageRoundedCorners(check.coverImage, 10.dp)
            view.findViewById<TextView>(R.id.tv_title).text = check.spuName
            val spanUtils = SpanUtils.with(view.findViewById(R.id.tv_price))
                .append(check.coinNum.toString()).setFontSize(16, true)
                .setForegroundColor(color(view.context, R.color.colorNewDot))
                .appendSpace(2.dp)
                .append(view.context.getString(R.string.coin)).setFontSize(11, true)
                .setForegroundColor(color(view.context, R.color.colorNewDot))
            // The price is coins, then the coin label, then "+" only when both a coin amount and a
            // non-"0" sale price exist, then the sale price with 元. For example, coinNum 100 and
            // showSalePrice "9.9" give "100 coin+9.9元", while coinNum 0 and "9.9" give "0
            // coin9.9元" followed by a spacer.
            if (((check.coinNum ?: 0) > 0) && (check.showSalePrice ?: "0") != "0") {
                spanUtils.append("+")
                    .setFontSize(11, true)
                    .setForegroundColor(color(view.context, R.color.mba_primary_text_color))
            }
            if ((check.showSalePrice ?: "0") != "0") {
                spanUtils.append(check.showSalePrice.toString() + "元")
                    .setFontSize(11, true)
                    .setForegroundColor(color(view.context, R.color.mba_primary_text_color))
            }
            // When there is no coin amount, a space at the large 16 size is added to the end of
            // the price text.
            if ((check.coinNum ?: 0) <= 0) {
                spanUtils.append(" ").setFontSize(16, true)
            }
            spanUtils.create()
            view.findViewById<TextView>(R.id.tv_original_price).run {
                text = String.format(context.getString(R.string.com_old_price_temp),check.formatPrice.toString())
                // Assigning flags replaces every paint flag with strike-through alone, which is
                // why anti-aliasing is switched back on right after.
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                paint.isAntiAlias = true
            }
            view.findViewById<TextView>(R.id.tv_to_buy).background = ShapeBuilder().apply {
                solid(R.color.colorNewDot)
                corner(17f)
            }.build()
            // goodsClick is read when the tap happens, so a callback registered after binding
            // still receives the spuId.
            view.click {
                check.spuId?.let { goodsClick?.invoke(it) }
            }
            // The view was inflated without a parent and has no layout params until addView
            // creates LinearLayout ones, so the cast below has to come after this call.
            itemView.findViewById<LinearLayout>(R.id.ll_mall).addView(view)
            // For example, on a 1080 px screen where 90.dp is 270 px, each cell is (1080 - 270) /
            // 3 = 270 px wide, plus 8.dp margin on each side.
            val lp = view.layoutParams as LinearLayout.LayoutParams
            // three goods share the row width
            lp.width = (ScreenUtils.getScreenWidth() - 90.dp) / 3
            lp.setMargins(8.dp, 0, 8.dp, 0)
            view.layoutParams = lp

        }
        // Rebinding does not restart the countdown, because timerStart only builds the timer when
        // none exists.
        timerStart()
        viewHolder.addOnClickListener(R.id.tv_view_more)

    }


    /**
     * Binds the summary card for types 0 and 3. Type 0 draws its gradient on a separate top view
     * over a white card, while type 3 puts the gradient on the whole card with larger corners.
     */
    private fun signDayView(viewHolder: BaseViewHolder, signInBean: SignInBean?) {
        val checkInfoBean = signInBean?.data as? UserSignInfo ?: return
        val itemView = viewHolder.itemView
        SpanUtils.with(itemView.findViewById(R.id.tv_total_sign))
            .append("已累计签到 ")
            .append((checkInfoBean.totalSignin ?: 0).toString())
            .setForegroundColor(Color.parseColor("#FFFFA800"))
            .append(" 天")
            .create()
        if (viewHolder.itemViewType == 0) {
            itemView.findViewById<View>(R.id.view_top).apply {
                background = ShapeBuilder().run {
                    corner(10f, 10f)
                    gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#FFFFF8E5", "#FFFFFFFF")
                    build()
                }
            }
            itemView.background = ShapeBuilder().run {
                corner(10f)
                solid(R.color.colorWhite)
                build()
            }
        } else {
            itemView.background = ShapeBuilder().run {
                corner(20f)
                gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#FFFFF8E5", "#FFFFFFFF")
                build()
            }
        }
        // todaySignIn is nullable. When it is null, the button shows the not-yet-signed label and
        // orange gradient but stays disabled, because it is enabled only when the value is exactly
        // false.
        itemView.findViewById<TextView>(R.id.tv_sign).text =
            if (checkInfoBean.todaySignIn == true) itemView.context.getString(R.string.coin_sign_ok)
            else itemView.context.getString(R.string.coin_sign)

        itemView.findViewById<TextView>(R.id.tv_sign).isEnabled = checkInfoBean.todaySignIn == false
        itemView.findViewById<TextView>(R.id.tv_sign).background = ShapeBuilder().run {
            corner(24f)

            if (checkInfoBean.todaySignIn == true) {
                // The text colour is set inside the shape block so that a single todaySignIn
                // branch chooses both the colour and the background.
                itemView.findViewById<TextView>(R.id.tv_sign).setTextColor(color(itemView.context, R.color.mba_prompt_text_color))
                solid("#EDEFF2")
            } else {
                itemView.findViewById<TextView>(R.id.tv_sign).setTextColor(color(itemView.context, R.color.colorWhite))
                gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#FFB848", "#FF9126")
            }
            build()
        }
        // The reminder icon and its label both follow isNotifyEnable; the host reacts to taps on
        // rl_sign_notify, which is registered below.
        itemView.findViewById<ImageView>(R.id.sw_sign_notify).setImageResource(if (checkInfoBean.isNotifyEnable) R.drawable.icon_coin_remind_open else R.drawable.icon_coin_remind_close)
        itemView.findViewById<TextView>(R.id.tv_sign_notify).text =
            mContext.getString(if (checkInfoBean.isNotifyEnable) R.string.ds_coin_sign_notice_on else R.string.ds_coin_sign_notice_off)
        createCoinListView(itemView, checkInfoBean)
        viewHolder.addOnClickListener(R.id.tv_sign)
        viewHolder.addOnClickListener(R.id.rl_sign_notify)
    }

    private fun signTitleView(viewHolder: BaseViewHolder, signInBean: SignInBean?) {
        // A missing or non-String payload passes null to setText.
        viewHolder.setText(R.id.tv_task_group_title, signInBean?.data as? String)
    }

    /**
     * Binds a task row for types 2 and 5. Limited tasks show only the name; other tasks append
     * progress, so a task with 1 of 3 done reads as name plus "1/3".
     */
    private fun signTaskView(viewHolder: BaseViewHolder, signInBean: SignInBean?) {
        val bean = signInBean?.data as? AssignmentBean
        val itemView = viewHolder.itemView
        itemView.findViewById<ImageView>(R.id.iv_task_icon).loadImage(bean?.icon)
        itemView.findViewById<TextView>(R.id.tv_task_title).text = if (signInBean?.limitTask == true) bean?.assignmentName
        else "${bean?.assignmentName}${bean?.quantityComplete}/${bean?.quantityTotal}"
        itemView.findViewById<TextView>(R.id.tv_sign_reward).text =
            String.format(mContext.getString(R.string.ds_coin_add_num), bean?.dsbCount)
        // Only assignmentState 2 plays and shows the coin animation; every other state stops and
        // hides it, so a recycled row does not keep playing.
        if (bean?.assignmentState == 2) {
            itemView.findViewById<LottieAnimationView>(R.id.iv_coin_right)?.playAnimation()
            itemView.findViewById<LottieAnimationView>(R.id.iv_coin_right)?.visible()
        } else {
            itemView.findViewById<LottieAnimationView>(R.id.iv_coin_right)?.cancelAnimation()
            itemView.findViewById<LottieAnimationView>(R.id.iv_coin_right)?.gone()
        }
        itemView.findViewById<TextView>(R.id.tv_task_sign).text = bean?.buttonDesc
        // States 1 and 2 share the active button style: type 5 gets white text on a gradient, type
        // 2 gets theme-coloured text on a stroked light fill. State 3 is grey. Any other state
        // sets no background or text colour, so the view keeps whatever it had before.
        when (bean?.assignmentState) {
            1, 2 -> {
                itemView.findViewById<TextView>(R.id.tv_task_sign).background =
                    if (viewHolder.itemViewType == 5) {
                        itemView.findViewById<TextView>(R.id.tv_task_sign)
                            .setTextColor(color(itemView.context, R.color.colorWhite))
                        ShapeBuilder().run {
                            corner(27f)
                            gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#FFFF719C", "#FFF9525E")
                            build()
                        }
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_task_sign)
                            .setTextColor(color(itemView.context, R.color.colorTheme))
                        ShapeBuilder().run {
                            corner(27f)
                            solid("#FFE8EFFF")
                            stroke("#FFC4D6FF", 0.5f)
                            build()
                        }
                    }
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.tv_task_sign).background = ShapeBuilder().run {
                    corner(27f)
                    solid("#FFEDEFF2")
                    build()
                }
                itemView.findViewById<TextView>(R.id.tv_task_sign).setTextColor(Color.parseColor("#FF808080"))
            }
        }
        itemView.findViewById<LinearLayout>(R.id.ll_task_root).background = ShapeBuilder().run {
            // Only the last row of a group rounds its last two corners, 20 for type 5 and 10
            // otherwise; every other row is square so the stacked rows read as one card.
            if (signInBean?.isLast == true) {
                corner(
                    0f,
                    0f,
                    if (viewHolder.itemViewType == 5) 20f else 10f,
                    if (viewHolder.itemViewType == 5) 20f else 10f
                )
            } else {
                corner(0f, 0f, 0f, 0f)
            }
            solid(R.color.colorWhite)
            build()
        }
        viewHolder.addOnClickListener(R.id.tv_task_sign)
    }

    /**
     * Builds or rebinds one cell per dsbConfig entry. For example, 7 entries over 7 existing cells
     * are rebound in place, 7 entries over 5 cells are cleared and all 7 are inflated again, and a
     * null list just empties the container.
     */
    private fun createCoinListView(itemView: View, checkInfoBean: UserSignInfo) {
        val dayNumList: List<DSBConfig>? = checkInfoBean.dsbConfig
        itemView.findViewById<LinearLayout>(R.id.ll_sign_day).also {
            // reuse the day views when their count matches, otherwise rebuild them
            if (!(dayNumList != null && it.childCount == dayNumList.size)) it.removeAllViews()
            dayNumList?.forEachIndexed { index, check ->
                val childView = if (it.childCount == dayNumList.size) it.getChildAt(index)
                else {
                    View.inflate(mContext, R.layout.item_check_in_day_num, null).apply {
                        it.addView(this)
                        val lp = this.layoutParams as LinearLayout.LayoutParams
                        // Zero width with weight 1 splits the row evenly among the day cells.
                        lp.width = 0
                        lp.weight = 1f
                        lp.setMargins(5.dp, 0, 5.dp, 0)
                        this.layoutParams = lp
                    }
                }
                childView.findViewById<ImageView>(R.id.iv_coin).visible(check.check)
                childView.findViewById<LottieAnimationView>(R.id.la_coin).visible(!check.check)
                if (check.check) {
                    childView.findViewById<LinearLayout>(R.id.ll_coin).background = checkInCoinBg
                    childView.findViewById<LottieAnimationView>(R.id.la_coin).cancelAnimation()
                }
                if (!check.check) {
                    childView.findViewById<LinearLayout>(R.id.ll_coin).background = notCheckInCoinBg
                    // Only when today is exactly unsigned does the cell at index continuousDays
                    // animate. For example, with 2 consecutive days the third cell (index 2) plays
                    // and all others stop.
                    if (checkInfoBean.todaySignIn != false) {
                        childView.findViewById<LottieAnimationView>(R.id.la_coin).cancelAnimation()
                    } else {
                        if (checkInfoBean.continuousDays == index) {
                            childView.findViewById<LottieAnimationView>(R.id.la_coin).playAnimation()
                        } else childView.findViewById<LottieAnimationView>(R.id.la_coin).cancelAnimation()
                    }
                }
                // Cells show the reward as "+N" and the day label as 第N天 using days from the
                // config, not the loop index.
                childView.findViewById<TextView>(R.id.tv_num).text = "+${check.dsbNum}"
                childView.findViewById<TextView>(R.id.tv_day).text = "第${check.days}天"
            }
        }
    }

    /**
     * Set through doGoodsClick and invoked with the spuId of the tapped goods cell.
     */
    private var goodsClick: ((Long) -> Unit)? = null

    /**
     * Types 4 and 8 have no branch here, so their layouts show only their static content.
     */
    override fun convert(viewHolder: BaseViewHolder, signInBean: SignInBean?) {
        when (viewHolder.itemViewType) {
            0, 3 -> signDayView(viewHolder, signInBean)
            1 -> signTitleView(viewHolder, signInBean)
            2, 5 -> signTaskView(viewHolder, signInBean)
            6 -> newWelfare(viewHolder, signInBean)
            9 -> {
                // The listener captures this bind's list and maps the clicked position to a
                // banner, which it routes to and reports as an ad click.
                val data = signInBean?.data as? MutableList<CourseBanner> ?: return
                viewHolder.getView<MBABanner>(R.id.dsb_banner).setOnBannerListener { pos ->
                    val banner = data[pos]
                    MbaRouter.routerWithUrl(banner.relaUrl)
                    MBA_Click.reportAdClick(
                        "固定运营位",
                        "签到页",
                        "banner", banner.name, banner.id.toString()
                    )
                }.setIndicatorGravity(BannerConfig.RIGHT)
                    .setImageLoader(BannerImageLoader()).setImages(data).start()
            }
        }
    }

    /**
     * The remaining time is read from UserController only when the timer is built. Each second the
     * remaining milliseconds are converted to whole seconds for the formatter, so 3,725,000 ms is
     * passed as 3725. The timer is always created but started only for a new user whose welfare
     * has not expired; otherwise countDownView keeps its layout text.
     */
    private fun timerStart() {
        if (countDownTimer == null) {
            val surplusWelfareTime = UserController.surplusWelfareTime()
            countDownTimer = object : CountDownTimer(surplusWelfareTime, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    countDownView?.text = TimeUtils.friendlyTimeSpan2(millisUntilFinished / 1000)
                }

                override fun onFinish() {
                    countDownView?.text = mContext.getString(R.string.new_welfare_expired)
                }
            }
            if (UserController.isNewUser() && !UserController.isWelfareExpire()) {
                countDownTimer?.start()
            }
        }
    }

    /**
     * Cancelling first clears the field, which lets timerStart build a new timer from a fresh
     * remaining time.
     */
    fun timerReStart() {
        timerCancel()
        timerStart()
    }

    /**
     * Clearing the field is what allows the next timerStart to create a timer again.
     */
    fun timerCancel() {
        countDownTimer?.cancel()
        countDownTimer = null
    }


    /**
     * Replaces any earlier callback; welfare cells read it at tap time.
     */
    fun doGoodsClick(goodsClick: (Long) -> Unit) {
        this.goodsClick = goodsClick
    }

}
