/*
 * Replaces the URL field of a ListEditDialog with a fixed text when clicked.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.ListEditDialog;

public final class TextSetClickListener implements View.OnClickListener {

    public final ListEditDialog owner;
    public final String text;

    public TextSetClickListener(ListEditDialog owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        // debounce: ignore rapid double taps
        if (SystemClock.elapsedRealtime() - owner.lastSaveTime < 500) return;
        // The time is kept on the owner dialog, so every listener that uses lastSaveTime on it
        // shares the same 500 ms window.
        owner.lastSaveTime = SystemClock.elapsedRealtime();
        // The field's previous content is replaced, not appended to.
        owner.urlInput.setText(text);
    }

}
