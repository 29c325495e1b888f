/*
 * When a row gains focus in the main activity, points the list's up navigation at the current
 * category's active button and scrolls to that button. Losing focus does nothing.
 */
package app.ui;

import android.view.View;

import com.sellalix.tvstreams.MainActivity;

// Row focus handling.
public final class FocusChangeListener implements View.OnFocusChangeListener {

    public final MainActivity activity;

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        MainActivity mainActivity = this.activity;
        if (hasFocus) {
            CategoryOption currentCategory = mainActivity.currentCategory;
            if (currentCategory != null) {
                View activeButton = currentCategory.activeButton;
                if (activeButton != null) {
                    mainActivity.listView.setNextFocusUpId(activeButton.getId());
                }
                // Scrolling is still requested when the active button is null; only the up-focus
                // target needs a button id.
                mainActivity.scrollToCategory(mainActivity.currentCategory.activeButton, true);
            }
        }
    }

    public FocusChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
