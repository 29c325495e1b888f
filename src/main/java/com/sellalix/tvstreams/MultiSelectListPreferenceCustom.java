/*
 * Multi-select list preference whose dialog moves focus with the D-pad: left goes to the negative
 * button, right to the positive one.
 */
package com.sellalix.tvstreams;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class MultiSelectListPreferenceCustom extends MultiSelectListPreference
{
	public MultiSelectListPreferenceCustom(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public MultiSelectListPreferenceCustom(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MultiSelectListPreferenceCustom(Context context)
	{
		super(context);
	}

	@Override
	public final void showDialog(Bundle state)
	{
		super.showDialog(state);

		// The listener is attached after super.showDialog because getDialog() only returns the
		// dialog once it has been created.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				switch(event.getKeyCode())
				{
					case KeyEvent.KEYCODE_DPAD_LEFT:
						((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
						break;

					case KeyEvent.KEYCODE_DPAD_RIGHT:
						((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
						break;
				}
				// Returning false lets the dialog still handle every key as usual. Both the down
				// and up events of a left or right press move the focus.
				return false;
			}
		});
	}
}
