/*
 * Holds photo metadata whose serialized keys are the snake_case serial names, and can be passed
 * between Android components as a Parcelable.
 */
package com.valvotro.ncaa.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys absent from the input decode without error.
 */
@Serializable
@Parcelize
data class Photo(
    @SerialName("photo_title")
    val photoTitle: String? = null,

    @SerialName("photo_id")
    val photoID: String? = null,

    @SerialName("base_url")
    val baseURL: String? = null,

    @SerialName("image_path")
    val imagePath: String? = null,

    @SerialName("image_filename")
    val imageFilename: String? = null

) : Parcelable
