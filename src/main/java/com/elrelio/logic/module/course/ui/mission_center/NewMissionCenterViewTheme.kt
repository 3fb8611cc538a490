/*
 * Sets up the newer check-in screen on top of MissionCenterTheme. onCreate attaches the inherited
 * adapter to the fragment's sign-in RecyclerView and adds a header with a shop button. checkInTask
 * then refreshes the header's coin count and replaces the rows. onCreate needs the fragment view
 * to exist and must run before data arrives.
 */
package com.elrelio.logic.module.course.ui.mission_center

import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.course.constracts.DSBTaskPresenter
import com.elrelio.service_lib.api.bean.SignInBean
import kotlin.LazyThreadSafetyMode

class NewMissionCenterViewTheme(
    override val fragment: DSBTaskFragment?,
    override val presenter: DSBTaskPresenter?
) : MissionCenterTheme(fragment, presenter) {

    /**
     * Inflated on first access with no parent, so the adapter can attach it.
     * LazyThreadSafetyMode.NONE means it must only be touched from one thread. The shop button
     * gets a rounded background built in code.
     */
    private val headerViewTop by lazy(LazyThreadSafetyMode.NONE) {
        View.inflate(fragment?.requireContext(), R.layout.item_new_sign_top, null).apply {
            val tvShop = findViewById<TextView>(R.id.tv_shop)
            val drawableBuilder = ShapeBuilder()
            drawableBuilder.solid("#B5B5000E")
            drawableBuilder.corner(33F)
            tvShop.background = drawableBuilder.build()
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        fragment?.run {
            view!!.findViewById<RecyclerView>(R.id.recycler_view_sign)
                .setBackgroundColor(Color.parseColor("#E4394B"))
            //设置layoutParams
            val recyclerView: RecyclerView =
                view!!.findViewById(R.id.recycler_view_sign)
            // The cast requires the RecyclerView's parent to be a RelativeLayout and throws
            // ClassCastException otherwise. The params are assigned back unchanged.
            val layoutParams: RelativeLayout.LayoutParams =
                recyclerView.layoutParams as RelativeLayout.LayoutParams
            recyclerView.layoutParams = layoutParams
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter
            adapter.bindToRecyclerView(recyclerView)
            recyclerView.itemAnimator = null
            adapter.addHeaderView(headerViewTop)
            click(headerViewTop.findViewById<TextView>(R.id.tv_shop)) {
                toShop()
            }
        }
    }

    override fun checkInTask(data: List<SignInBean>) {
        super.checkInTask(data)
        // This is the same lazily created header instance that onCreate added, so the coin label
        // visible in the list is the one updated.
        headerViewTop?.findViewById<TextView>(R.id.tv_gold_coin_num)?.let { bindCoinView(it) }
        adapter.setNewData(data)
    }
}
