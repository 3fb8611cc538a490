package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

/**
 * 计划介绍页面
 */
class PlanIntroducePresenter(view: PlanIntroduceView) : BaseRCPresenter<PlanIntroduceView>(view)
