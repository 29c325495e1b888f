/*
 * A list dialog of ChoiceItems with up to three buttons, used as the base for picker subclasses.
 * onCreate inflates the layout, finds the list, buttons and progress bar, and attaches their click
 * listeners. setItems then puts a PickerListAdapter on the list, hides the progress bar and shows
 * the list, so it has to come after onCreate. Subclasses override onButtonClick, label buttons
 * through configureButton and report results through OnPickerListener.
 */
package com.sellalix.tvstreams

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.ActionClickListener2
import app.ui.ButtonClickListener
import app.ui.ChoiceItem
import app.ui.DialogClickListener2
import app.ui.ListItemClickListener

open class PickerDialog(val activity: Activity, val title: String) : Dialog(activity) {

    @JvmField var mListView: ListView? = null
    var cancelButton: Button? = null
    var addButton: Button? = null
    var okButton: Button? = null
    var progressBar: ProgressBar? = null
    /**
     * This holds the time of the last accepted button click, which subclasses read and write to
     * drop repeated clicks.
     */
    @JvmField var lastClickTime: Long = 0
    @JvmField var adapter: PickerListAdapter? = null
    @JvmField var listener: OnPickerListener? = null

    /**
     * The base version does nothing, and subclasses act on CANCEL, ADD or OK.
     */
    open fun onButtonClick(state: Int) {
        // to be implemented by subclass
    }

    /**
     * The buttons are found only in onCreate, so before that, or for any state other than the
     * three constants, this returns and leaves the button as the layout defines it.
     */
    fun configureButton(state: Int, label: String) {
        val button = when (state) {
            CANCEL -> cancelButton
            ADD -> addButton
            OK -> okButton
            else -> null
        } ?: return
        button.text = label
        button.visibility = View.VISIBLE
    }

    /**
     * The !! calls throw if this runs before onCreate has found the views. The progress bar gives
     * way to the list, which then takes focus.
     */
    open fun setItems(items: ArrayList<ChoiceItem>) {
        this.adapter = PickerListAdapter(activity, items)
        this.mListView!!.adapter = adapter
        this.mListView!!.onItemClickListener = ListItemClickListener(this)
        progressBar!!.visibility = View.GONE
        mListView!!.visibility = View.VISIBLE
        mListView!!.requestFocus()
    }

    override fun onCreate(savedInstanceSTate: Bundle?) {
        super.onCreate(savedInstanceSTate)
        setContentView(R.layout.dialog_picker)
        this.setTitle(title)
        this.mListView = findViewById<ListView>(R.id.picker_list)
        this.cancelButton = findViewById<Button>(R.id.cancel_button)
        this.addButton = findViewById<Button>(R.id.add_button)
        this.okButton = findViewById<Button>(R.id.ok_button)
        this.progressBar = findViewById<ProgressBar>(R.id.progressBar)
        cancelButton!!.setOnClickListener(DialogClickListener2(this, 1))
        addButton!!.setOnClickListener(ActionClickListener2(this, 0))
        okButton!!.setOnClickListener(ButtonClickListener(this, 2))
    }

    inner class PickerListAdapter(activity: Activity, val mItems: ArrayList<ChoiceItem>?) : BaseAdapter() {
        val mInflater: LayoutInflater = activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            // A null list counts as empty, so getView is never asked for a row in that case.
            return mItems?.size ?: 0
        }

        override fun getItem(position: Int): Any? {
            // An out-of-range position yields null instead of an exception.
            try {
                return mItems?.get(position)
            } catch (ex: Exception) {
            }

            return null
        }

        override fun getItemId(position: Int): Long {
            // Every row reports the id 0.
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = mItems!![position]
            val view: View
            val holder: CellView
            // Without a recycled view a new one is inflated
            var cellView = convertView
            if (cellView == null) {
                holder = CellView()
                cellView = mInflater.inflate(R.layout.picker_row, parent, false)
                // Reference views in cell view
                holder.titleView = cellView!!.findViewById<TextView>(R.id.pickerTitle)
                holder.subtitleView = cellView.findViewById<TextView>(R.id.pickerName)
                holder.iconView = cellView.findViewById<ImageView>(R.id.pickerIcon)
                holder.detailView = cellView.findViewById<TextView>(R.id.pickerSummary)

                cellView.tag = holder
                view = cellView
            } else {
                // Recycle the view
                view = cellView
                holder = view.tag as CellView
            }

            // Both view states mirror item.selected, and they are reset on every bind since views
            // are recycled.
            view.isActivated = item.selected
            view.isSelected = item.selected

            // Update views for the item values
            holder.titleView!!.text = item.title
            holder.subtitleView!!.text = item.name

            // An empty or null name hides the subtitle so it takes no space.
            holder.subtitleView!!.visibility = if (TextUtils.isEmpty(item.name)) View.GONE else View.VISIBLE

            holder.iconView!!.setImageDrawable(item.icon)
            // The icon and the summary exclude each other: with no summary the icon shows and the
            // summary view is gone, otherwise the summary shows and the icon is gone.
            holder.iconView!!.visibility = if (item.summary == null) View.VISIBLE else View.GONE
            holder.detailView!!.text = item.summary
            holder.detailView!!.visibility = if (item.summary == null) View.GONE else View.VISIBLE

            return view
        }

        inner class CellView {
            var titleView: TextView? = null
            var subtitleView: TextView? = null
            var iconView: ImageView? = null
            var detailView: TextView? = null
        }
    }

    /**
     * These are the callbacks to the dialog's owner. CategoryPickerDialog calls onItemsSelected
     * with the checked items.
     */
    interface OnPickerListener {
        fun onItemSelected(item: ChoiceItem?)
        fun onItemsSelected(items: Array<ChoiceItem>)
        fun onDismissed()
    }

    companion object {
        val DEFAULT_STATE = 0

        // Button states passed to configureButton and onButtonClick
        const val CANCEL = 1
        const val ADD = 2
        const val OK = 3
    }
}
