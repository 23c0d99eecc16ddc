/*
 * Shows NewsHeadlinesDatum cards with an ad slot at every fifth adapter position, so adapter
 * positions and list indices differ. getItemViewType marks the ad slots, and getItemCount adds one
 * slot per four items. onBindViewHolder maps a card position back to its list index by subtracting
 * the ads before it. Ad holders are built around the RecyclerView itself and are started and
 * stopped only through the attach and detach callbacks. Card taps go to the ActionCallback as a
 * Click action, and the share button opens a chooser with a link built from a shared base URL.
 */
package com.valvotro.ncaa.news.modelview

import text.truncate
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valvotro.ncaa.ads.AdViewHolder
import com.valvotro.ncaa.common.Constants
import com.valvotro.ncaa.common.NewsHeadlinesDatum
import com.valvotro.ncaa.common.PrettyTimeUtil
import com.valvotro.ncaa.common.loadScaledImage
import com.valvotro.ncaa.common.events.Action
import com.valvotro.ncaa.common.events.ActionCallback
import com.valvotro.ncaa.common.widgets.FadingImageView
import com.squareup.picasso.Picasso
import com.valvotro.ncaa.news.R as ResourceIds

class ItemRecyclerViewAdapter(
    private val recyclerView: RecyclerView,
    private val values: List<NewsHeadlinesDatum>,
    private var actionCallback: ActionCallback? = null,
    private var fragment: Fragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View type values returned by getItemViewType and checked in onCreateViewHolder.
         */
        const val TYPE_ITEM = 0
        const val TYPE_AD = 1

        /**
         * Wraps the item under the key "data" for the callback. Nothing happens if actionCallback
         * is null.
         */
        private fun dispatchItemClick(item: NewsHeadlinesDatum, adapter: ItemRecyclerViewAdapter, v: View) {
            val data = bundleOf(Pair("data", item))
            val action = Action.Click(adapter.fragment, data)
            adapter.actionCallback?.onActionEvent(action)
        }

        private fun shareArticle(item: NewsHeadlinesDatum, adapter: ItemRecyclerViewAdapter, v: View) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            // The link is Constants.sharingBaseUrl joined directly with the item's articleURL,
            // with no separator added.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Checkout this story from ${Constants.sharingBaseUrl}${item.articleURL}")
            sendIntent.type = "text/plain"

            val shareIntent = Intent.createChooser(sendIntent, item.title)
            adapter.fragment.startActivity(shareIntent)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardName: TextView = view.findViewById(ResourceIds.id.card_name)
        val cardBackground: FadingImageView = view.findViewById(ResourceIds.id.card_image)
        val cardPublishDate: TextView = view.findViewById(ResourceIds.id.card_published_date)


        fun bindClickListener(item: NewsHeadlinesDatum) {
            itemView.setOnClickListener { dispatchItemClick(item, this@ItemRecyclerViewAdapter, it) }
            itemView.findViewById<View?>(ResourceIds.id.share_button)?.setOnClickListener { shareArticle(item, this@ItemRecyclerViewAdapter, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(ResourceIds.layout.fragment_news_item, parent, false)

        // Ad slots get an AdViewHolder built from the adapter's RecyclerView. All other view types
        // get a card holder over the inflated layout.
        return if (viewType == TYPE_AD) {
            AdViewHolder(recyclerView)
        } else {
            ViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ad holders have no data to bind. Their work happens in onViewAttachedToWindow and
        // onViewDetachedFromWindow.
        if (holder is AdViewHolder) return

        val viewHolder = holder as ViewHolder

        // Every fifth slot is an ad, so the slots before this one hold position / 5 ads.
        val item = values[position - position / 5]
        viewHolder.cardName.text = (item.title ?: "NULL").truncate(63)

        //Publish date
        viewHolder.cardPublishDate.text = item.publishTimestamp?.let { timestamp ->
            val date = PrettyTimeUtil.toDate(dateString = timestamp)
            // Within the last 24 hours the relative format is shown. Otherwise publishDatetime is
            // shown as stored. A null publishTimestamp leaves the text empty.
            if (date != null && PrettyTimeUtil.isPast24Hours(date).not()) {
                PrettyTimeUtil.format(timestamp)
            } else {
                item.publishDatetime
            }
        }.orEmpty()

        // Cards here have no fade. The image URL is baseURL and imageFilename joined directly. The
        // load is skipped while the fragment has no context.
        item.photo?.let { photo ->
            viewHolder.cardBackground.setFadingEdgeLength(0)
            viewHolder.cardBackground.setFadeDirection(FadingImageView.FadeSide.NONE)

            val imageUrl = "${photo.baseURL}${photo.imageFilename}"
            fragment.context?.let { context ->
                viewHolder.cardBackground.loadScaledImage(context, imageUrl)
            }
        }
        if (item.photo == null) {
            // A recycled card drops the image of the item it showed before.
            Picasso.get().cancelRequest(viewHolder.cardBackground)
            viewHolder.cardBackground.setImageDrawable(null)
        }

        viewHolder.bindClickListener(item)

    }


    // One ad follows each four items, none after the last item.
    override fun getItemCount(): Int = values.size + (values.size - 1) / 4

    /**
     * Positions 4, 9, 14 and so on are ads. For example, 9 items give a count of 9 + 8/4 = 11,
     * with ads at 4 and 9 and the last item at 10. 8 items give 9 slots, so no ad trails the last
     * item, and 0 items give 0 because (0 - 1) / 4 truncates to 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if ((position + 1) % 5 == 0) TYPE_AD else TYPE_ITEM
    }


    /**
     * Only ad holders react, so an ad runs only while its slot is on screen.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is AdViewHolder) {
            holder.attach()
        }
    }

    /**
     * The matching stop for attach(), called when an ad slot scrolls off or the list is torn down.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is AdViewHolder) {
            holder.detach()
        }
    }


}
