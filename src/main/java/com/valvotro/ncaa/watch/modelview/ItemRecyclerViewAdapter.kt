/*
 * Fills a RecyclerView with FullGameVideo cards and puts an ad slot at every fifth position.
 * getItemCount, getItemViewType and onBindViewHolder share one mapping: adapter position p shows
 * values[p - p / 5] unless (p + 1) is a multiple of 5. Card taps go to actionCallback as
 * Action.Click events carrying the video in a bundle. The share button opens a chooser through the
 * fragment. Ad holders are told when they attach to and detach from the window.
 */
package com.valvotro.ncaa.watch.modelview

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.valvotro.ncaa.ads.AdViewHolder
import com.valvotro.ncaa.common.Constants
import com.valvotro.ncaa.common.FullGameVideo
import com.valvotro.ncaa.common.PrettyTimeUtil
import com.valvotro.ncaa.common.events.Action
import com.valvotro.ncaa.common.events.ActionCallback
import com.valvotro.ncaa.common.loadScaledImage
import com.valvotro.ncaa.common.widgets.FadingImageView
import com.valvotro.ncaa.watch.R
import text.truncate

const val GA_WATCH_ITEM_CLICK = "android_video_ncaa"
const val GA_UI_WATCH_CLICK = "UI_VIDEO_CLICKS"

class ItemRecyclerViewAdapter(
    private val recyclerView : RecyclerView,
    private val values: List<FullGameVideo>,
    private var actionCallback: ActionCallback? = null,
    private var fragment: Fragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_AD = 1
    }

    /**
     * Declared inner so its listeners can reach the adapter's fragment and actionCallback.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardName: TextView = view.findViewById(R.id.card_name)
        val cardBackground: FadingImageView = view.findViewById(R.id.card_image)
        val cardPublishDate: TextView = view.findViewById(R.id.card_published_date)
        val isLiveBanner: TextView = view.findViewById(R.id.card_is_live)

        /**
         * Called on every bind, so a recycled card's listeners always act on the item it currently
         * shows.
         */
        fun bindClickListener(item: FullGameVideo) {
            itemView.setOnClickListener {
                val data = bundleOf("data" to item)
                val event = Action.Click(fragment, data)
                actionCallback?.onActionEvent(event)
            }

            // The safe call skips the share listener when the layout has no share_button.
            itemView
                .findViewById<View>(R.id.share_button)
                ?.setOnClickListener {
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(
                            Intent.EXTRA_TEXT, "Checkout this story from ${
                                Constants.sharingBaseUrl.plus(item.link)
                            }"
                        )
                        type = "text/plain"
                    }

                    // The chooser is titled with the video's title.
                    val shareIntent = Intent.createChooser(sendIntent, item.title)
                    fragment.startActivity(shareIntent)
                }
        }
    }

    /**
     * Example: 8 videos give 8 + 7 / 4 = 9 rows, with the ad at position 4; 9 videos give 9 + 8 /
     * 4 = 11 rows, with ads at 4 and 9. An empty list gives 0 + (-1) / 4 = 0, because Int division
     * truncates toward zero.
     */
    override fun getItemCount(): Int {
        // One ad follows each four videos, none after the last video.
        return values.size + (values.size - 1) / 4
    }

    // Every fifth position shows an ad
    override fun getItemViewType(position: Int): Int {
        // Positions 4, 9, 14 and so on are ads, which matches the count in getItemCount.
        return if ((position + 1) % 5 == 0)
            TYPE_AD else TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ad holders take no data from values.
        if (holder is AdViewHolder) return
        holder as ViewHolder

        // The ads before this position take no video.
        val item = values[position - position / 5]
        // A null title shows as "NULL", passed through truncate with 63.
        holder.cardName.text = (item.title ?: "NULL").truncate(63)

        val timestamp = item.publishTimestamp
        // With no timestamp the date is blank. When parsing fails or isPast24Hours returns true,
        // the card shows publishDatetime, or blank if that is null. Otherwise it shows
        // PrettyTimeUtil.format of the timestamp.
        val publishDate =
            if (timestamp != null){
                PrettyTimeUtil.toDate(dateString = timestamp).let {
                    if (it == null || PrettyTimeUtil.isPast24Hours(it))
                        item.publishDatetime.orEmpty()
                    else PrettyTimeUtil.format(timestamp)
                }.orEmpty()
            } else ""

        holder.cardPublishDate.text = publishDate

        if (item.photo != null) {
            with(holder.cardBackground)
            {
                setFadingEdgeLength(0)
                setFadeDirection(FadingImageView.FadeSide.NONE)
            }
            // The image URL is baseURL followed directly by imageFilename.
            val imgUrl = item.photo?.baseURL.plus(item.photo?.imageFilename)
            // When the fragment has no context, no image is loaded.
            fragment.context?.let { holder.cardBackground.loadScaledImage(it, imgUrl) }
        } else {
            // A recycled card drops the image of the video it showed before.
            Picasso.get().cancelRequest(holder.cardBackground)
            holder.cardBackground.setImageDrawable(null)
        }
        // Reset on each bind, so the live banner never shows from this adapter.
        holder.isLiveBanner.visibility = View.GONE
        holder.bindClickListener(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_watch_item, parent, false)

        // viewType comes from getItemViewType for the same position.
        return if (viewType == TYPE_AD) {
            AdViewHolder(recyclerView)
        } else {
            ViewHolder(view)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Each attach is paired with the detach below as the ad row scrolls into and out of view.
        if(holder is AdViewHolder) holder.attach()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if(holder is AdViewHolder) holder.detach()
    }
}
