/*
 * Confirm handler for the import options dialog. It reads three checkboxes, copies the chosen item
 * lists into a new ImportTask, shows the task against the main activity, and starts it with the
 * selections. It does nothing once the activity is finishing. It also uses the activity's
 * lastCategoryClickTime to drop clicks within 500 ms of the last accepted one. The three lists are
 * held from construction and copied only at click time.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.ImportCallbackHandler;
import com.sellalix.tvstreams.ImportConfirmListener;
import com.sellalix.tvstreams.ImportTask;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.R;

import java.util.ArrayList;
import java.util.List;

public final class ExportOptionsConfirmListener implements DialogInterface.OnClickListener {
    public final ImportConfirmListener owner;
    public final View dialogView;
    public final List firstList;
    public final List secondList;
    public final List thirdList;

    public ExportOptionsConfirmListener(ImportConfirmListener importConfirmListener, View view, ArrayList firstItems, ArrayList secondItems, ArrayList thirdItems) {
        this.owner = importConfirmListener;
        this.dialogView = view;
        this.firstList = firstItems;
        this.secondList = secondItems;
        this.thirdList = thirdItems;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ImportConfirmListener importConfirmListener = this.owner;
        View view = this.dialogView;
        List firstItems = this.firstList;
        List secondItems = this.secondList;
        List thirdItems = this.thirdList;
        MainActivity mainActivity = importConfirmListener.activity;
        if (mainActivity.isFinishing()) {
            return;
        }
        // A rejected click does not update the timestamp, so the window is measured from the last
        // accepted click.
        if (SystemClock.elapsedRealtime() - importConfirmListener.activity.lastCategoryClickTime < 500) {
            return;
        }
        importConfirmListener.activity.lastCategoryClickTime = SystemClock.elapsedRealtime();
        // Only indexes 0 to 2 are set here; indexes 3 and 4 stay null when the array is passed to
        // execute.
        Boolean[] selections = new Boolean[5];
        selections[0] = Boolean.valueOf(((CheckBox) view.findViewById(R.id.import_channels)).isChecked());
        selections[1] = Boolean.valueOf(((CheckBox) view.findViewById(R.id.import_streams)).isChecked());
        selections[2] = Boolean.valueOf(((CheckBox) view.findViewById(R.id.import_lists)).isChecked());
        MainActivity self = importConfirmListener.activity.self;
        ImportTask importTask = new ImportTask();
        // An unchecked box leaves the task's field untouched. A checked box sets the field to null
        // when the list is null, and otherwise to a new copy of the list.
        if (selections[0].booleanValue()) {
            if (firstItems == null) {
                importTask.channels = null;
            } else {
                importTask.channels = new ArrayList<>();
                importTask.channels.addAll(firstItems);
            }
        }
        if (selections[1].booleanValue()) {
            if (secondItems == null) {
                importTask.streams = null;
            } else {
                importTask.streams = new ArrayList<>();
                importTask.streams.addAll(secondItems);
            }
        }
        if (selections[2].booleanValue()) {
            if (thirdItems == null) {
                importTask.lists = null;
            } else {
                importTask.lists = new ArrayList<>();
                importTask.lists.addAll(thirdItems);
            }
        }
        // If showing the task fails, the stack trace is printed and logged to analytics, and
        // execution still goes ahead.
        try {
            importTask.show(importConfirmListener.activity.self);
        } catch (Exception e) {
            e.printStackTrace();
            int scale = MainActivity.uiScale;
            AnalyticsLogger.logEventChecked("AppError", "MainActivity", AppUtils.getStackTraceString(e));
        }
        // useIdLimit and callback are set after show but before execute, so both are in place when
        // the task runs.
        importTask.useIdLimit = true;
        importTask.callback = new ImportCallbackHandler(importConfirmListener);
        importTask.execute(selections);
    }
}
