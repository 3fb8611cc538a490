/*
 * Holds one day's study-plan data and derives empty-state flags from its counts and lists.
 */
package com.elrelio.service_lib.api.bean

data class TodayPlanBean(
    val missionList:List<PlanBean>,
    val lessonList:List<PlanBean>,
    val missionFinishNum:Int,
    val missionJoinNum:Int,
    val missionJoinableNum:Int,
    val liveMission:List<Taskd>,
    val examMission:List<Taskd>,
    val missionPrimary:PlanBean? = null,

    val missionPrimaryType:Int? = null,
    val recommendMissionList:List<PlanCardBean>

){
    //没有配置学习计划
    fun getNotConfigPlan(): Boolean {
        // Needs both counts at zero; joinable 0 with joined 1 returns false.
        return missionJoinableNum == 0 && missionJoinNum == 0
    }


    //未加入计划
    fun getNotJoinPlan(): Boolean {
        // Any recommendation or lesson makes this false, even with zero joined missions.
        return missionJoinNum == 0 && missionPrimary == null && recommendMissionList.isEmpty() && lessonList.isEmpty()
    }

    //已加入计划，但是没有今日任务和代替重点计划和所有的实时任务和测试任
    fun getJoinPlanAndNotPrimaryPlanAndTodayTaskEmpty(): Boolean {
        // Lessons and recommendations are not checked here.
        return missionPrimary == null && missionList.isEmpty() && examMission.isEmpty() && liveMission.isEmpty()
    }

}
