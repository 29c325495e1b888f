/*
 * A list adapter that draws one editable row per Channel, with its name, categories, logo state,
 * EPG details and action buttons. getView inflates a row only when none is recycled, caches its
 * children in a ViewHolder and attaches the click and check listeners once. On every bind it then
 * writes the channel's fields and the visibility of each control. The row's plain tag always holds
 * the channel it currently shows, and findChannelForView climbs from a clicked child to that tag
 * to learn which channel was meant. The holder sits under a separate keyed tag so the two never
 * collide.
 */
package com.sellalix.tvstreams

import android.app.Activity
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.CategoryOption
import app.ui.ChannelCheckedListener
import app.ui.ChannelFormClickListener
import app.ui.ClickActionListener2
import app.ui.ClickDispatcher
import app.ui.ClickHandler
import app.ui.DispatchClickListener
import app.ui.MultiActionClickListener2
import app.ui.MultiCheckChangeListener
import app.ui.MultiClickListener2
import app.ui.RowClickListener
import app.ui.ViewActionClickListener
import androidx.core.content.res.ResourcesCompat

/**
 * The list is held as given, and getCount and getItem read it directly.
 */
class ChannelsEditAdapter(activity: Activity, channels: ArrayList<Channel>) : BaseAdapter() {

    val activity: Activity
    val channels: List<Channel>
    /**
     * The launcher icon is shown for channels that have no logo file.
     */
    val placeholderLogo: Drawable?
    @JvmField var lastToggleTime: Long = 0
    @JvmField var lastClickTime: Long = 0
    @JvmField var listener: ChannelActionListener? = null

    init {
        this.activity = activity
        this.channels = channels

        val res = activity.resources
        placeholderLogo = ResourcesCompat.getDrawable(res, R.mipmap.ic_launcher, null)
    }

