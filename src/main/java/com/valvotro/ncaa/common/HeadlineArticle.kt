/*
 * Pairs a collection name with an optional DataElement, parsed by kotlinx.serialization and
 * carried as a Parcelable. The parcel constructor reads collection, then a 0/1 presence flag and,
 * on 1, the DataElement, in the same order writeToParcel writes them.
 */
package com.valvotro.ncaa.common

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class HeadlineArticle(
    val collection: String? = null,
    val data: DataElement? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        collection = parcel.readString(),
        data = if(parcel.readInt() == 0) null else DataElement.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(collection)

        // A lone 0 stands for null data, so the reader never hands DataElement.CREATOR a record
        // that was not written.
        if(data == null)
            parcel.writeInt(0)
        else
        {
            parcel.writeInt(1)
            data.writeToParcel(
                    parcel,
                    flags
            )
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HeadlineArticle> {
            override fun createFromParcel(parcel: Parcel): HeadlineArticle {
                return HeadlineArticle(parcel)
            }

            override fun newArray(size: Int): Array<HeadlineArticle?> {
                return arrayOfNulls(size)
            }
        }
    }
}
