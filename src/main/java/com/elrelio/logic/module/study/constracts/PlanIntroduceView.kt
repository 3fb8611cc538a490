package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView

/**
 * 计划介绍页面
 */
interface PlanIntroduceView : MVPView
