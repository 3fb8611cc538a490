/*
 * Defines the integer view types that AdapterItem.type is compared against when choosing holders
 * and spacing, plus a separate set of card relation type codes.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.common

const val TYPE_NONE = 0
const val TYPE_BANNER = 1
const val TYPE_ENTRY = 2
const val TYPE_AD = 3

// 标题,用于同一 布局显示标题加介绍
const val TYPE_TILE = 4

// 首页顶部区域，banner 和首页入口
const val TYPE_HOME_TOP = 6

//首页 课程 - 流动直播相关
const val TYPE_LIVE = 5

//直播卡片
const val TYPE_CARD_LIVE_LIST = 11
const val TYPE_CARD_LIVE_SINGLE = 12
const val TYPE_CARD_LIVE_TIMELINE = 13

// 课程卡片
const val TYPE_CARD_VOD_COVER_LEFT = 14   //封面左边，文字右边
/**
 * ItemDecoration lays out consecutive rows of this type two per line, or three on tablets, and
 * gives them side padding.
 */
const val TYPE_CARD_VOD_COVER_TOP = 15   //封面顶部，文字下边

const val TYPE_CARD_BOTTOM = 16  //查看更多，banner 等
const val TYPE_CARD_CAPSULE = 17  //胶囊
const val TYPE_CARD_TOOL = 18  //工具
const val TYPE_CARD_BOTTOM_BG = 19  //卡片底部背景
const val TYPE_CARD_NEW_HAND_GUIDE = 20   //新手学习规划前置入口

const val TYPE_CARD_VOD_HEAD_PHOTO = 21
const val TYPE_MORE_PAGE_ITEM = 22     //更多页面的 item

const val TYPE_NEWER_ZONE = 23
const val TYPE_HOME_TOP_WRAP=24 //顶部banner和入口合一

/**
 * 课程推荐
 */
const val TYPE_CARD_RECOMMEND_COURSE =25



/**
 * Negative, so it can never equal any of the non-negative view types above.
 */
const val TYPE_INDEX_UNKNOW = -1

/**
 * 卡片标题栏
 */
const val TYPE_CARD_TITLE = 10


/**
 * Card relation codes are their own numbering and reuse values of view types (such as 13, 14, 15
 * and 20), so they must not be compared with AdapterItem.type.
 */
const val CARD_RELA_TYPE_COURSE = 1
const val CARD_RELA_TYPE_STUDLY_TOOL = 7        //学习工具
const val CARD_RELA_TYPE_STUDY_TOOL_KEEP_LEARN = 9
const val CARD_RELA_TYPE_STUDY_TOOL_CLOCK_TRAIN = 8
const val CARD_RELA_TYPE_PLAN = 13     //规划
const val CARD_RELA_TYPE_COURSE_TOPIC = 14  //专题
const val CARD_RELA_TYPE_PINGTUAN = 15  //拼团
const val CARD_RELA_TYPE_MALL_SKU = 20     //商城
