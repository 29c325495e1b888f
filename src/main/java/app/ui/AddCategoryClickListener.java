/*
 * Adds a custom category typed into a dialog. The text is lowercased and added to the
 * "prefCustomCategories" string set in the application preferences. If the owning picker dialog
 * has its item list, the new category is also appended there as a selected item, the adapter is
 * refreshed and the list scrolls to it. The input dialog is dismissed only after this work; if the
 * category is already stored, nothing changes and the dialog stays open.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.sellalix.tvstreams.CategoryPickerDialog;
import com.sellalix.tvstreams.PickerDialog;
import com.sellalix.tvstreams.TVStreamsApplication;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public final class AddCategoryClickListener implements DialogInterface.OnClickListener
{
	public final EditText input;
	public final CategoryPickerDialog categories;

	public AddCategoryClickListener(EditText input, CategoryPickerDialog categories)
	{
		this.input = input;
		this.categories = categories;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		EditText editText = input;
		Intrinsics.checkNotNullParameter(editText, "$input");
		CategoryPickerDialog categories = this.categories;
		Intrinsics.checkNotNullParameter(categories, "this$0");
		Intrinsics.checkNotNullParameter(dialog, "dialog");

		// Lowercasing with Locale.ROOT stores "News" and "NEWS" both as "news", so the contains
		// check below also catches entries that differ only by case.
		String customCategory = editText.getText().toString().toLowerCase(Locale.ROOT);
		Intrinsics.checkNotNullExpressionValue(customCategory, "this as java.lang.String).toLowerCase(Locale.ROOT)");

		SharedPreferences prefs = TVStreamsApplication.instance.appPrefs;
		Intrinsics.checkNotNullExpressionValue(prefs, "getInstance().appPreferences");
		Set c = prefs.getStringSet("prefCustomCategories", null);
		if (c == null || !c.contains(customCategory))
		{
			if (c == null)
			{
				c = Collections.singleton(customCategory);
				Intrinsics.checkNotNullExpressionValue(c, "singleton(element)");
			}
			else
			{
				// A fresh set is built because the set returned by getStringSet must not be
				// modified. The capacity of size + 1 holds the old entries plus the new one, and
				// LinkedHashSet keeps the stored order.
				Set<Object> inputSet = new LinkedHashSet<Object>(c.size() + 1);
				inputSet.addAll((Collection<?>) c);
				inputSet.add(customCategory);
				c = inputSet;
			}
			SharedPreferences.Editor editor = prefs.edit();
			Intrinsics.checkNotNullExpressionValue(editor, "prefs.edit()");
			editor.putStringSet("prefCustomCategories", c);
			editor.apply();

			ArrayList<ChoiceItem> pickerItems = categories.pickerItems;
			if (pickerItems != null)
			{
				// The new item's index is the list size before the add, so it matches its final
				// position: with 5 existing items it gets index 5.
				ChoiceItem choiceItem = new ChoiceItem(pickerItems.size(), customCategory);

				choiceItem.selected = true;
				ArrayList<ChoiceItem> pickerItems2 = categories.pickerItems;
				Intrinsics.checkNotNull(pickerItems2);

				pickerItems2.add(choiceItem);
				BaseAdapter baseAdapter2 = categories.adapter;
				Intrinsics.checkNotNull(baseAdapter2);

				baseAdapter2.notifyDataSetChanged();

				ListView listView2 = categories.mListView;
				Intrinsics.checkNotNull(listView2);
				PickerDialog.PickerListAdapter pickerListAdapter = categories.adapter;
				Intrinsics.checkNotNull(pickerListAdapter);

				// getCount() - 1 is the last row, which is the item just added.
				listView2.setSelection(pickerListAdapter.getCount() - 1);
			}

			// Dismissal only happens in this branch, so entering a category that already exists
			// leaves the dialog open.
			dialog.dismiss();
		}
	}
}
