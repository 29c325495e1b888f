/*
 * Click handler for dialogs, with kind picking the behaviour. Kind 0 dismisses a ListDetailsDialog
 * with a 500 ms debounce. Kind 1 passes button 1 to a PickerDialog and tells its listener. Any
 * other kind opens a multi-choice CategoryPickerDialog for a ChannelOptionsDialog's channel,
 * filled from that channel's category tokens. The dialog's class must match kind.
 */
package app.ui;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;

import com.sellalix.tvstreams.CategoryPickerDialog;
import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.PickerDialog;
import com.sellalix.tvstreams.StreamCategoryListener;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class DialogClickListener2 implements View.OnClickListener {
    public final Dialog dialog;

    public final int kind;

    public DialogClickListener2(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                ListDetailsDialog detailsDialog = (ListDetailsDialog) this.dialog;
                // This uses the lastDismissTime field that ListDetailsDialog starts at 0, so the
                // first click always passes.
                if (SystemClock.elapsedRealtime() - detailsDialog.lastDismissTime < 500) {
                    break;
                }
                detailsDialog.lastDismissTime = SystemClock.elapsedRealtime();
                try {
                    detailsDialog.dismiss();
                } catch (Exception e) {
                    // Dismiss errors are logged with tag "e3".
                    AnalyticsLogger.logError(e, e, "AppError", "e3");
                }
                break;
            case 1:
                PickerDialog pickerDialog = (PickerDialog) this.dialog;
                pickerDialog.onButtonClick(1);
                PickerDialog.OnPickerListener listener = pickerDialog.listener;
                listener.onDismissed();
                break;
            default:
                ChannelOptionsDialog optionsDialog = (ChannelOptionsDialog) this.dialog;
                // Below main stage 4, this click does nothing and the timestamp is left unchanged.
                if (TVStreamsApplication.instance.mainStage >= 4) {
                    if (SystemClock.elapsedRealtime() - optionsDialog.startTime < 500) {
                        break;
                    }
                    optionsDialog.startTime = SystemClock.elapsedRealtime();
                    CategoryPickerDialog dialog = new CategoryPickerDialog(optionsDialog.owner, "Select Stream Category");
                    // The listener is attached before show(), so selections can reach
                    // StreamCategoryListener.
                    dialog.listener = new StreamCategoryListener(optionsDialog);
                    dialog.show();
                    AbsListView view = dialog.mListView;
                    // Mode 2 is AbsListView.CHOICE_MODE_MULTIPLE, which lets several categories be
                    // checked.
                    view.setChoiceMode(2);
                    StreamItem channel = optionsDialog.channel;
                    String[] categories;
                    // The token array is read while holding the channel's monitor.
                    synchronized (channel) {
                        categories = channel.categoryTokens;
                    }
                    // Items are set after show(), once the dialog's list view exists.
                    dialog.setItems(CategoryPickerDialog.CategoryListBuilder.buildCategories(categories));
                }
                break;
        }
    }
}
