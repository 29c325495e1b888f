/*
 * Lets the user pick the channel for one stream, which arrives as a "stream" bundle in the
 * launching intent. onCreate reads the stream, wires the Cancel and Done buttons, and starts a
 * ChannelLoadTask. The task's callback stores the full list in channels and fills visibleChannels
 * through filterByCategory. ChannelAdapter shows only visibleChannels. The category spinner and
 * the search view's text listener each rebuild visibleChannels from channels and notify the
 * adapter. Picking a row goes through assignSelected, which either calls assignChannel directly
 * or, in grouped mode, opens a region picker first. Each assignment or removal is written to the
 * database and returned to the caller as result 305 with refresh extras.
 */
package com.sellalix.tvstreams

import android.app.Activity
import android.app.SearchManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.SearchView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import app.ui.AnalyticsLogger
import app.ui.CategoryOption
import app.ui.CategorySelectedListener
import app.ui.ChannelRegionsLoader
import app.ui.ChannelsAssignKeyListener
import app.ui.ContentUpdateTask
import app.ui.DatabaseHelper
import app.ui.ItemLongClickListener
import app.ui.SourceState
import app.ui.StreamItem
import app.ui.StringPair
import androidx.core.content.res.ResourcesCompat
import java.util.Locale

/**
 * Its fields are public because helper listener classes receive the activity itself and work on
 * its state: ItemLongClickListener, ChannelsAssignKeyListener, CategorySelectedListener and
 * ChannelAssignListener.
 */
class ChannelsAssignActivity : Activity() {
    /**
     * Set in onCreate from the application database. Used for the title lookup, for removing the
     * assignment and for saving the stream.
     */
    @Volatile
    var channelRepository: DatabaseHelper? = null
    var inputMethodManager: InputMethodManager? = null
    @JvmField var searchView: SearchView? = null
    /**
     * The stream being edited, parsed in onCreate. The activity finishes when it is null, so later
     * code dereferences it with !!.
     */
    @JvmField var streamItem: StreamItem? = null
    /**
     * Holds prefAssignCategory, the category last chosen for assignment; settingsPrefs holds the
     * user settings read in onCreate and assignChannel.
     */
    @JvmField var prefs: SharedPreferences? = null
    var settingsPrefs: SharedPreferences? = null
    var adapter: ChannelAdapter? = null
    var listView: ListView? = null
    @Volatile
    var channels: List<Channel>? = null
    var context: ChannelsAssignActivity? = null
    /**
     * Shared by Cancel and Done, so a second click on either within 500 ms of the previous one is
     * ignored.
     */
    var lastClickTime = 0L
    /**
     * keyDown becomes true on the first ACTION_DOWN and is never cleared here. keyHandled records
     * that the last down event was consumed, so its matching up event is consumed too.
     */
    var keyDown = false
    var keyHandled = false
    val mainHandler = Handler(Looper.getMainLooper())

    // Channels currently shown in the list.
    val visibleChannels = ArrayList<Channel>()

    /**
     * Read from prefGroupChannels in onCreate. When true, rows stand for channel groups: selecting
     * one opens a region picker, and the language and EPG views are hidden.
     */
    var groupChannels = true

