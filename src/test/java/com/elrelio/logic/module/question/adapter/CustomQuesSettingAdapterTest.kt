/*
 * Binds a one-topic tree parsed from JSON, with one child point and both choice flags at 0, to the
 * setting adapter on a bare activity, then checks that the header row shows the topic and its
 * counts and that a tap on its checkbox reports one click and ticks the topic and its child.
 */
package com.elrelio.logic.module.question.adapter

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomQuesSettingAdapterTest {

    @Test
    fun headerRowShowsItsTopicAndItsCheckboxTicksTheWholeTopic() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        val topic = Gson().fromJson(
            """{"knowSpecialId":1,"knowSpecialName":"代数","choiceFlag":0,"type":0,"configExamCnt":2,"configQuesCnt":10,
               "subList":[{"knowSpecialId":2,"knowSpecialParentId":1,"knowSpecialName":"方程","choiceFlag":0,"type":1}]}""",
            KnowSpecialTree::class.java
        )
        var reported = 0
        val adapter = CustomQuesSettingAdapter()
        adapter.doOnItemClick { reported++ }
        list.adapter = adapter
        adapter.setNewData(mutableListOf(topic))
        // Lets the list lay out the new data first; until then no view holder exists at position
        // 0.
        shadowOf(Looper.getMainLooper()).idle()

        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("代数", row.findViewById<TextView>(R.id.tv_sub_title_header).text.toString())
        // Expected from the JSON's configExamCnt 2 over configQuesCnt 10.
        assertEquals("2/10", row.findViewById<TextView>(R.id.tv_question_all_num).text.toString())

        // A new driver serves only as the finger here; no app is started.
        com.elrelio.logic.AppDriver().tap(row.findViewById<View>(R.id.iv_check_header))

        assertEquals(1, reported)
        // Both flags were 0 in the JSON, so 1 here shows the tap changed the bound objects
        // themselves.
        assertEquals(1, topic.choiceFlag)
        assertEquals(1, topic.subList!![0].choiceFlag)
    }
}
