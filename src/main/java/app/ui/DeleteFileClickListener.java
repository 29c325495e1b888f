/*
 * Dialog button handler that deletes a module's file and removes it from the owning activity's
 * list.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.EpgModulesEditActivity;

public final class DeleteFileClickListener implements DialogInterface.OnClickListener {
    public final EpgModulesEditActivity.ModuleListAdapter owner;
    public final ListItemInfo file;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        EpgModulesEditActivity.ModuleListAdapter owner = this.owner;
        ListItemInfo file = this.file;
        // The entry is removed and the view refreshed only when the delete succeeds. On failure
        // the list stays as it is and a long message is shown.
        if (file.file.delete()) {
            EpgModulesEditActivity activity = owner.outer;
            activity.modules.remove(file);
            activity.moduleAdapter.notifyDataSetChanged();
        } else {
            AppUtils.showMessage(Toast.LENGTH_LONG, "Error removing the file!");
        }
    }

    public DeleteFileClickListener(EpgModulesEditActivity.ModuleListAdapter owner, ListItemInfo file) {
        this.owner = owner;
        this.file = file;
    }
}
