/*
 * Holds a full-game highlight record that kotlinx.serialization can decode and Android can pass as
 * a Parcelable. Its nullable collection and data are written in a fixed order that CREATOR reads
 * back in the same order.
 */
package com.valvotro.ncaa.common

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class FullGameHighlight(
    val collection: String? = null,
    val data: DataElement? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(collection)
        // A presence flag precedes the optional data element
        if (data == null) {
            writeInt(0)
        } else {
            writeInt(1)
            data.writeToParcel(this, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FullGameHighlight> = object : Parcelable.Creator<FullGameHighlight> {
            // Reads the fields in the order writeToParcel wrote them. A zero flag gives null data,
            // and any other value hands the parcel to DataElement's creator.
            override fun createFromParcel(source: Parcel): FullGameHighlight = FullGameHighlight(
                collection = source.readString(),
                data = if (source.readInt() == 0) null else DataElement.CREATOR.createFromParcel(source)
            )

            override fun newArray(size: Int): Array<FullGameHighlight?> = arrayOfNulls(size)
        }
    }
}
