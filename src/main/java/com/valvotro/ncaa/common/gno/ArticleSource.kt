/*
 * Holds an article's source name and stub, read from JSON keys source_name and source_stub and
 * passable through Android Parcels.
 */
package com.valvotro.ncaa.common.gno

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class ArticleSource(@SerialName("source_name") val sourceName: String? = null, @SerialName("source_stub") val sourceStub: String? = null) : Parcelable
