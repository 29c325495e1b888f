package com.sellalix.tvstreams;

import android.widget.RadioButton;

/**
 * Scrolls the category bar of the main screen to the selected category.
 */
public final class CategoryScrollTask implements Runnable {
    public final MainActivity.CategoryCallbackImpl callback;
    public final int kind;
    public final RadioButton button;

    public CategoryScrollTask(MainActivity.CategoryCallbackImpl callback, int kind, RadioButton button) {
        this.callback = callback;
        this.kind = kind;
        this.button = button;
    }

    @Override
    public final void run() {
        callback.host.scrollToCategory(button, true);
    }
}
