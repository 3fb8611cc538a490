/*
 * A four-tab subject switcher that inflates its own layout, shows one checked indicator at a time,
 * and gives an attached RecyclerView a white background whose rounded top corners depend on the
 * selected subject. Subjects are numbered 1 logic, 2 math, 3 English, 4 writing, both in the click
 * handlers and in setCurrentTab. Until injectRecyclerView supplies the list, setCurrentTab only
 * records the subject and calls any callback already set. setTabName writes predicted scores into
 * the four score views and hides a score and its unit when the value is -1.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.R
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.module.question_v2.utils.ESEntity

class StudySituationTab @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var recyclerView: RecyclerView? = null

    /**
     * Used for writing (subject 4): only the first corner radius passed to ShapeBuilder is 16, the
     * rest are 0.
     */
    private val topLeftVPDrawable: Drawable =
        ShapeBuilder().apply {
            corner(16f, 0f, 0f, 0f)
            solid(R.color.colorWhite)
        }.build()

    /**
     * Used for logic (subject 1): only the second corner radius is 16.
     */
    private val topRightVPDrawable: Drawable =
        ShapeBuilder().apply {
            corner(0f, 16f, 0f, 0f)
            solid(R.color.colorWhite)
        }.build()

    /**
     * Used for math, English and unknown subjects: the first two corner radii are 16.
     */
    private val topLeftRightVPDrawable: Drawable =
        ShapeBuilder().apply {
            corner(16f, 16f, 0f, 0f)
            solid(R.color.colorWhite)
        }.build()

    fun tvMathScore() = findViewById<TextView>(R.id.tv_math_score)
    fun tvLogicScore() = findViewById<TextView>(R.id.tv_logic_score)
    fun tvEnglishScore() = findViewById<TextView>(R.id.tv_english_score)
    fun tvWritingScore() = findViewById<TextView>(R.id.tv_writing_score)

    /**
     * The indicator shown now; showTab hides it before showing another, so at most one indicator
     * is visible at a time.
     */
    private var currentCheckedView: FrameLayout? = null

    // 科目: 1 逻辑, 2 数学, 3 英语, 4 写作
    private var tabSubject = 1

    init {
        // Inflation must come before the click bindings, because those findViewById calls look
        // inside this layout.
        inflate(context, R.layout.view_study_situation_tab, this)
        //切换 tab
        findViewById<TextView>(R.id.tab_logic).click { setCurrentTab(1) }
        findViewById<TextView>(R.id.tab_math).click { setCurrentTab(2) }
        findViewById<TextView>(R.id.tab_english).click { setCurrentTab(3) }
        findViewById<TextView>(R.id.tab_writing).click { setCurrentTab(4) }
    }

    /**
     * 绑定 RecyclerView 与切换回调
     */
    fun injectRecyclerView(
        rv: RecyclerView, onTabChange: (Int) -> Unit
    ) {
        this.recyclerView = rv
        // The stored subject is applied before onTabChange is replaced, so the new callback is not
        // called for this first restyle. On a first call, tabSubject is 1, so the logic indicator
        // shows and the list gets the second-corner shape.
        setCurrentTab(tabSubject)
        this.onTabChange = onTabChange
    }

    fun setCurrentTab(subject: Int) {
        val recyclerView = recyclerView
        if (recyclerView != null) {
            // A subject outside 1 to 4 leaves the indicator as it was but still sets the
            // two-corner background and is stored below.
            when (subject) {
                1 -> {
                    val vp = topRightVPDrawable
                    val view: FrameLayout = findViewById(R.id.fl_checked_logic)
                    showTab(view)
                    recyclerView.background = vp
                }

                2 -> {
                    val vp = topLeftRightVPDrawable
                    val view: FrameLayout = findViewById(R.id.fl_checked_math)
                    showTab(view)
                    recyclerView.background = vp
                }

                3 -> {
                    val vp = topLeftRightVPDrawable
                    val view = findViewById<FrameLayout>(R.id.fl_checked_english)
                    showTab(view)
                    recyclerView.background = vp
                }

                4 -> {
                    val vp = topLeftVPDrawable
                    val view = findViewById<FrameLayout>(R.id.fl_checked_writing)
                    showTab(view)
                    recyclerView.background = vp
                }

                else -> recyclerView.background = topLeftRightVPDrawable
            }
        }
        // The subject is stored even when no list is attached yet, so a later injectRecyclerView
        // applies it.
        tabSubject = subject
        onTabChange?.invoke(subject)
    }

    private fun showTab(frameLayout: FrameLayout) {
        currentCheckedView?.let {
            it.gone()
        }
        frameLayout.visible()
        currentCheckedView = frameLayout
    }

    var onTabChange: ((subject: Int) -> Unit)? = null

    //预测分数展示
    fun setTabName(predictScore: List<ESEntity>) {
        // The list is read by fixed position: index 3 is logic, 4 math, 2 English and 5 writing. A
        // list with fewer than six entries throws IndexOutOfBoundsException.
        predictScore[3].score.apply {
            setScore(this, findViewById<TextView>(R.id.tv_logic_score), findViewById(R.id.tv_logic_score_unit))
        }
        predictScore[4].score.apply {
            setScore(this, findViewById<TextView>(R.id.tv_math_score), findViewById(R.id.tv_math_score_unit))
        }
        predictScore[2].score.apply {
            setScore(this, findViewById<TextView>(R.id.tv_english_score), findViewById(R.id.tv_english_score_unit))
        }
        predictScore[5].score.apply {
            setScore(this, findViewById<TextView>(R.id.tv_writing_score), findViewById(R.id.tv_writing_score_unit))
        }
    }

    private fun setScore(score: Int, scoreView: TextView, unitView: TextView) {
        (score != -1).also {
            scoreView.visible(it)
            unitView.visible(it)
        }
        // The text and the font are set even when the views were just hidden.
        scoreView.text = score.toString()
        scoreView.typeface = getFontType(context, "D-DIN-PRO-800-ExtraBold.otf")
    }
}
