/*
 * Shows an alert as a dialog fragment on the activity, with at most one fragment per alert id. The
 * fragment is found by a tag built from the alert id, and the alert travels to it as serialized
 * bytes in its arguments.
 */
package ads.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import app.cache.Log2;
import app.cache.MainThread;
import messages.AlertMessage;

public final class AlertDialogRunnable implements Runnable {
	public final Activity activity;
	public final AlertMessage config;

	/**
	 * Creates a new Runnable to show a dialog with the specified configuration.
	 */
	public AlertDialogRunnable(Activity activity, AlertMessage config) {
		this.activity = activity;
		this.config = config;
	}

	public final void run() {
		Activity activity = this.activity;
		if (MainThread.isActivityGone(activity)) {
			return;
		}
		FragmentManager manager = activity.getFragmentManager();
		try {
			// Flushes earlier transactions so that a dialog added by a previous run is visible to
			// findFragmentByTag; if flushing throws, the error is logged and nothing is shown.
			manager.executePendingTransactions();
		} catch (RuntimeException e) {
			Log2.logVerbose("appalertdialog executept", e);
			return;
		}
		AlertMessage config = this.config;
		if (manager.findFragmentByTag("appbrain.internal.AppAlertDialogManager" + config.id) == null) {
			int defaultCode = AlertDialogFragment.DEFAULT_CODE;
			Bundle args = new Bundle();
			// The arguments bundle is kept by the framework when the fragment is recreated.
			args.putByteArray("Alert", config.toByteArray());
			Fragment fragment = new AlertDialogFragment();
			fragment.setArguments(args);
			String tag = "appbrain.internal.AppAlertDialogManager" + config.id;
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(fragment, tag);
			try {
				// Allowing state loss lets the commit go through after the activity has saved its
				// state; an IllegalStateException is ignored and no dialog is added.
				transaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				// Do nothing
			}
		}
	}
}
