/*
 * Handles one pick in a file picker set up by ModuleListLoadCallback. The item's position selects
 * the File from that callback's LocalFileListTask. By kind, the file is applied as an EPG XML
 * module (1) or a PNG logo (2) to the owning ChannelEditDialog. The picker closes only when the
 * file was accepted, so a rejected file keeps it open for another choice.
 */
package com.sellalix.tvstreams;

import android.app.Dialog;

import app.ui.ChoiceItem;
import app.ui.LocalFileListTask;

import java.io.File;

public final class FileChosenListener implements PickerDialog.OnPickerListener
{
    public final ModuleListLoadCallback parent;

    public FileChosenListener(ModuleListLoadCallback callback)
    {
        this.parent = callback;
    }

    @Override
    public final void onItemSelected(ChoiceItem item)
    {
        final ModuleListLoadCallback parent = this.parent;

        try
        {
            LocalFileListTask fileTask = parent.fileTask;

            final Dialog dialog = parent.picker;

            // The position indexes the task's file list, so the picker items must be in the same
            // order as those files.
            File file = fileTask.files.get(item.position);

            if (file == null) return;

            boolean success;

            int type = parent.kind;

            final ChannelEditDialog parentDialog = parent.dialog;

            switch (type)
            {
                case 1:
                {
                    success = ChannelEditDialog.applyXmlFile(parentDialog, file);

                    break;
                }
                case 2:
                {
                    success = ChannelEditDialog.applyLogoFile(parentDialog, file);
                    break;
                }
                default: return;
            }

            if (success)
            {
                dialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void onItemsSelected(ChoiceItem[] items)
    {
    }

    @Override
    public final void onDismissed()
    {
    }
}
