/*
 * Shows a list of DataElement headlines as cards, each with a shortened title, a publish time, a
 * thumbnail and a banner ad. onCreateViewHolder inflates the card layout, and ViewHolder looks up
 * its child views once per inflated view. onBindViewHolder fills those views for one position and
 * then sets fresh click listeners. A card tap passes the item to the ActionCallback, wrapped in a
 * Click action that carries the fragment. The share button starts a system chooser. Binding calls
 * fragment.requireContext(), so cards must only be bound while the fragment is attached.
 */
package com.valvotro.ncaa.news.modelview

import text.truncate
import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valvotro.ncaa.ads.appopenads.AdController
import com.valvotro.ncaa.ads.widgets.AdManagerFrameLayout
import com.valvotro.ncaa.common.DataElement
import com.valvotro.ncaa.common.PrettyTimeUtil
import com.valvotro.ncaa.common.events.Action
import com.valvotro.ncaa.common.events.ActionCallback
import com.valvotro.ncaa.common.widgets.FadingImageView
import com.valvotro.ncaa.news.R as ResourceIds
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat

class HeadlineRecyclerViewAdapter (
    private val values: List<DataElement>,
    private var actionCallback: ActionCallback? = null,
    private var fragment: Fragment
) : RecyclerView.Adapter<HeadlineRecyclerViewAdapter.ViewHolder>() {

    companion object {
        /**
         * Puts the item in a bundle under the key "data". When no ActionCallback was given, the
         * tap does nothing.
         */
        private fun dispatchItemClick(item: DataElement, adapter: HeadlineRecyclerViewAdapter, v: View) {
            val data = bundleOf(Pair("data", item))
            val action = Action.Click(adapter.fragment, data)
            adapter.actionCallback?.onActionEvent(action)
        }

        private fun shareHeadline(item: DataElement, adapter: HeadlineRecyclerViewAdapter, v: View) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            // The shared text is a fixed lead-in followed by the item's url, sent as plain text.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Checkout this story from " + item.url)
            sendIntent.type = "text/plain"

            // The chooser is titled with the headline and is started from the fragment, so the
            // fragment must be attached.
            val shareIntent = Intent.createChooser(sendIntent, item.title)
            adapter.fragment.startActivity(shareIntent)
        }
    }

    /**
     * Inner class, so its listeners can reach the adapter's fragment and callback through
     * this@HeadlineRecyclerViewAdapter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: View = view
        val cardName: TextView = view.findViewById(ResourceIds.id.card_name)
        val cardBackground: FadingImageView = view.findViewById(ResourceIds.id.card_image)
        val cardPublishDate: TextView = view.findViewById(ResourceIds.id.card_published_date)
        val adManagerFrameLayout: AdManagerFrameLayout = view.findViewById(ResourceIds.id.ad_frame_layout)


        /**
         * Called on every bind, so a recycled card's listeners always point at the item it now
         * shows. The share button is looked up with a safe call, so a layout without it still gets
         * the card tap.
         */
        fun bindClickListener(item: DataElement) {
            itemView.setOnClickListener { dispatchItemClick(item, this@HeadlineRecyclerViewAdapter, it) }
            itemView.findViewById<View>(ResourceIds.id.share_button)?.setOnClickListener { shareHeadline(item, this@HeadlineRecyclerViewAdapter, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(ResourceIds.layout.fragment_news_headline, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        // A null title is shown as the literal text "NULL" before truncate(63) is applied.
        holder.cardName.text = (item.title ?: "NULL").truncate(63)

        //Publish date I need to handle such date format 2022-09-15 06:30:26
        holder.cardPublishDate.text = item.datePublished?.let { publishDate ->
            val date = PrettyTimeUtil.toDate(dateString = publishDate)
            // Dates that parse with PrettyTimeUtil's default handling and fall within the last 24
            // hours get its relative format. Older dates, and dates that fail that parse, drop to
            // the explicit pattern below.
            if (date != null && PrettyTimeUtil.isPast24Hours(date).not()) {
                PrettyTimeUtil.format(publishDate)
            } else {
                // This second parse uses the "yyyy-MM-dd HH:mm:ss" pattern and shadows the first
                // date.
                val date = PrettyTimeUtil.toDate("yyyy-MM-dd HH:mm:ss", publishDate)
                if (date != null) {
                    try {
                        // Shows a short month, day, year and 12-hour time with AM/PM, in the
                        // device's default locale. A formatting failure, an unparsable string or a
                        // null datePublished (through orEmpty) all leave the date text empty.
                        SimpleDateFormat("MMM dd, yyyy hh:mm a").format(date)
                    } catch (ex: Exception) {
                        ""
                    }
                } else {
                    ""
                }
            }
        }.orEmpty()


        // The fade runs toward the bottom edge. The same drawable serves as placeholder and error
        // image, so a failed load looks like a card still loading.
        item.thumbnail?.let { imageURL ->
            holder.cardBackground.setFadingEdgeLength(2000)
            holder.cardBackground.setFadeDirection(FadingImageView.FadeSide.BOTTOM_SIDE)
            Picasso.get().load(imageURL.toString())
                .placeholder(ResourceIds.drawable.gma_news)
                .error(ResourceIds.drawable.gma_news)
                .into(holder.cardBackground)

        }

        // A banner is requested on every bind, including rebinds of recycled cards. If the root
        // view is not a ViewGroup, parent is null.
        holder.adManagerFrameLayout.loadBanner(
            context = fragment.requireContext(),
            adUnitId = AdController.bannerUnitId,
            parent = holder.rootView as? ViewGroup
        )

        holder.bindClickListener(item)

    }


    override fun getItemCount(): Int = values.size

}
