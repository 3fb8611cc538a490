package com.elrelio.logic.module.home.model

/**
 * 主页的卡片标题的type类型
 * @property anchorId Int
 * @property title String
 * @property showMore Boolean
 * @property inAdapterIndex Int
 * @constructor
 */
data class CardViewTitle(val anchorId:Int,
val title: String,
val showMore: Boolean,
val inAdapterIndex:Int)
