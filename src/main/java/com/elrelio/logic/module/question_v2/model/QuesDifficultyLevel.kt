/*
 * Gives each question difficulty a numeric level and a pair of color resources for the foreground
 * and background of its label.
 */
package com.elrelio.logic.module.question_v2.model

import androidx.annotation.ColorRes
import com.elrelio.logic.R

/**
 * Levels rise by one in declaration order, so level always equals ordinal + 1: for example, NORMAL
 * has ordinal 2 and level 3.
 */
enum class QuesDifficultyLevel(val level: Int, @ColorRes val foreground: Int, @ColorRes val background: Int) {
    BASICS(1, R.color.ques_difficulty_basics_foreground, R.color.ques_difficulty_basics_background),
    EASY(2, R.color.ques_difficulty_easy_foreground, R.color.ques_difficulty_easy_background),
    NORMAL(3, R.color.ques_difficulty_normal_foreground, R.color.ques_difficulty_normal_background),
    DIFFICULTY(4, R.color.ques_difficulty_foreground, R.color.ques_difficulty_background),
    HARDEST(5, R.color.ques_difficulty_hardest_foreground, R.color.ques_difficulty_hardest_background),
}
