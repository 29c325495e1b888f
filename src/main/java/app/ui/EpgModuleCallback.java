package app.ui;

import com.sellalix.tvstreams.EpgModuleDialog;
import com.sellalix.tvstreams.EpgModulesEditActivity;

import java.util.ArrayList;

public final class EpgModuleCallback implements EpgModuleDialog.EpgModuleDialogListener, com.google.android.exoplayer2.util.ListenerSet.Event {
    public final Object owner;

    @Override
    public final void onModuleSaved(ListItemInfo info, boolean isAdd) {
        EpgModulesEditActivity act = (EpgModulesEditActivity) owner;
        // The list is created on first add. A new module is appended and the list moves its
        // selection to the last position.
        if (isAdd) {
            if (act.modules == null) {
                act.modules = new ArrayList<>();
            }
            act.modules.add(info);
            act.moduleList.setSelection(act.modules.size() - 1);
        } else {
            ArrayList<ListItemInfo> modules = act.modules;
            // With no list yet, an edit has nothing to match and the adapter is not notified.
            if (modules == null) {
                return;
            }
            // Only the first module with the same file name is updated
            ListItemInfo found = null;
            for (ListItemInfo listItemInfo : modules) {
                // File names are compared ignoring case. Stored modules must have a non-null one.
                if (listItemInfo.fileName.equalsIgnoreCase(info.fileName)) {
                    found = listItemInfo;
                    break;
                }
            }
            if (found == null) {
                return;
            }
            // The file name itself is kept, and only group, url template and selected are copied.
            found.group = info.group;
            found.urlTemplate = info.urlTemplate;
            found.selected = info.selected;
        }
        act.moduleAdapter.notifyDataSetChanged();
    }

    @Override
    public final void invoke(Object obj) {
        // Each interface method casts owner to a different type, so only the one matching the
        // constructor argument can be called.
        com.google.android.exoplayer2.metadata.Metadata item = (com.google.android.exoplayer2.metadata.Metadata) owner;
        com.google.android.exoplayer2.Player.Listener holder = (com.google.android.exoplayer2.Player.Listener) obj;
        holder.onMetadata(item);
    }

    public EpgModuleCallback(Object owner) {
        this.owner = owner;
    }
}
