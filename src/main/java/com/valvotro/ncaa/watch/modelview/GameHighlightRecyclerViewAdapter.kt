/*
 * Binds a list of game highlights to fragment_watch_headline cards. Each bind sets the truncated
 * title, a relative or absolute publish date, the faded thumbnail and the live banner, then
 * reattaches the card's listeners. A tap becomes an Action.Click event carrying the item for the
 * optional actionCallback. The share button opens a text/plain chooser started from the fragment.
 */
package com.valvotro.ncaa.watch.modelview

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valvotro.ncaa.common.PrettyTimeUtil
import com.valvotro.ncaa.common.events.Action
import com.valvotro.ncaa.common.events.ActionCallback
import com.valvotro.ncaa.common.gno.data.homepage.GamehighlightsItem
import com.valvotro.ncaa.common.widgets.FadingImageView
import com.valvotro.ncaa.watch.R
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import text.truncate

/**
 * With actionCallback left null, card taps do nothing; fragment is both the event's source and the
 * starter of the share chooser.
 */
class GameHighlightRecyclerViewAdapter(
    private val values: List<GamehighlightsItem>,
    private var actionCallback: ActionCallback? = null,
    private var fragment: Fragment,
) : RecyclerView.Adapter<GameHighlightRecyclerViewAdapter.ViewHolder>()  {
    /**
     * Inner so the listeners can reach the adapter's actionCallback and fragment; the four views
     * are looked up once per holder, not on every bind.
     */
    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val cardName: TextView = view.findViewById(R.id.card_name)
        val cardBackground: FadingImageView = view.findViewById(R.id.card_image)
        val cardPublishDate: TextView = view.findViewById(R.id.card_published_date)
        val isLiveBanner : View = view.findViewById(R.id.card_is_live)

        /**
         * This is called on every bind, so a recycled holder's listeners always act on the item
         * currently shown. Layouts without share_button just skip the share listener.
         */
        fun bindClickListener(item : GamehighlightsItem) {
            itemView.setOnClickListener {
                // bundleOf accepts only values a Bundle can hold, so GamehighlightsItem must be
                // Parcelable or Serializable; it is stored under the key data.
                val data = bundleOf("data" to item)
                val event = Action.Click(fragment, data)
                actionCallback?.onActionEvent(event)
            }

            itemView
                .findViewById<View>(R.id.share_button)
                ?.setOnClickListener {
                    val sendIntent : Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, "Checkout this story from ${item.url}")
                        type = "text/plain"
                    }

                    // The item's title heads the chooser.
                    val shareIntent = Intent.createChooser(sendIntent, item.title)
                    // Starting through the fragment requires it to be attached when the button is
                    // tapped.
                    fragment.startActivity(shareIntent)
                }
        }

    }

    override fun getItemCount(): Int {
        return values.size
    }

    /**
     * Silences lint's warning about a SimpleDateFormat built without an explicit Locale.
     */
    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        holder.cardName.text = (item.title).truncate(63)

        // If the default parse fails or the date is more than 24 hours old, the date is re-parsed
        // as "yyyy-MM-dd HH:mm:ss" and shown in the absolute "MMM dd, yyyy hh:mm a" form.
        // Otherwise the PrettyTimeUtil.format output is shown. If either the re-parse or the
        // formatting fails, the result is "".
        val publishDate = PrettyTimeUtil.toDate(dateString = item.datePublished)
            .let {
                if (it == null || PrettyTimeUtil.isPast24Hours(it)) {
                    // The raw string is parsed again instead of it, because it is null whenever
                    // the default parse failed.
                    val parsedDate = PrettyTimeUtil.toDate("yyyy-MM-dd HH:mm:ss", item.datePublished)
                    // "MMM" and "a" are rendered in the device's default locale.
                    val format = SimpleDateFormat("MMM dd, yyyy hh:mm a")
                    if (parsedDate != null) try {
                        format.format(parsedDate)
                    } catch (e : Exception) {
                        ""
                    } else ""
                } else {
                    PrettyTimeUtil.format(item.datePublished)
                }
            }
        // Any null date text shows as an empty string, like the failed-parse branches.
        holder.cardPublishDate.text = publishDate ?: ""

        // Empty thumbnails skip Picasso, whose load rejects an empty path, and take the cleanup
        // branch instead.
        if (item.thumbnail.isNotEmpty()) {
            with(holder.cardBackground) {
                // The fade length is in pixels and covers the bottom edge of the thumbnail.
                setFadingEdgeLength(2000)
                setFadeDirection(FadingImageView.FadeSide.BOTTOM_SIDE)
            }

            // A failed load shows gma_news, the same image used as the placeholder.
            Picasso.get()
                .load(item.thumbnail)
                .placeholder(R.drawable.gma_news)
                .error(R.drawable.gma_news)
                .into(holder.cardBackground)
        } else {
            // A recycled card drops the image of the highlight it showed before.
            Picasso.get().cancelRequest(holder.cardBackground)
            // Cancelling before clearing stops a still-running load for the previous highlight
            // from filling the view afterwards.
            holder.cardBackground.setImageDrawable(null)
        }

        // Every highlight card shows the live banner.
        holder.isLiveBanner.visibility = View.VISIBLE
        holder.bindClickListener(item)
    }

    /**
     * Each card is inflated with attachToRoot false, since RecyclerView adds item views to itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_watch_headline, parent, false)
        return ViewHolder(view)

    }
}
