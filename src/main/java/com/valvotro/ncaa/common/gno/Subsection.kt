/*
 * Models a subsection record decoded from snake_case JSON keys and passable between Android
 * components as a Parcelable.
 */
package com.valvotro.ncaa.common.gno

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so missing JSON keys still decode.
 */
@Parcelize
@Serializable
data class Subsection(

	@SerialName("ssec_id")
	val ssecID: String? = null,

	@SerialName("ssec_name")
	val ssecName: String? = null,

	@SerialName("ssec_stub")
	val ssecStub: String? = null,

	@SerialName("zone_story")
	val zoneStory: String? = null

) : Parcelable
