/*
 * Shows an editable channel list with a menu for bulk EPG, logo and channel operations.
 * loadChannels starts a ChannelLoadTask that reports to a ChannelsEditListener. filterChannels
 * copies entries from channels into visibleChannels, which is the same list the adapter displays.
 * Row actions from the adapter's ChannelActionListener open dialogs, start background download
 * tasks, or write ContentValues through DatabaseHelper. Each lifecycle callback writes a number
 * into TVStreamsApplication.instance.channelsEditStage, and dialog and callback code reads it to
 * skip work while the screen is paused or destroyed.
 */
package com.sellalix.tvstreams

import android.app.Activity
import android.app.AlertDialog
import android.app.SearchManager
import android.content.ContentValues
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import app.ui.CategoryResetListener
import app.ui.ChannelDeleteListener
import app.ui.ChannelDetailsDialog
import app.ui.ChannelDialogListener
import app.ui.ChannelSaveListener
import app.ui.ChannelsResetListener
import app.ui.ChoiceItem
import app.ui.DatabaseHelper
import app.ui.EpgDialog
import app.ui.LogoCacheClearListener
import app.ui.SaveClickListener
import app.ui.AnalyticsLogger
import java.io.File
import java.util.Locale

class ChannelsEditActivity : Activity() {
    /**
     * Built in onCreate over visibleChannels, so it must exist before filterChannels or any row
     * callback runs.
     */
    lateinit var channelsAdapter: ChannelsEditAdapter
    lateinit var inputMethodManager: InputMethodManager
    lateinit var listView: ListView
    @JvmField var searchView: SearchView? = null
    var channelInfoDialog: EpgDialog? = null
    var logoPickerDialog: ChannelEditDialog? = null
    var channelEditDialog: ChannelDetailsDialog? = null
    /**
     * Holds this same Activity; it is set in onCreate and used as the Context for dialogs and
     * tasks.
     */
    lateinit var activity: ChannelsEditActivity
    @Volatile
    lateinit var databaseHelper: DatabaseHelper
    /**
     * Only one EPG update task is tracked. Its onDismissed callback clears this field, and
     * onDestroy detaches and cancels any task still held here.
     */
    var syncTask: EpgUpdateTask? = null
    /**
     * Set on the first key-down event and never reset in the code shown.
     */
    var keyHandled: Boolean = false
    /**
     * Set when a key-down was consumed by handleKeyCode, so that the matching key-up is swallowed
     * too.
     */
    var pendingKeyUp: Boolean = false
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Every channel known to the screen; filterChannels reads from it and never changes it.
     */
    @JvmField val channels: ArrayList<Channel> = ArrayList()
    /**
     * The adapter holds this list object directly, so clearing and refilling it here changes the
     * rows after notifyDataSetChanged.
     */
    @JvmField val visibleChannels: ArrayList<Channel> = ArrayList()
    /**
     * Defaults to 1 (all channels), matching the toolbar_show_default item that
     * onCreateOptionsMenu checks.
     */
    var filterMode: Int = 1
    /**
     * The same Intent is reused each time an EPG update finishes, so extras set by earlier updates
     * stay on it.
     */
    @JvmField val resultIntent: Intent = Intent()

    fun loadChannels() {
        // The false argument is passed through to the ChannelLoadTask constructor.
        val callback = ChannelLoadTask(false)
        callback.callback = ChannelsEditListener(this)
        callback.showProgress(activity)
        callback.execute()
    }


    /**
     * Rebuilds visibleChannels from channels using filterMode and a case-insensitive substring
     * match on the name. For example, with mode 2 and query "BBC", channel 500 named "bbc one" is
     * kept, but channel 100123 with the same name is dropped. An empty query keeps every channel
     * that passes the mode test.
     */
    fun filterChannels(query: String) {
        visibleChannels.clear()
        try {
            for (c in channels) {
                // Filter modes: 1 = all, 2 = ids below 100000, 3 = ids from 100000 up
                var matches = false
                when (filterMode) {
                    1 -> matches = true
                    2 -> if (c.channelId < 100000) matches = true
                    3 -> if (c.channelId >= 100000) matches = true
                }
                if (matches && c.name.lowercase().contains(query.lowercase())) {
                    visibleChannels.add(c)
                }
            }
        } catch (e: Exception) {
            // If an exception is thrown, the partly filled list is still shown, because the
            // adapter is notified after the catch block.
            AnalyticsLogger.logError(e, e, "AppError", "ChannelsEditActivity")
        }
        channelsAdapter.notifyDataSetChanged()
    }

