/*
 * Five optional tag strings that serialize under their property names and are Parcelable; JSON
 * missing any key decodes it to null.
 */
package com.valvotro.ncaa.common.gno

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class DataDictionaryTags(val marketing: String? = null, val editorial: String? = null, val merged: String? = null, val all: String? = null, val stub: String? = null) : Parcelable
