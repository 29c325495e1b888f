package com.applovin.exoplayer2.d;

import android.widget.RadioButton;

import com.sellalix.tvstreams.MainActivity;

/**
 * Scrolls the category bar of the main screen to the selected category.
 */
public final class c0_2 implements Runnable {
    public final MainActivity.CategoryCallbackImpl callback;
    public final int kind;
    public final RadioButton button;

    public c0_2(MainActivity.CategoryCallbackImpl callback, int kind, RadioButton button) {
        this.callback = callback;
        this.kind = kind;
        this.button = button;
    }

    @Override
    public final void run() {
        callback.host.scrollToCategory(button, true);
    }
}