    /**
     * Trace: a DPAD_UP down while the expanded search field has focus makes handleDpadKey return
     * true, which sets keyHandled. The following up event then only resets keyHandled and is
     * consumed. An up event runs handleDpadKey itself only if no down event has reached this
     * activity yet. Unhandled events go to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val handled: Boolean
        if (keyHandled && event.action == KeyEvent.ACTION_UP) {
            keyHandled = false
            handled = true
        } else {
            keyHandled = false
            handled = when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    keyDown = true
                    handleDpadKey(event.keyCode).also { keyHandled = it }
                }

                KeyEvent.ACTION_UP -> {
                    if (keyDown) false else handleDpadKey(event.keyCode)
                }

                else -> false
            }
        }
        if (handled) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * channelsAssignStage tracks the lifecycle stage: 1 created or stopped, 3 started or paused, 5
     * resumed, 0 destroyed. The load callbacks read 0 to drop results that arrive after onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        TVStreamsApplication.instance.channelsAssignStage = 1

        // Window features have to be requested before setContentView, so both calls come first.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL)
        requestWindowFeature(Window.FEATURE_ACTION_BAR)
        super.onCreate(savedInstanceState)

        val app = TVStreamsApplication.instance
        prefs = app.appPrefs
        settingsPrefs = app.userPrefs
        context = this
        inputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The full-screen flag is cleared only when prefFullScreen is false; the default comes
        // from a resource.
        if (!settingsPrefs!!.getBoolean("prefFullScreen", resources.getBoolean(R.bool.pref_defaults_fullscreen))) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // Without extras, or with a stream that cannot be parsed, the activity closes without
        // setting a result.
        val b = intent.extras
        if (b == null) {
            super.finish()
            return
        }
        streamItem = StreamItem.fromBundle(b.getBundle("stream"))
        if (streamItem == null) {
            super.finish()
            return
        }

        AppUtils.setupActivity(this)
        setContentView(R.layout.ui_2)
        // Read before the loader and the adapter are built, because both depend on it.
        groupChannels = settingsPrefs!!.getBoolean("prefGroupChannels", context!!.getResources().getBoolean(R.bool.groupChannels))
        listView = findViewById<ListView?>(R.id.channelsList)
        channelRepository = TVStreamsApplication.instance.getDatabase()
        val btnDone = findViewById<View>(R.id.btnDone)!!
        // Done removes the current assignment, so it is enabled only when the stream already has a
        // channel id above zero.
        val assigned = streamItem!!.getChannelId() > 0
        btnDone.setEnabled(assigned)
        // The title is the stream name, or the URL when the name is empty. An unverified
        // assignment is looked up and appended, e.g. "Movies [Channel A]". setChannel stores the
        // lookup result even when it is null.
        var tempTitle: String? = streamItem!!.getName()
        if (TextUtils.isEmpty(tempTitle)) {
            tempTitle = streamItem!!.getUrl()
        }
        if (assigned && !streamItem!!.isChannelVerified()) {
            // Look up the assigned channel to show its name in the title.
            val channel: Channel? = channelRepository!!.getChannel(streamItem!!.getChannelId())
            streamItem!!.setChannel(channel, true)
            if (channel != null) {
                tempTitle += " [" + channel.name + "]"
            }
        }
        title = tempTitle
        // Closes without setting a result.
        findViewById<View>(R.id.btnCancel)!!.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime >= 500L) {
                lastClickTime = SystemClock.elapsedRealtime()
                super.finish()
            }
        }
        btnDone.setOnClickListener {
            // Remove the channel assignment from the stream.
            if (SystemClock.elapsedRealtime() - lastClickTime >= 500L) {
                lastClickTime = SystemClock.elapsedRealtime()
                // Sets stream_channel_id to -1 for this stream_id. The intent asks the caller to
                // refresh the stream, its categories and its logo.
                val values = ContentValues()
                values.put("stream_id", streamItem!!.getStreamId())
                values.put("stream_channel_id", -1)
                channelRepository!!.updateStreamValues(values)
                val data = Intent()
                data.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAM", true)
                data.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true)
                data.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_LOGO", true)
                data.putExtra("com.sellalix.tvstreams.EXTRA_STREAM_ID", streamItem!!.getStreamId())
                setResult(305, data)
                super.finish()
            }
        }
        // The task is given the grouping flag; the sort order 8 is passed through as it stands.
        val loadTask: ChannelLoadTask = ChannelLoadTask(groupChannels)
        loadTask.sortOrder = 8
        loadTask.callback = object : ChannelLoadTask.LoadCallback {
            // Errors are ignored once the activity is destroyed; otherwise a toast is shown and
            // the screen closes.
            override fun onError(message: String?) {
                if (TVStreamsApplication.instance.channelsAssignStage == 0) {
                    return
                }
                AppUtils.showMessage(Toast.LENGTH_SHORT, message)
                finish()
            }

            // Seeds the search with the first three characters of the stream name when the name
            // has at least four, otherwise with the whole name: "Sports" gives "Spo", and "BBC"
            // stays "BBC". Setting the query fires onQueryTextChange, which filters by name and
            // disables the spinner. The keyboard opened by expanding the view is then hidden.
            // Nothing is seeded if the menu has not been created yet.
            override fun onFinished() {
                if (searchView != null) {
                    if (!TextUtils.isEmpty(streamItem?.getName())) {
                        val max = streamItem!!.getName()!!.length
                        val query: String =
                            streamItem!!.getName()!!.substring(0, if (max >= 4) 3 else max)
                        searchView!!.setIconified(false)
                        searchView!!.setQuery(query, false)
                        (searchView!!.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                            searchView!!.getWindowToken(),
                            InputMethodManager.HIDE_IMPLICIT_ONLY
                        )
                    }
                }
            }

            override fun onChannelsLoaded(channelList: List<Channel>) {
                if (TVStreamsApplication.instance.channelsAssignStage == 0) {
                    return  // return if no more visible
                }
                // Keeps the full list and shows only the channels in the saved category.
                channels = channelList
                filterByCategory(this@ChannelsAssignActivity)
            }

            // Empties the list before loading starts, so rows from an earlier load are not shown.
            override fun onStart() {
                visibleChannels.clear()
            }

            // Closing the progress dialog closes the screen.
            override fun onDismissed() {
                finish()
            }
        }
        // The progress dialog is shown before the task runs, so the task's callbacks can dismiss
        // it.
        loadTask.showProgress(context!!)
        loadTask.execute()
        adapter = ChannelAdapter(context!!)
        // The header is added as not selectable. In grouped mode its image and header text are
        // hidden, matching the rows.
        val header: View = getLayoutInflater().inflate(R.layout.channel_icon_3, listView, false)
        if (groupChannels) {
            header.findViewById<View>(R.id.ccImageView)!!.setVisibility(View.GONE)
            header.findViewById<View>(R.id.ccHeaderTextView)!!.setVisibility(View.GONE)
        }
        listView!!.addHeaderView(header, null, false)
        listView!!.setAdapter(adapter)
        listView!!.setOnItemLongClickListener(ItemLongClickListener(this))
        listView!!.setOnKeyListener(ChannelsAssignKeyListener(this))
    }

    /**
     * With a null view, as on a key press, the list's selected row is used. The Channel comes from
     * the row tag set in getView. In ungrouped mode, ids of zero or less are ignored, and picking
     * the current channel closes the screen without a new result. Rows with an empty title are
     * skipped.
     */
    fun assignSelected(view: View?) {
        var selectedView = view
        if (streamItem != null && channelRepository != null) {
            if (selectedView == null) {
                selectedView = listView!!.getSelectedView()
            }
            if (selectedView == null) {
                return
            }
            val channel = selectedView.getTag() as Channel
            if (channel.channelId <= 0L && !groupChannels) {
                return
            }
            if (channel.channelId == streamItem!!.getChannelId() && !groupChannels) {
                super.finish()
                return
            }
            val titleView = selectedView.findViewById<View>(R.id.titleTextView) as TextView
            if (TextUtils.isEmpty(titleView.getText().toString())) {
                return
            }
            if (groupChannels) {
                // Let the user pick a region of the grouped channel first.
                val dialog = PickerDialog(context!!, "Select Channel Region")
                val loader = ChannelRegionsLoader(context!!, channel)
                loader.listener = ListPopulateListener(dialog)
                dialog.listener = ChannelAssignListener(this, channel, dialog)
                dialog.show()
                loader.execute()
            } else {
                // Sets the result first, then finishes, so the caller receives it.
                assignChannel(channel)
                super.finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_6, menu)
        val searchItem = menu.findItem(R.id.menu_search)
        if (searchItem != null) {
            searchView = searchItem.getActionView() as SearchView?
        }
        // The spinner passes focus rightward to the Done button, for D-pad navigation.
        val categoryView = menu.findItem(R.id.menu_category).getActionView() as Spinner?
        categoryView!!.setNextFocusRightId(R.id.btnDone)
        categoryView.setFocusable(true)
        val options: MutableList<String?> = ArrayList<String?>()
        var tempAssignCategory: String?

        // Use the stream category; if none, default to the current channel or reference category.
        if (streamItem != null) {
            // Fallback order: stream category, then the linked channel's primary category, then
            // the reference name, then the reference playlist's primary category, and finally the
            // saved prefAssignCategory.
            tempAssignCategory = streamItem!!.getCategory()
            if (TextUtils.isEmpty(tempAssignCategory)) {
                val channel: Channel? = streamItem!!.getChannel()
                if (channel != null) {
                    tempAssignCategory = channel.getPrimaryCategory()
                }
            }
            if (TextUtils.isEmpty(tempAssignCategory)) {
                val ref: SourceState? = streamItem!!.getReference()
                if (ref != null) {
                    tempAssignCategory = ref.name
                    if (TextUtils.isEmpty(tempAssignCategory)) {
                        val playlist: Channel? = ref.playlist
                        if (playlist != null) {
                            tempAssignCategory = playlist.getPrimaryCategory()
                        }
                    }
                }
            }
        } else {
            tempAssignCategory = null
        }
        if (TextUtils.isEmpty(tempAssignCategory)) {
            tempAssignCategory = prefs!!.getString("prefAssignCategory", null)
        }

        // Walks the first 27 entries of CategoryOption.CATEGORIES. If no category was found, the
        // first entry becomes the category and is saved. selected is the index of the last
        // case-insensitive match, e.g. "news" matches "News". With no match it stays 0.
        var selected = 0
        for (i in 0 until 27) {
            val c = CategoryOption.CATEGORIES[i]
            if (tempAssignCategory == null) {
                tempAssignCategory = c
                prefs!!.edit().putString("prefAssignCategory", c).apply()
            }
            if (if ((tempAssignCategory == null)) c == null else tempAssignCategory.equals(
                    c,
                    ignoreCase = true
                )
            ) {
                selected = i
            }
            options.add(c)
        }
        val categoryAdapter =
            ArrayAdapter<String?>(context!!, android.R.layout.simple_spinner_dropdown_item, options)
        categoryView.setAdapter(categoryAdapter)
        categoryView.setOnItemSelectedListener(CategorySelectedListener(this))
        if (selected == 0) {
            categoryView.invalidate()
            // default is 0
        }
        // The initial selection is applied after the adapter and listener are attached.
        categoryView.setSelection(selected)
        if (searchView != null) {
            val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
            searchView!!.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()))
            searchView!!.setSubmitButtonEnabled(false)
            searchView!!.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS)
            // listening to search query text change
            searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning true keeps SearchView from launching a search intent; submitting only
                // hides the keyboard.
                override fun onQueryTextSubmit(query: String): Boolean {
                    if (inputMethodManager != null) {
                        inputMethodManager!!.hideSoftInputFromWindow(searchView!!.getWindowToken(), 0)
                    }
                    return true
                }