    /**
     * Action 0 is ACTION_DOWN and action 1 is ACTION_UP. When a down event is consumed, its up
     * event is consumed as well, so the framework never sees a lone key-up. Because keyHandled
     * stays true, the up branch only calls handleKeyCode for up events that arrive before any down
     * event.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        var handled = false
        if (pendingKeyUp && event.action == 1) {
            pendingKeyUp = false
            handled = true
        } else {
            pendingKeyUp = false
            when (event.action) {
                0 -> {
                    keyHandled = true
                    handled = handleKeyCode(event.keyCode).also { pendingKeyUp = it }
                }

                1 -> if (!keyHandled) handled = handleKeyCode(event.keyCode)
            }
        }
        // Unconsumed events fall through to the normal Activity dispatch.
        return handled || super.dispatchKeyEvent(event)
    }

    fun showLogoDialog(c: Channel?) {
        // Stage 4 or above is reached only between onPostCreate and onPause (onResume sets 5), so
        // no dialog opens while the screen is paused or stopped.
        if (TVStreamsApplication.instance.channelsEditStage < 4) return
        try {
            logoPickerDialog = ChannelEditDialog(activity, c)
            // Dialog results are routed to ChannelSaveListener, which is given this Activity.
            logoPickerDialog?.languageListener = ChannelSaveListener(this)
            logoPickerDialog?.show()
        } catch (e: Exception) {
            AnalyticsLogger.logError(e, e, "AppError", "ChannelsEditActivity")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The stage numbers follow the lifecycle: 1 in onCreate and onStop, 3 in onStart and
        // onPause, 4 in onPostCreate, 5 in onResume, and 0 in onDestroy.
        TVStreamsApplication.instance.channelsEditStage = 1
        // Feature 0 is FEATURE_OPTIONS_PANEL; it is requested before super.onCreate, because
        // window features must be set before content exists.
        requestWindowFeature(0)
        super.onCreate(savedInstanceState)
        this.activity = this
        inputMethodManager = getSystemService("input_method") as InputMethodManager
        if (!TVStreamsApplication.instance.userPrefs.getBoolean("prefFullScreen", resources.getBoolean(R.bool.pref_defaults_fullscreen))) {
            // 1024 is WindowManager FLAG_FULLSCREEN. It is cleared only when the fullscreen
            // preference, or else its resource default, is false.
            window.clearFlags(1024)
        }
        AppUtils.setupActivity(this)
        setContentView(R.layout.activity_channels_edit)
        listView = findViewById<ListView>(R.id.list)!!
        databaseHelper = TVStreamsApplication.instance.getDatabase()
        this.channelsAdapter = ChannelsEditAdapter(this.activity, this.visibleChannels)
        channelsAdapter.listener = object : ChannelsEditAdapter.ChannelActionListener {
            override fun onEpgShow(channel: Channel) {
                // Invalidates cached EPG on every channel that shares the tapped channel's
                // non-empty epgModule and whose key is either null on both sides or equal and
                // non-empty. Only the tapped channel's EPG table is then dropped from the
                // database.
                for (c in channels) {
                    if (!TextUtils.isEmpty(channel.epgModule) && channel.epgModule == c.epgModule && ((channel.epgKey == null && c.epgKey == null) || (!TextUtils.isEmpty(channel.epgKey) && channel.epgKey == c.epgKey))) {
                        c.programs = null
                        c.epgOk = false
                    }
                }
                channelsAdapter.notifyDataSetChanged()
                databaseHelper.dropEpgTable(channel.channelId)
            }

            override fun onEpgClear(channel: Channel) {
                if (!AppUtils.isNetworkAvailable(activity)) {
                    AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!")
                } else if (AppUtils.isNetworkAvailable(activity)) {
                    // Channels without an EPG module are ignored silently; no message is shown.
                    if (channel.epgModule == null) return
                    // Starts an EPG download for this channel with day offset -1 and saves the
                    // result to the database. Completion goes to an EpgDownloadListener.
                    val dayOffset = -1
                    val task = EpgLoadTask(activity, channel)
                    task.saveToDb = true
                    task.dayOffset = dayOffset
                    task.epgListener = (EpgDownloadListener(this@ChannelsEditActivity,
                            channel))
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } else {
                    AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!")
                }
            }

            override fun onCategoryEdit(channel: Channel) {
                // Writes only the enabled and epg_auto flags, as 1 or 0, keyed by channel_id.
                val values = ContentValues()
                values.put("channel_id", channel.channelId)
                values.put("channel_enabled", if (channel.enabled) 1 else 0)
                values.put("epg_auto", if (channel.epgAuto) 1 else 0)
                databaseHelper.updateChannelValues(values)
            }

            override fun onDelete(channel: Channel) {
                // Uses the same stage gate as showLogoDialog; it opens a ChannelDetailsDialog for
                // the channel.
                if (TVStreamsApplication.instance.channelsEditStage < 4) return
                try {
                    channelEditDialog = ChannelDetailsDialog(activity, channel)
                    channelEditDialog?.show()
                } catch (e: Exception) {
                    AnalyticsLogger.logError(e, e, "AppError", "ChannelsEditActivity")
                }
            }

            override fun onDetails(channel: Channel) {
                if (!AppUtils.isNetworkAvailable(activity)) {
                    AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!")
                } else if (AppUtils.isNetworkAvailable(activity)) {
                    // A logo download is started only when the channel names a logo file; the
                    // result goes to ChannelLogoListener.
                    if (TextUtils.isEmpty(channel.logoFile)) return
                    val task = LogoDownloadTask(activity, channel)
                    task.listener = ChannelLogoListener(this@ChannelsEditActivity, channel)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } else {
                    AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!")
                }
            }

            override fun onNameEdit(channel: Channel, textField: TextView) {
                try {
                    val dialog = CategoryPickerDialog(activity, "Select Channel Category")
                    dialog.listener = (object : PickerDialog.OnPickerListener {
                        override fun onItemsSelected(items: Array<ChoiceItem>) {
                        }


                        override fun onDismissed() {}

                        override fun onItemSelected(item: ChoiceItem?) {
                            // A null selection just dismisses the dialog. Otherwise the category
                            // is stored on the channel and, for positive ids, written to the
                            // database. Ids from 100000 up are also passed to syncStreamReference.
                            if (item != null) {
                                var category = item.title
                                channel.setCategories(category)
                                if (channel.channelId > 0) {
                                    val values = ContentValues()
                                    values.put("channel_id", channel.channelId)
                                    values.put("channel_category", category)
                                    TVStreamsApplication.instance.getDatabase().updateChannelValues(values)
                                }
                                if (channel.channelId >= 100000) AppUtils.syncStreamReference(null, null, channel, 32, 7)
                                if (textField != null) {
                                    // Title-case the first character of the category for display
                                    if (category.isNotEmpty()) {
                                        val firstChar = category[0]
                                        var firstLetter = firstChar.toString().uppercase(Locale.ROOT)
                                        firstLetter = if (firstLetter.length > 1) {
                                            if (firstChar != '\u0149') {
                                                val c = firstLetter[0]
                                                val rest: String = firstLetter.substring(1)
                                                c.toString() + rest.lowercase(Locale.ROOT)
                                            } else firstLetter
                                        } else firstChar.titlecase()
                                        category = firstLetter + category.substring(1)
                                    }
                                    textField.text = category
                                }
                            }
                            if (dialog.isShowing) dialog.dismiss()
                        }
                    })
                    dialog.show()
                    // Choice mode 2 is CHOICE_MODE_MULTIPLE. It is set after show(), because the
                    // dialog's list view is dereferenced with !! here.
                    dialog.mListView!!.choiceMode = 2
                    // The list is built from the channel's current categories.
                    dialog.setItems(CategoryPickerDialog.CategoryListBuilder.buildCategories(channel.categories))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    AnalyticsLogger.logEventChecked("AppError", "ChannelsEditActivity", AppUtils.getStackTraceString(ex))
                }
            }

            override fun onLogoClear(channel: Channel) {
                // Deletion happens only when the user confirms; ChannelDeleteListener receives the
                // channel on the positive button.
                AlertDialog.Builder(activity, R.style.AppTheme_AlertDialogStyle).setTitle("Confirm").setMessage("Do you really want to remove the channel " + channel.name + "?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, ChannelDeleteListener(this@ChannelsEditActivity, channel)).setNegativeButton(android.R.string.no, null).show()
            }

            override fun onLogoUpdate(channel: Channel) {
                showLogoDialog(channel)
            }

            override fun onRefresh() {}

            override fun onEdit(channel: Channel) {
                // The cached logo is cleared only when deleteLogoFile reports success. Every
                // channel that shares the same file name is reset, so no row keeps a bitmap whose
                // file is gone.
                if (!TextUtils.isEmpty(channel.logoFile) && deleteLogoFile(this@ChannelsEditActivity, channel)) {
                    for (c in this@ChannelsEditActivity.channels) {
                        if (channel.logoFile == c.logoFile) {
                            c.logo = null
                            c.logoLoaded = false
                        }
                    }
                    this@ChannelsEditActivity.channelsAdapter.notifyDataSetChanged()
                }
            }

            override fun onEpgUpdate(channel: Channel) {
                try {
                    // The dialog is kept in a field so that onDestroy can dismiss it if it is
                    // still showing.
                    channelInfoDialog = EpgDialog(this@ChannelsEditActivity.activity, channel)
                    channelInfoDialog?.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    AnalyticsLogger.logEventChecked("AppError", "ChannelsEditActivity", AppUtils.getStackTraceString(e))
                }
            }

        }
        val view = listView
        // Lets focusable views inside rows take focus, which D-pad navigation needs to reach
        // per-row controls.
        view.itemsCanFocus = true
        view.adapter = channelsAdapter
        // Loading starts after the adapter is attached, so rows appear once the load callback
        // fills the lists.
        loadChannels()
    }

    companion object {
        /**
         * Deletes filesDir/images/logos/<logoFile>. It returns false without a message when the
         * channel has no logo file name, and false with a long toast when the delete fails.
         */
        fun deleteLogoFile(activity: ChannelsEditActivity, channel: Channel): Boolean {
            var deleted = false
            if (!TextUtils.isEmpty(channel.logoFile)) {
                deleted = File(activity.filesDir.absolutePath + "/images/logos/" + channel.logoFile).delete()
                if (!deleted) AppUtils.showMessage(Toast.LENGTH_LONG, "Error deleting file!")
            }
            return deleted
        }

