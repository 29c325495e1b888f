/*
 * A category picker built on PickerDialog. buildCategories turns the preset category table, plus
 * custom names saved in the app preferences, into numbered ChoiceItems and marks the ones already
 * chosen. setItems then shows them with Cancel, Ok and Add buttons. On Ok the checked rows go to
 * the listener and the dialog closes. Add opens a text-entry dialog and leaves the picker open.
 * All three buttons share the base lastClickTime, so a click within 500 ms of the last accepted
 * one is dropped.
 */
package com.sellalix.tvstreams

import android.app.Activity
import android.app.AlertDialog
import android.os.SystemClock
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.widget.EditText
import app.ui.AddCategoryClickListener
import app.ui.CategoryOption
import app.ui.ChoiceItem
import app.ui.StreamsEditDialogClickListener

class CategoryPickerDialog(val activity2: Activity, title: String) : PickerDialog(activity2, title) {

    @JvmField var pickerItems: ArrayList<ChoiceItem>? = null

    /**
     * The button labels are set here because configureButton only works once the base onCreate has
     * found the buttons, so this runs after the dialog is shown.
     */
    override fun setItems(items: ArrayList<ChoiceItem>) {
        pickerItems = items
        super.setItems(items)
        configureButton(CANCEL, "Cancel")
        configureButton(OK, "Ok")
        configureButton(ADD, "Add")
    }

    override fun onButtonClick(state: Int) {
        val listener = listener
        when (state) {
            ADD -> {
                // This is the debounce: if the last accepted click was at 10,000 ms of elapsed
                // time, a click at 10,300 ms returns here and does nothing.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500)
                    return
                lastClickTime = SystemClock.elapsedRealtime()
                val dialogBuilder = AlertDialog.Builder(activity2, 2131951822)
                dialogBuilder.setTitle("Custom Category")
                val editView = EditText(activity2)
                editView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                // The keyboard flag only suggests capitals, while this filter converts anything
                // typed or pasted to upper case.
                editView.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
                dialogBuilder.setView(editView)
                dialogBuilder.setPositiveButton("Add", AddCategoryClickListener(editView, this))
                dialogBuilder.setNegativeButton("Cancel", StreamsEditDialogClickListener(0))
                dialogBuilder.show()
                // Returning here skips the dismiss at the end, so the picker stays open behind the
                // entry dialog.
                return
            }
            OK -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500)
                    return
                lastClickTime = SystemClock.elapsedRealtime()
                listener?.let {
                    val listView = mListView!!
                    val checkedItems = listView.checkedItemPositions
                    // Holds all items that have been checked
                    val selectedItems = ArrayList<ChoiceItem>()
                    for (i in 0 until checkedItems.size()) {
                        val index = checkedItems.keyAt(i)
                        // checkedItemPositions can still hold positions that were later unchecked,
                        // stored as false, so only the true entries are copied.
                        if (checkedItems.valueAt(i)) {
                            val item = adapter!!.getItem(index) as? ChoiceItem
                            selectedItems.add(item as ChoiceItem)
                        }
                    }
                    it.onItemsSelected(selectedItems.toTypedArray())
                }
            }
            CANCEL -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500)
                    return
                lastClickTime = SystemClock.elapsedRealtime()
            }
            else -> return
        }
        // This is reached only after an accepted Ok or Cancel, and an Ok with no listener still
        // closes the dialog.
        dismiss()
    }

    companion object CategoryListBuilder {

        fun buildCategories(selected: Array<String>?): ArrayList<ChoiceItem> {
            val presetCategories = CategoryOption.CATEGORIES
            val categories = ArrayList<CategoryOption>()
            // Only the first 27 entries of the preset table are read, and empty ones are skipped.
            for (i in 0 until 27) {
                val category = presetCategories[i]
                if (!TextUtils.isEmpty(category)) {
                    categories.add(CategoryOption(category, 2))
                }
            }

            val prefs = TVStreamsApplication.instance.appPrefs
            val customCategories = prefs.getStringSet("prefCustomCategories", null)
            val items = ArrayList<ChoiceItem>()
            // index counts only the items actually added, so ids stay contiguous: with 25
            // non-empty presets they get 0 to 24 and the custom names start at 25.
            var index = 0
            for (category in categories) {
                if (!TextUtils.isEmpty(category.name)) {
                    val item = ChoiceItem(index, category.name)
                    item.icon = null
                    if (selected != null && selected.contains(category.name)) {
                        item.selected = true
                    }
                    items.add(item)
                    index++
                }
            }
            if (customCategories != null) {
                for (name in customCategories) {
                    val item = ChoiceItem(index, name)
                    items.add(item)
                    index++
                }
            }
            return items
        }
    }
}
