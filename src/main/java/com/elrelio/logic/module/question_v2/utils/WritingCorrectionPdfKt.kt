/*
 * Declares private pixel constants for laying out A4 pages at 300 DPI.
 */
@file:JvmName("WritingCorrectionPdfKt")

package com.elrelio.logic.module.question_v2.utils

private const val A4_WIDTH = 2480  // 210mm @ 300 DPI

private const val A4_HEIGHT = 3508 // 297mm @ 300 DPI

/**
 * Horizontal margin, on the same pixel scale as the page size.
 */
private const val MARGIN_HORIZONTAL = 60
