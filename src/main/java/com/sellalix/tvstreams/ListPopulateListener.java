/*
 * Copies loaded items into a picker without touching its selection listener, so the listener set
 * by the caller stays active. An empty result leaves the picker as it was.
 */
package com.sellalix.tvstreams;

import app.ui.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public final class ListPopulateListener implements ListLoadTask.ListLoadCallback
{
    public final PickerDialog picker;

    public ListPopulateListener(PickerDialog picker)
    {
        this.picker = picker;
    }

    @Override
    public final void onNoResults()
    {
    }

    @Override
    public final void onListLoaded(List<ChoiceItem> items)
    {
        picker.setItems(new ArrayList<>(items));
    }
}
