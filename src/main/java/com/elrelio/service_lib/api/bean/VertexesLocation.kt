/*
 * Corner points of a recognised text line (coarse, fine-grained and minimal fine-grained) in an
 * OCR words result.
 */
package com.elrelio.service_lib.api.bean

data class VertexesLocation(val x: Int, val y: Int)

data class FinegrainedVertexesLocation(val x: Int, val y: Int)

data class MinFinegrainedVertexesLocation(val x: Int, val y: Int)
