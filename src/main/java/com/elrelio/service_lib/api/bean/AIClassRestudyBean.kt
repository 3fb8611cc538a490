/*
 * Pairs a subject name with its nullable plan list as one entry in a multi-type list adapter.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * <p>文件描述：智适应复习bean<p>
 */
data class AIClassRestudyBean(
	val subjectName:String,
	val aidxTaskdList:List<AIClassPlanBean>?
): MultiItemEntity{
	/**
	 * Always 0, so every entry uses one layout.
	 */
	override fun getItemType(): Int {
		return 0
	}
}
