/*
 * Deserialized highlight payload; both fields are null when absent.
 */
package com.valvotro.ncaa.common.gno

import kotlinx.serialization.Serializable

@Serializable data class GetVideoHighlight(
    val collection: String? = null,
    val data: GetVideoHighlightData? = null
)