                // An empty query re-enables the spinner and restores the category filter. Any
                // other query matches names across all categories, case-insensitively, in any
                // position: "bc" matches "BBC One". Locale.ROOT keeps case mapping independent of
                // the device locale.
                override fun onQueryTextChange(query: String): Boolean {
                    if (TextUtils.isEmpty(query)) {
                        menu.findItem(R.id.menu_category).getActionView()!!.setEnabled(true)
                        filterByCategory(this@ChannelsAssignActivity)
                    } else {
                        menu.findItem(R.id.menu_category).getActionView()!!.setEnabled(false)
                        if (channels != null) {
                            visibleChannels.clear()
                            for (c: Channel in channels!!) {
                                if (c.name.lowercase(Locale.ROOT).contains(
                                        query.lowercase(
                                            Locale.ROOT
                                        )
                                    )
                                ) {
                                    visibleChannels.add(c)
                                }
                            }
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                    return true
                }
            })
        }

        // On TV devices without a touchscreen, focus is moved to the list in a posted call, so it
        // runs after the menu has been laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (AppUtils.isTvDevice(context!!) && !AppUtils.hasTouchscreen(context!!)) {
                mainHandler.post({ listView?.requestFocus() })
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns true for every item, so selecting a menu item triggers no further handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onDestroy() {
        super.onDestroy()
        TVStreamsApplication.instance.channelsAssignStage = 0
    }

    override fun onPause() {
        super.onPause()
        TVStreamsApplication.instance.channelsAssignStage = 3
    }

    override fun onResume() {
        // Set before super.onResume, unlike onPause and onStop, which set the stage after their
        // super calls.
        TVStreamsApplication.instance.channelsAssignStage = 5
        super.onResume()
    }

    override fun onStart() {
        AnalyticsLogger.logScreenView("ChannelsAssignActivity")
        TVStreamsApplication.instance.channelsAssignStage = 3
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        TVStreamsApplication.instance.channelsAssignStage = 1
    }

    // Show keyboard on search
    fun handleDpadKey(keyCode: Int): Boolean {
        // Acts only on D-pad up, Enter, D-pad center and numpad Enter, and only while the expanded
        // search view holds focus. Then the keyboard is shown for the focused EditText and true is
        // returned so the caller consumes the key.
        var handled = false
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (searchView != null) {
                if (searchView!!.hasFocus() && !searchView!!.isIconified() && inputMethodManager != null) {
                    val focusView = searchView!!.findFocus()
                    if (focusView is EditText) {
                        inputMethodManager!!.showSoftInput(focusView, 0)
                        handled = true
                    }
                }
            }
        }
        return handled
    }

    override fun finish() {
        super.finish()
    }

    /**
     * Updates the in-memory stream and saves it. The assignment time is truncated to whole
     * seconds: 1234567 ms becomes 1234000. A ContentUpdateTask writes stream_channel_id for the
     * stream id. When prefUseReferences is on, the stream reference is synced with the arguments 2
     * and 3 as given. Sets result 305 with the channel id, channel name and stream id, but does
     * not finish; callers do that.
     */
    fun assignChannel(channel: Channel) {
        streamItem!!.setChannelId(channel.channelId)

        // Record the assignment time, truncated to whole seconds.
        val assignedAt: Long = System.currentTimeMillis() / 1000 * 1000
        streamItem!!.setAssignedTime(assignedAt)
        val task = ContentUpdateTask()
        val channelValues = task.values
        channelValues.put("stream_channel_id", channel.channelId)
        task.execute(streamItem!!.getStreamId())
        channelRepository!!.saveStream(streamItem)

        // Update Reference data when references are enabled
        if (settingsPrefs!!.getBoolean("prefUseReferences", context!!.getResources().getBoolean(R.bool.pref_defaults_use_references))) {
            AppUtils.syncStreamReference(streamItem!!, null, null, 2, 3)
        }
        val data: Intent = Intent()
        data.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAM", true)
        data.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true)
        data.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_LOGO", true)
        data.putExtra("com.sellalix.tvstreams.EXTRA_CHANNEL_ID", channel.channelId)
        data.putExtra("com.sellalix.tvstreams.EXTRA_CHANNEL_NAME", channel.name)
        data.putExtra("com.sellalix.tvstreams.EXTRA_STREAM_ID", streamItem!!.getStreamId())
        setResult(305, data)
    }

    /**
     * Backed by the activity's visibleChannels; each item id is the item's position in that list.
     */
    inner class ChannelAdapter(context: Activity?) : BaseAdapter() {
        private val context: Context?

        init {
            this.context = context
        }

        override fun getCount(): Int {
            return visibleChannels.size
        }

        override fun getItem(index: Int): Any? {
            return visibleChannels.get(index)
        }

        override fun getItemId(index: Int): Long {
            return index.toLong()
        }

        /**
         * A recycled view is reused. Views are hidden only at inflate time, which is enough
         * because groupChannels does not change after onCreate. The tag holds the Channel for
         * assignSelected.
         */
        override fun getView(index: Int, view: View?, parent: ViewGroup): View {
            var vw: View? = view
            if (vw == null) {
                val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                vw = inflater.inflate(R.layout.stream_6, parent, false)
                if (groupChannels) {
                    vw!!.findViewById<View>(R.id.scImageView)!!.setVisibility(View.GONE)
                    vw.findViewById<View>(R.id.ccTextView)!!.setVisibility(View.GONE)
                }
            }
            val c = visibleChannels.get(index)
            vw!!.setTag(c)
            (vw.findViewById<View?>(R.id.titleTextView) as TextView).setText(c.name)
            val ctx = context
            // The logo is resolved once per Channel and cached on it. logoFile is tried first,
            // then the cloud-off icon is used. Later calls reuse c.logo.
            if (c.logo == null) {
                var logo: Drawable? = null
                if (!TextUtils.isEmpty(c.logoFile)) {
                    logo = AppUtils.loadLogoDrawable(c.logoFile)
                }
                if (logo == null) {
                    logo = ResourcesCompat.getDrawable(ctx!!.getResources(), R.drawable.ic_cloud_off_white_48px, null)
                }
                c.setLogo(logo)
            }
            (vw.findViewById<View?>(R.id.iconImageView) as ImageView).setImageDrawable(c.logo)
            (vw.findViewById<View?>(R.id.scImageView) as TextView).setText(c.language)
            // Only the first part of the EPG pair is shown, and only in ungrouped mode.
            if (!groupChannels) {
                var nowNext: StringPair? = c.epg
                (vw.findViewById<View?>(R.id.ccTextView) as TextView).setText(nowNext?.first)
            }
            return vw
        }
    }

    companion object {
        const val DEFAULT_VIEW_TYPE: Int = 0

        /**
         * Fills [visibleChannels] with the loaded channels that belong to the category
         * saved in preferences (`prefAssignCategory`), saving the first channel's
         * primary category when none is set, and refreshes the adapter.
         */
        @JvmStatic
        fun filterByCategory(activity: ChannelsAssignActivity) {
            // Does nothing while channels is null. With no saved category, the first channel's
            // primary category is saved and used. Example: with "Sports" saved, every channel that
            // has "sports" in its categories, in any case, is shown.
            if (activity.channels != null) {
                activity.visibleChannels.clear()
                var category: String? = activity.prefs!!.getString("prefAssignCategory", null)
                for (c: Channel in activity.channels!!) {
                    var found = false
                    if (category == null) {
                        category = c.getPrimaryCategory() // use the channel's primary category as default
                        activity.prefs!!.edit().putString("prefAssignCategory", category).apply()
                    }
                    for (s: String? in c.categories) {
                        if (s != null && s.equals(category, ignoreCase = true)) {
                            found = true
                            break
                        }
                    }
                    if (found) {
                        activity.visibleChannels.add(c)
                    }
                }
                activity.adapter!!.notifyDataSetChanged()
            }
        }
    }
}
