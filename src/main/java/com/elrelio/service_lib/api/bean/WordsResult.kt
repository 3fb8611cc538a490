/*
 * Bundles a words string, its chars, a location and three vertex-location lists; no field is
 * nullable.
 */
package com.elrelio.service_lib.api.bean

data class WordsResult(
    val chars: List<Char>,
    val finegrained_vertexes_location: List<FinegrainedVertexesLocation>,
    val location: Location,
    val min_finegrained_vertexes_location: List<MinFinegrainedVertexesLocation>,
    val vertexes_location: List<VertexesLocation>,
    val words: String
)