        const val DEFAULT_INDEX: Int = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stage 0 makes the EPG task's onFinished return early if it still fires.
        TVStreamsApplication.instance.channelsEditStage = 0
        if (syncTask != null) {
            // The callback is detached before cancel, so no finish or error callback can reach
            // this destroyed Activity.
            syncTask?.callback = null
            syncTask?.cancel()
            syncTask = null
        }
        if (channelInfoDialog != null && channelInfoDialog?.isShowing == true) {
            channelInfoDialog?.dismiss()
            channelInfoDialog = null
        }
        if (logoPickerDialog != null && logoPickerDialog?.isShowing == true) {
            logoPickerDialog?.dismiss()
            logoPickerDialog = null
        }
        if (channelEditDialog != null && channelEditDialog?.isShowing == true) {
            channelEditDialog?.dismiss()
            channelEditDialog = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_channel_logo_add -> {
                showLogoDialog(null)
            }

            R.id.menu_master_edit_epg -> {
                if (!AppUtils.isNetworkAvailable(activity)) {
                    AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!")
                    return true
                }
                // The task runs with 4 as its second argument and shows its own dialog. When it
                // finishes, the list is reloaded and result 304 is set with
                // EXTRA_UPDATE_CATEGORIES = true.
                syncTask = EpgUpdateTask(activity, 4)
                syncTask?.callback = object : EpgUpdateTask.Callback {
                    override fun onStart() {}


                    override fun onFinished() {
                        if (TVStreamsApplication.instance.channelsEditStage == 0) return
                        loadChannels()
                        resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true)
                        setResult(304, resultIntent)
                    }

                    override fun onError(error: String) {
                        // Errors are shown only when the text is non-empty and the screen has
                        // reached stage 3 or above, meaning it has been started and not yet
                        // stopped.
                        if (!TextUtils.isEmpty(error) && TVStreamsApplication.instance.channelsEditStage >= 3) {
                            AppUtils.showMessage(Toast.LENGTH_LONG, error)
                        }
                    }

                    override fun onDismissed() {
                        syncTask = null
                    }
                }
                syncTask?.showDialog = true
                syncTask?.start()
            }

