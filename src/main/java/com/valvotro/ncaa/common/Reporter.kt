/*
 * Holds reporter identity fields under snake_case serial names; all default to null so absent keys
 * still decode, and it is Parcelable for Android.
 */
package com.valvotro.ncaa.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class Reporter(
    @SerialName("reporter_id")
    val reporterID: String? = null,

    @SerialName("reporter_name")
    val reporterName: String? = null,

    @SerialName("reporter_stub")
    val reporterStub: String? = null
) : Parcelable
