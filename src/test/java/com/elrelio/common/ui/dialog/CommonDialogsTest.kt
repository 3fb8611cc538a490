/*
 * Shows three dialogs on a Robolectric Activity and taps their views through AppDriver. Each test
 * checks that the text is bound, which callbacks fire, and whether the dialog is still showing
 * afterwards. After each show or tap, the main looper is idled so that posted work runs before the
 * asserts. JUnit builds a new instance of the class for each test, so each test gets a fresh
 * activity and driver.
 */
package com.elrelio.common.ui.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.common.ui.R
import com.elrelio.logic.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonDialogsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val driver = AppDriver()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun messageDialogShowsTextAndReportsTheTappedButton() {
        val tapped = mutableListOf<String>()
        val dialog = MessageDialog(activity)
            .setTitle("温馨提示")
            .setMsg("确定删除吗？")
            .actionCallback(conform = { tapped += "conform"; it.dismiss() }, cancel = { tapped += "cancel" })
        dialog.show()
        idle()

        assertEquals("温馨提示", dialog.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("确定删除吗？", dialog.findViewById<TextView>(R.id.tv_msg)!!.text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ll_text_message)!!.visibility)

        driver.tap(dialog.findViewById<TextView>(R.id.tv_cancel)!!)
        // Cancel leaves the dialog open, because its callback never dismisses it.
        assertTrue(dialog.isShowing)
        driver.tap(dialog.findViewById<TextView>(R.id.tv_conform)!!)
        idle()
        // The taps are recorded in the order they happened.
        assertEquals(listOf("cancel", "conform"), tapped)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun mbaDialogOpensItsLayoutAndDismissesBeforeTheClickCallback() {
        var tappedId = 0
        var showingInCallback = true
        val dialog = MBADialog(activity, R.layout.common_ui_dialog_tip)
        // onInitView fills the inflated layout's message, and onClickToDismiss makes both buttons
        // close the dialog.
        dialog.onInitView { it.findViewById<TextView>(R.id.tv_msg)!!.text = "开通会员" }
            .onClickToDismiss(intArrayOf(R.id.tv_conform, R.id.tv_cancel)) { d, v ->
                tappedId = v.id
                // Reading isShowing inside the callback is how the test checks ordering: false
                // means the dialog was dismissed before the callback ran.
                showingInCallback = d.isShowing
            }
        dialog.show()
        idle()

        assertEquals("开通会员", (dialog.view().findViewById<TextView>(R.id.tv_msg)!!).text.toString())
        driver.tap(dialog.findViewById<TextView>(R.id.tv_conform)!!)
        idle()
        assertEquals(R.id.tv_conform, tappedId)
        assertFalse(showingInCallback)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun bottomListDialogShowsTitleAndRowsAndClosesOnTheCloseIcon() {
        val rows = listOf("拍照", "从相册选择")
        // A minimal adapter with one TextView per row, enough to fill the dialog's list.
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = rows[position]
            }

            override fun getItemCount() = rows.size
        }
        val dialog = BottomListDialog(activity)
            .setTitle("选择图片")
            .setLayoutManager(LinearLayoutManager(activity))
            .setAdapter(adapter)
            .build()
        dialog.show()
        idle()

        assertEquals("选择图片", dialog.findViewById<TextView>(R.id.tv_dialog_title)!!.text.toString())
        // The dialog's RecyclerView must hold the very adapter object passed in, compared by
        // identity.
        assertSame(adapter, dialog.findViewById<RecyclerView>(R.id.rv_dialog_list)!!.adapter)
        // The close icon dismisses the dialog without any callback being set.
        driver.tap(dialog.findViewById<View>(R.id.iv_close)!!)
        idle()
        assertFalse(dialog.isShowing)
    }
}