            R.id.menu_master_delete_logos -> {
                // Each bulk-delete item asks for confirmation first. Only the positive button's
                // listener does the work, and each item uses a different listener class.
                AlertDialog.Builder(activity, R.style.AppTheme_AlertDialogStyle).setTitle("Delete logos").setMessage("Are you sure you want to delete all logos?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, LogoCacheClearListener(this)).setNegativeButton(android.R.string.no, ChannelDialogListener()).show()
            }

            R.id.menu_master_delete_channels -> {
                AlertDialog.Builder(activity, R.style.AppTheme_AlertDialogStyle).setTitle("Delete channels").setMessage("Are you sure you want to delete all custom channels?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, CategoryResetListener(this)).setNegativeButton(android.R.string.no, ChannelDialogListener()).show()
            }

            R.id.menu_master_delete_channels2 -> {
                AlertDialog.Builder(activity, R.style.AppTheme_AlertDialogStyle).setTitle("Delete channels").setMessage("Are you sure you want to delete all default channels?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, ChannelsResetListener(this)).setNegativeButton(android.R.string.no, ChannelDialogListener()).show()
            }

            R.id.menu_master_delete_epg -> {
                AlertDialog.Builder(activity, R.style.AppTheme_AlertDialogStyle).setTitle("Delete EPG").setMessage("Are you sure you want to delete all EPG?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, SaveClickListener(this)).setNegativeButton(android.R.string.no, ChannelDialogListener()).show()
            }

            R.id.toolbar_show_checks -> {
                // The filter mode is set to a fixed value and the item's check state is toggled.
                // The list is refiltered with the current search text only once the SearchView
                // exists.
                filterMode = 2
                item.isChecked = !item.isChecked
                val sv = searchView ?: return true
                filterChannels(sv.query.toString())
            }

            R.id.toolbar_show_default -> {
                filterMode = 1
                item.isChecked = !item.isChecked
                val sv = searchView ?: return true
                filterChannels(sv.query.toString())
            }

            R.id.toolbar_show_new -> {
                filterMode = 3
                item.isChecked = !item.isChecked
                val sv = searchView ?: return true
                filterChannels(sv.query.toString())
            }
        }
        // Every item, including unknown ids, is reported as handled, so no menu item reaches
        // super.onOptionsItemSelected.
        return true
    }

    public override fun onPause() {
        super.onPause()
        TVStreamsApplication.instance.channelsEditStage = 3
    }

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        TVStreamsApplication.instance.channelsEditStage = 4
    }

    public override fun onResume() {
        TVStreamsApplication.instance.channelsEditStage = 5
        super.onResume()
    }

    public override fun onStart() {
        AnalyticsLogger.logScreenView("ChannelsEditActivity")
        TVStreamsApplication.instance.channelsEditStage = 3
        super.onStart()
    }

    public override fun onStop() {
        super.onStop()
        TVStreamsApplication.instance.channelsEditStage = 1
    }

    // Shows the soft keyboard when a select/enter/up key reaches the focused, expanded search field.
    fun handleKeyCode(keyCode: Int): Boolean {
        // The key codes are DPAD_CENTER (23), ENTER (66), DPAD_UP (19) and NUMPAD_ENTER (160). The
        // keyboard is shown only when the search view has focus, is expanded and its focused child
        // is an EditText; returning true then consumes the key.
        if (keyCode == 23 || keyCode == 66 || keyCode == 19 || keyCode == 160) {
            val sv = searchView
            if (sv != null && sv.hasFocus()) {
                if (sv.isIconified) return false
                val imm = inputMethodManager
                if (imm != null) {
                    val focused = sv.findFocus()
                    if (focused is EditText) {
                        imm.showSoftInput(focused, 0)
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun finish() {
        super.finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_settings_master, menu)
        val defaultItem = menu.findItem(R.id.toolbar_show_default)
        // Matches the filterMode default of 1.
        defaultItem.isChecked = true
        val item = menu.findItem(R.id.menu_search_item_bar)
        if (item != null) {
            searchView = item.actionView as SearchView?
        }
        val sv = searchView
        if (sv != null) {
            val searchManager = getSystemService("search") as SearchManager
            sv.setSearchableInfo(searchManager.getSearchableInfo(componentName))
            sv.isSubmitButtonEnabled = false
            // 262144 is FOCUS_AFTER_DESCENDANTS, which lets the search view's text field take
            // focus before the view itself.
            sv.descendantFocusability = 262144
            sv.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String): Boolean {
                    // Filters on every keystroke, so the list follows the query without a submit
                    // step.
                    filterChannels(newText)
                    return true
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    if (inputMethodManager != null) {
                        // Submitting only hides the keyboard; filtering has already happened
                        // through onQueryTextChange.
                        inputMethodManager!!.hideSoftInputFromWindow(searchView!!.windowToken, 0)
                    }
                    return true
                }
            })
        }
        if (Build.VERSION.SDK_INT >= 21 && AppUtils.isTvDevice(activity) && !AppUtils.hasTouchscreen(activity)) {
            // Runs only on API 21 and up, on TV devices without a touchscreen. Posting to the main
            // handler defers the task until after the menu is built.
            mainHandler.post(ChannelsMenuFocusTask(this, 2))
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            2 -> {
                // Checks READ_EXTERNAL_STORAGE against PERMISSION_GRANTED (0). Request code 2
                // reopens the picker with mode 2 and code 3 with mode 1, but only while the logo
                // dialog is still showing.
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != 0) return
                val dialog = logoPickerDialog
                if (dialog != null && dialog.isShowing) {
                    dialog.showFilePicker(2)
                }
            }

            3 -> {
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != 0) return
                val dialog = logoPickerDialog
                if (dialog != null && dialog.isShowing) {
                    dialog.showFilePicker(1)
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }
}
