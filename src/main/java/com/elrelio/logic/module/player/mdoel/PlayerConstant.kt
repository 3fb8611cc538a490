/*
 * Integer codes for player entrances (1 to 9), video style (normal or ad) and screen mode (0 to
 * 3). Each group is numbered on its own, so values repeat across groups and only mean something
 * within their own group.
 */
package com.elrelio.logic.module.player.mdoel

const val VOD_ENTRANCE_COURSE = 1

const val VOD_ENTRANCE_PLAN = 2

const val VOD_ENTRANCE_INTRO = 3

const val VOD_ENTRANCE_EXAM = 4

const val VOD_ENTRANCE_OFFLINE = 5

const val VOD_ENTRANCE_TRY_SEE = 6

const val VOD_ENTRANCE_LAND = 7

const val VOD_ENTRANCE_GLOBAL_COURSE = 8

// 环球课程试看（BasisComponentView.isGlobalTrySeeType）
const val VOD_ENTRANCE_GLOBAL_TRY_SEE = 9

const val VOD_STYLE_NORMAL = 0

const val VOD_STYLE_AD = 1

const val SCREEN_MODEL_NORMAL = 0

const val SCREEN_MODEL_FULL = 1

const val SCREEN_MODEL_FLOAT = 2

const val SCREEN_MODEL_FIRST_FULL = 3
