package com.elrelio.service_lib.api.bean

/**
 * 阶段
 */
const val ITEM_TYPE_LEVEL_STAGE = 17

/**
 * 章节目录
 */
const val ITEM_TYPE_LEVEL_CHAPTER = 18

/**
 * 小节
 */
const val ITEM_TYPE_LEVEL_SECTION = 19
