/*
 * Holds one section record read from JSON with snake_case keys, and can be handed between Android
 * components as a Parcelable.
 */
package com.valvotro.ncaa.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All properties default to null, so missing JSON keys decode as null.
 */
@Serializable
@Parcelize
data class Section(

    @SerialName("sec_id")
    val secID: String? = null,

    @SerialName("sec_name")
    val secName: String? = null,

    @SerialName("sec_stub")
    val secStub: String? = null,

    @SerialName( "color_code")
    val colorCode: String? = null,

    @SerialName( "zone_story")
    val zoneStory: String? = null,

    @SerialName("default_ivs")
    val defaultIvs: String? = null,

) : Parcelable
