/*
 * Serializable holder whose two fields default to null when absent from input.
 */
package com.valvotro.ncaa.common.gno

import kotlinx.serialization.Serializable

@Serializable
data class GetNewsHighlight(val collection: String? = null, val data: GetNewsHighlightData? = null)
