/*
 * Defines the view type ids for writing correction list rows: types 1 to 8 are compile-time
 * constants, while the AI tips type is a getter returning 153.
 */
package com.elrelio.logic.module.question_v2.model

const val WC_LAYOUT_SCORE_ITEM_TYPE = 1

const val WC_LAYOUT_OVERALL_ITEM_TYPE = 2

const val WC_LAYOUT_RADAR_SCORE_ITEM_TYPE = 3

const val WC_LAYOUT_DETAILED_SCORE_ITEM_TYPE = 4

const val WC_LAYOUT_SENTENCE_EVALUATION_ITEM_TYPE = 5

const val WC_LAYOUT_OPTIMIZE_ITEM_TYPE = 6
const val WC_LAYOUT_SENTENCE_EVALUATION_ITEM_TYPE_ENGLISH = 7
const val WC_LAYOUT_OPTIMIZE_ENGLISH_ITEM_TYPE = 8

val WC_LAYOUT_AI_GENERATE_TIPS_ITEM_TYPE: Int
    get() = 153
