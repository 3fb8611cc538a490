/*
 * Int view types that ViewItemType kinds return; rows are matched by these values, so each kind
 * needs its own distinct value.
 */
@file:JvmName("HomeViewTypeKt")

package com.elrelio.logic.module.home.model

// 大Banner
const val VIEW_TYPE_TOP_FIXED = 0x001
const val VIEW_TYPE_CARD_TITLE = 0x002

// 新人专区
const val VIEW_TYPE_NEWER_ZONE = 0x003

// 最近直播
const val VIEW_TYPE_RECENT_LIVE = 0x004
const val VIEW_TYPE_LEFT_IMAGE = 0x005
const val VIEW_TYPE_TOP_IMAGE = 0x006

/*************占位符，没有实际意义*************/
const val VIEW_TYPE_UNKNOWN = -0x01
