/*
 * Shows a two-wheel year and month picker that can return either "all years" or a chosen year and
 * month. Both constructors inflate the layout, apply one shared PickerConfig, then run initData,
 * initYear and initMonth in that order. Turning the year wheel fires onYearListener, which updates
 * isSelectAll and hides or shows the month wheel. Callers read the result through getCurYearStr
 * and getCurMonthStr, which return empty strings when "all" is chosen.
 */
package com.elrelio.logic.module.mine.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.elneren.common.ext.color
import com.elneren.common.ext.invisible
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.timepicker.adapters.ArrayWheelAdapter
import com.elrelio.timepicker.config.PickerConfig
import com.elrelio.timepicker.wheel.OnWheelChangedListener
import java.util.Calendar
import java.util.Date

class YearMonthWheel:FrameLayout{
    /**
     * Index 0 holds the "all" label, so real years start at index 1; getCurYearStr indexes this
     * list with the wheel position, so the two must stay in step.
     */
    private var yearData = arrayListOf<String>()
    private var monthData = arrayListOf<String>()
    private var defaultMonthIndex = 0
    //是否选择了全部年份
    private var isSelectAll = false

    private lateinit var pickerConfig: PickerConfig

    private var yearAdapter:ArrayWheelAdapter<String>?=null

    private var monthAdapter:ArrayWheelAdapter<String>?=null

    /**
     * Position 0 on the year wheel is the "all" entry, so only that position sets isSelectAll;
     * positions 1 and 2 show the month wheel.
     */
    private var onYearListener = OnWheelChangedListener { wheel, oldValue, newValue ->
        isSelectAll = newValue == 0
        displayMonthByYear()
    }

    private var yearWheelView:CustomWheelView? = null
    private var monthWheelView:CustomWheelView? = null

    constructor(context:Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.year_month_wheel,this)
        yearWheelView=findViewById<CustomWheelView>(R.id.year).apply {
            addChangingListener(onYearListener)
        }
        monthWheelView=findViewById<CustomWheelView>(R.id.month)
        pickerConfig = PickerConfig().apply {
            mThemeColor = Color.parseColor("#4D7D8494")
            middleDivisionColor = Color.TRANSPARENT
            mWheelTVNormalColor = context.color(R.color.mba_prompt_text_color)
            mWheelTVSelectorColor = context.color(R.color.mba_theme_normal_color)
            mWheelTVSize = 16
            normalScale = 0.8f
            selectorScale = 1f
        }
        initData()
        initYear()
        initMonth()
    }

    constructor(context:Context,attributeSet: AttributeSet?):this(context,attributeSet,0)

    /**
     * Does the same setup as the single-argument constructor, so any change to the setup must be
     * made in both.
     */
    constructor(context:Context,attributeSet: AttributeSet?,defStyleAttr:Int):super(context,attributeSet,defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.year_month_wheel,this)
        yearWheelView=findViewById<CustomWheelView>(R.id.year).apply {
            addChangingListener(onYearListener)
        }
        monthWheelView=findViewById<CustomWheelView>(R.id.month)
        pickerConfig = PickerConfig().apply {
            mThemeColor = Color.parseColor("#4D7D8494")
            middleDivisionColor = Color.TRANSPARENT
            mWheelTVNormalColor = context.color(R.color.mba_prompt_text_color)
            mWheelTVSelectorColor = context.color(R.color.mba_theme_normal_color)
            mWheelTVSize = 16
            normalScale = 0.8f
            selectorScale = 1f
        }
        initData()
        initYear()
        initMonth()
    }


    /**
     * With a server year Y, yearData becomes ["all", Y-1, Y], and monthData becomes "01" to "12",
     * with single digits padded to two characters.
     */
    private fun initData() {
        val calendar = Calendar.getInstance().apply {
            time = Date(serverTime())
        }
        val curYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so March gives 2, which selects "03" in monthData.
        defaultMonthIndex = calendar.get(Calendar.MONTH)
        yearData.add(context.getString(R.string.com_all))
        yearData.add("${curYear - 1}")
        yearData.add("$curYear")
        for (index in 1 until 13) {
            monthData.add(if (index < 10) "0${index}" else "$index")
        }
    }

    /**
     * Sets the flag directly instead of relying on the listener, so the month wheel starts hidden
     * whether or not setting currentItem triggers a change event.
     */
    private fun initYear(){
        // toTypedArray copies the list, so later edits to yearData do not reach the adapter.
        yearAdapter=ArrayWheelAdapter(context,yearData.toTypedArray()).apply {
            setConfig(pickerConfig)
        }
        yearWheelView?.viewAdapter=yearAdapter
        yearWheelView?.currentItem=0
        isSelectAll = true
        displayMonthByYear()
    }

    private fun initMonth(){
        monthAdapter=ArrayWheelAdapter(context,monthData.toTypedArray()).apply {
            setConfig(pickerConfig)
        }
        monthWheelView?.viewAdapter=monthAdapter
        // Calendar.MONTH is always 0 to 11, so this check only protects against monthData being
        // shorter than twelve entries.
        if(defaultMonthIndex < monthData.size){
            monthWheelView?.currentItem=defaultMonthIndex
        }
    }

    private fun displayMonthByYear(){
        if(isSelectAll){
            // Uses invisible, not gone, so the month wheel keeps its space and the layout does not
            // shift when it is toggled.
            monthWheelView?.invisible()
        }else{
            monthWheelView?.visible()
        }
    }

    fun getCurYearStr():String{
        if((yearWheelView?.currentItem?:0) > 0){
            return yearData[yearWheelView?.currentItem?:0]
        } else {
            return ""
        }
    }

    fun getCurMonthStr():String{
        // The month wheel keeps its last position while hidden, so the flag decides the result
        // rather than the wheel's position.
        if(!isSelectAll){
            return monthData[monthWheelView?.currentItem?:0]
        } else {
            return ""
        }
    }

}
