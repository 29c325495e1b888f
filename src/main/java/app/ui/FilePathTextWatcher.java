/*
 * Hides the duration input and its label in the list edit dialog while the text starts with
 * "file", and shows them otherwise. The check runs after every edit. The prefix test is
 * case-sensitive, so "File" keeps them visible, and any text such as "filesystem" hides them.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.sellalix.tvstreams.ListEditDialog;

public final class FilePathTextWatcher implements TextWatcher
{
	public final ListEditDialog owner;

	public FilePathTextWatcher(ListEditDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void afterTextChanged(Editable s)
	{
		int visibility = s.toString().startsWith("file") ? View.GONE : View.VISIBLE;
		owner.durationInput.setVisibility(visibility);
		owner.durationLabel.setVisibility(visibility);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
