/*
 * Holds one page of full-game videos plus its paging fields, parsed by kotlinx.serialization from
 * snake_case JSON keys and passed between Android components as a Parcelable. The parcel
 * constructor and writeToParcel must use the same field order: a presence flag for data, then its
 * size and each video, then lastVideo and nextURL. filter builds a new page from this one without
 * changing it.
 */
package com.valvotro.ncaa.common

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetFullGames(
    val data: List<FullGameVideo>? = null,
    @SerialName(value = "last_video") val lastVideo: String? = null,
    @SerialName(value = "next_url") val nextURL: String? = null
) : Parcelable {
    /**
     * Rebuilds an instance from a parcel written by writeToParcel. A 0 flag means data was null;
     * otherwise, for example, flag 1 and size 2 are followed by two videos read in turn.
     */
    constructor(parcel: Parcel) : this(
        data = if(parcel.readInt() == 0)
            null
        else
        {
            val size = parcel.readInt()
            val videos = ArrayList<FullGameVideo>(size)
            for(i in 0 until size)
                videos.add(parcelableCreator<FullGameVideo>().createFromParcel(parcel))
            videos
        },
        lastVideo = parcel.readString(),
        nextURL = parcel.readString()
    )

    /**
     * Keeps items for which status.equals(item.status, false) holds and, unless ignoreReporter, that
     * also have a non-null reporter. With three items, two matching and one of those without a
     * reporter, one is kept (two with ignoreReporter). Null data gives an empty list; paging
     * fields are copied unchanged.
     */
    fun filter(status: String, ignoreReporter: Boolean = false): GetFullGames {
        val filteredVideos = arrayListOf<FullGameVideo>()

        data?.run {
            for(item: FullGameVideo in this)
            {
                if(ignoreReporter) {
                    if(status.equals(item.status, false))
                        filteredVideos.add(item)
                } else {
                    val hasReporter = item.reporter != null

                    if(status.equals(item.status, false) && hasReporter)
                        filteredVideos.add(item)
                }
            }
        }

        return GetFullGames(filteredVideos, this.lastVideo, this.nextURL)
    }

    /**
     * The 0/1 flag keeps a null list distinct from an empty one, which is written as 1 and then
     * size 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(data == null)
            parcel.writeInt(0)
        else
        {
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            for(video in data)
                video.writeToParcel(parcel, flags)
        }
        parcel.writeString(lastVideo)
        parcel.writeString(nextURL)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GetFullGames> {
            override fun createFromParcel(parcel: Parcel): GetFullGames {
                return GetFullGames(parcel)
            }

            override fun newArray(size: Int): Array<GetFullGames?> {
                return arrayOfNulls(size)
            }
        }
    }
}
