/*
 * Holds a show record read from JSON with snake_case keys, and is Parcelable for handoff between
 * Android components.
 */
package com.valvotro.ncaa.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let any absent key decode without error.
 */
@Serializable
@Parcelize
data class Show(
    @SerialName("show_id") val showID: String? = null,
    @SerialName("show_name") val showName: String? = null,
    @SerialName("show_stub") val showStub: String? = null
) : Parcelable
