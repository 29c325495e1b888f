/*
 * Receives the result of a local file listing for ChannelEditDialog. It fills the picker and
 * attaches a FileChosenListener, which reads kind, picker, fileTask and dialog back from this
 * object to apply the chosen file. When nothing is found, it shows a toast for kind 2 (logos) or
 * kind 1 (EPG modules); other kinds stay silent.
 */
package com.sellalix.tvstreams;

import android.widget.Toast;

import app.ui.ChoiceItem;
import app.ui.LocalFileListTask;

import java.util.ArrayList;
import java.util.List;

public final class ModuleListLoadCallback implements ListLoadTask.ListLoadCallback
{
    public final int kind;
    public final PickerDialog picker;
    public final LocalFileListTask fileTask;
    public final ChannelEditDialog dialog;

    public ModuleListLoadCallback(ChannelEditDialog dialog, PickerDialog picker, LocalFileListTask fileTask, int type)
    {
        this.dialog = dialog;
        this.picker = picker;
        this.fileTask = fileTask;
        this.kind = type;
    }

    @Override
    public final void onListLoaded(List<ChoiceItem> items)
    {
        PickerDialog picker = this.picker;

        picker.setItems(new ArrayList<>(items));
        // A new FileChosenListener replaces any earlier picker listener once the items arrive.
        picker.listener = new FileChosenListener(this);
    }

    @Override
    public final void onNoResults()
    {
        String message;

        switch (kind)
        {
            default:
                return;
            case 2:
            {
                message = "No custom logos found!";
                break;
            }
            case 1:
            {
                message = "No custom EPG modules found!";
                break;
            }
        }

        AppUtils.showMessage(Toast.LENGTH_LONG, message);
    }
}