    /**
     * This binds one row and reuses convertView when the ListView supplies one.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cellView: View? = convertView

        // Without a recycled view a new row is inflated
        if (cellView == null) {
            val inflater = activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            cellView = inflater.inflate(R.layout.streams_edit_item, parent, false)
            val holder = ViewHolder(cellView)
            // The holder is stored under a keyed tag because the plain tag is reserved for the
            // row's current Channel, which findChannelForView reads.
            cellView.setTag(R.id.streams_item_view, holder)

            // Set click handler for logo update button
            holder.logoUpdateButton.setOnClickListener(ViewActionClickListener(this, 1))
            holder.logoClearButton.setOnClickListener(MultiClickListener2(this, 1))

            // Set click handler for EPG refresh button
            holder.epgUpdateButton.setOnClickListener(ClickActionListener2(this, 0))
            // Set click handler for category button
            holder.categoryButton.setOnClickListener(RowClickListener(this, 0, holder))
            // Set click handler for EPG clear button
            holder.epgClearButton.setOnClickListener(ClickDispatcher(this, 1))
            // Set click handler for show button
            holder.epgShowButton.setOnClickListener(MultiActionClickListener2(this, 1))

            // Set listener to handle when the EPG auto checkbox is changed
            holder.epgAutoCheckbox.setOnCheckedChangeListener(MultiCheckChangeListener(this, 0))

            // Add event handler for details button
            holder.detailsButton.setOnClickListener(ClickHandler(this, 1))
            // Add event handler for edit button
            holder.editButton.setOnClickListener(DispatchClickListener(this, 1))
            // Add listener to handle enabled checkbox check changes
            holder.enabledCheckbox.setOnCheckedChangeListener(ChannelCheckedListener(this))
            // Add event handler for delete button
            holder.deleteButton.setOnClickListener(ChannelFormClickListener(this, 1))
        }

        val channel = channels[position]
        // Rebinding replaces the plain tag, so it always names the channel this row now displays.
        cellView!!.setTag(channel)
        val holder = cellView.getTag(R.id.streams_item_view) as ViewHolder
        // Ids below 100000 show the edit button and an id label: channel 42 gives "[Id:42]".
        // Larger ids hide both.
        if (channel.channelId < 100000L) {
            holder.editButton.visibility = View.VISIBLE
            holder.idView.visibility = View.VISIBLE
            holder.idView.text = "[Id:" + java.lang.Long.toString(channel.channelId) + "]"
        } else {
            holder.editButton.visibility = View.GONE
            holder.idView.visibility = View.GONE
        }

        // Every field and visibility is set on every bind, in both branches, because a recycled
        // row would otherwise keep the previous channel's values.
        holder.enabledCheckbox.isChecked = channel.enabled
        holder.nameView.text = channel.name
        val value = CategoryOption.join(CategoryOption.translateAll(3, channel.categories))
        holder.categoryView.text = value
        holder.languageView.text = channel.language
        holder.logoFileView.text = if (TextUtils.isEmpty(channel.logoFile)) "" else channel.logoFile

        // Without a logo file the logo block is hidden, and the placeholder still goes into the
        // image view.
        if (TextUtils.isEmpty(channel.logoFile)) {
            holder.logoLayout.visibility = View.GONE
            holder.logoView.setImageDrawable(placeholderLogo)
        } else {
            holder.logoLayout.visibility = View.VISIBLE
            if (channel.logo == null) {
                // loadLogo is called only while the channel holds no drawable, and whatever logo
                // holds afterwards is shown.
                channel.loadLogo()
            }
            holder.logoView.setImageDrawable(channel.logo)
            // While loading, the progress bar takes the place of both logo buttons. INVISIBLE
            // keeps their space in the layout, whereas GONE would remove it.
            if (channel.logoLoading) {
                holder.logoUpdateButton.visibility = View.INVISIBLE
                holder.logoClearButton.visibility = View.INVISIBLE
                holder.logoUpdateProgress.visibility = View.VISIBLE
            } else {
                // Comparing with true means any other value shows the update button. A loaded logo
                // shows the clear button instead, so exactly one of the two is visible.
                val hasLogo = channel.logoLoaded
                holder.logoUpdateProgress.visibility = View.INVISIBLE
                holder.logoUpdateButton.visibility = if (hasLogo == true) View.INVISIBLE else View.VISIBLE
                holder.logoClearButton.visibility = if (hasLogo == true) View.VISIBLE else View.INVISIBLE
            }
        }

        holder.epgAutoCheckbox.isChecked = channel.epgAuto

        val region = channel.epg
        // epg is a pair whose first value is shown, and a null pair shows Not Set.
        val regionVal = if (region != null) region.first else "Not Set"
        holder.regionView.text = regionVal

        // With no EPG module the whole details block is hidden, and the buttons inside it keep
        // whatever visibility they last had.
        if (TextUtils.isEmpty(channel.epgModule)) {
            holder.epgDetailsLayout.visibility = View.GONE
        } else {
            holder.epgDetailsLayout.visibility = View.VISIBLE
            holder.epgModuleNameView.text = channel.epgModule
            holder.epgModuleKeyView.text = channel.epgKey
            holder.epgLanguageView.text = channel.epgLanguage
            // A null epgOk counts as false and hides both the clear and show buttons.
            if (channel.epgOk != null && channel.epgOk!!) {
                holder.epgClearButton.visibility = View.VISIBLE
                holder.epgShowButton.visibility = View.VISIBLE
            } else {
                holder.epgClearButton.visibility = View.GONE
                holder.epgShowButton.visibility = View.GONE
            }
            // The updated flag swaps the update button for its progress bar.
            if (channel.updated) {
                holder.epgUpdateButton.visibility = View.INVISIBLE
                holder.epgUpdateProgress.visibility = View.VISIBLE
            } else {
                holder.epgUpdateButton.visibility = View.VISIBLE
                holder.epgUpdateProgress.visibility = View.INVISIBLE
            }
        }

        return cellView
    }

    override fun getCount(): Int {
        return channels.size
    }

    override fun getItem(position: Int): Any {
        return channels[position]
    }

    /**
     * The position serves as the id, so an id names a slot rather than a channel and changes
     * whenever the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * This looks up each child once per inflated row. Each !! makes construction fail at once if
     * the layout lacks one of these ids.
     */
    class ViewHolder(row: View) {
        val editButton: Button
        val deleteButton: Button
        val epgAutoCheckbox: CheckBox
        val idView: TextView
        val nameView: TextView
        val categoryView: TextView
        val languageView: TextView
        val regionView: TextView
        val enabledCheckbox: CheckBox
        val detailsButton: Button
        val logoFileView: TextView
        val logoView: ImageView
        val logoLayout: RelativeLayout
        val epgDetailsLayout: RelativeLayout
        val epgModuleNameView: TextView
        val epgModuleKeyView: TextView
        val epgLanguageView: TextView
        val logoUpdateButton: Button
        val logoClearButton: Button
        val logoUpdateProgress: ProgressBar
        val epgUpdateButton: Button
        val epgUpdateProgress: ProgressBar
        val epgClearButton: Button
        val categoryButton: Button
        val epgShowButton: Button

