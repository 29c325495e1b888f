/*
 * Holds the MainActivity that reacts to the clear database dialog; the constructor stores the same
 * activity in all three fields.
 */
package com.sellalix.tvstreams;

/**
 * MainActivity's listener of the clear database dialog.
 */
public final class MainActivityCallback implements ClearDatabaseDialog.ClearDatabaseListener {
    public final MainActivity activity;
    public final MainActivity mainActivity;
    public final MainActivity owner;

    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
        this.mainActivity = activity;
        this.owner = activity;
    }
}