        init {
            epgUpdateButton = row.findViewById<Button>(R.id.channels_edit_row_epg_update_button)!!
            epgUpdateProgress = row.findViewById<ProgressBar>(R.id.channels_edit_row_epg_update_progress)!!
            detailsButton = row.findViewById<Button>(R.id.channels_edit_row_details_button)!!
            deleteButton = row.findViewById<Button>(R.id.channels_edit_row_delete_button)!!
            categoryButton = row.findViewById<Button>(R.id.channels_edit_row_edit_category_button)!!
            logoUpdateProgress = row.findViewById<ProgressBar>(R.id.channels_edit_row_logo_update_progress)!!
            logoUpdateButton = row.findViewById<Button>(R.id.channels_edit_row_logo_update_button)!!
            logoClearButton = row.findViewById<Button>(R.id.channels_edit_row_logo_clear_button)!!
            logoLayout = row.findViewById<RelativeLayout>(R.id.channels_edit_row_logo_layout)!!
            epgClearButton = row.findViewById<Button>(R.id.channels_edit_row_epg_clear_button)!!
            epgShowButton = row.findViewById<Button>(R.id.channels_edit_row_epg_show_button)!!
            editButton = row.findViewById<Button>(R.id.channels_edit_row_edit_button)!!
            epgAutoCheckbox = row.findViewById<CheckBox>(R.id.channels_edit_row_epg_auto_checkbox)!!
            enabledCheckbox = row.findViewById<CheckBox>(R.id.channels_edit_row_enabled_checkbox)!!
            idView = row.findViewById<TextView>(R.id.channels_edit_row_id)!!
            nameView = row.findViewById<TextView>(R.id.channels_edit_row_name)!!
            categoryView = row.findViewById<TextView>(R.id.channels_edit_row_category)!!
            languageView = row.findViewById<TextView>(R.id.channels_edit_row_language)!!
            regionView = row.findViewById<TextView>(R.id.channels_edit_row_region)!!
            logoFileView = row.findViewById<TextView>(R.id.channels_edit_row_logo_file)!!
            logoView = row.findViewById<ImageView>(R.id.channels_edit_row_logo)!!
            epgDetailsLayout = row.findViewById<RelativeLayout>(R.id.channels_edit_row_epg_details)!!
            epgModuleNameView = row.findViewById<TextView>(R.id.channels_edit_row_epg_module_name)!!
            epgModuleKeyView = row.findViewById<TextView>(R.id.channels_edit_row_epg_module_key)!!
            epgLanguageView = row.findViewById<TextView>(R.id.channels_edit_row_epg_language)!!
        }
    }

    /**
     * These are the callbacks for row actions, each given the affected channel. onNameEdit also
     * receives a TextView.
     */
    interface ChannelActionListener {
        fun onRefresh()
        fun onEdit(item: Channel)
        fun onDelete(item: Channel)
        fun onDetails(item: Channel)
        fun onLogoUpdate(item: Channel)
        fun onLogoClear(item: Channel)
        fun onEpgUpdate(item: Channel)
        fun onEpgClear(item: Channel)
        fun onEpgShow(item: Channel)
        fun onNameEdit(channel: Channel, categoryView: TextView)
        fun onCategoryEdit(item: Channel)
    }

    companion object {
        @JvmField val DEFAULT_STATE = 0

        /**
         * Walks up from a clicked child until it finds a view with a tag, or the view sitting
         * directly inside the ListView. A button nested in a row has no tag, so the walk reaches
         * the row, whose tag is its Channel. The first tagged ancestor stops the walk even if its
         * tag is not a Channel, and in that case null is returned.
         */
        @JvmStatic fun findChannelForView(view: View): Channel? {
            var rowView = view
            while (rowView.tag == null &&
                    (rowView.parent !is ListView)) {
                rowView = rowView.parent as View
            }
            var channel: Channel? = null
            if (rowView.tag != null && rowView.tag is Channel) {
                channel = rowView.tag as Channel
            }
            return channel
        }
    }
}
