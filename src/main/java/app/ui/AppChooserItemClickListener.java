/*
 * Applies the app picked from a StreamAppChooserDialog list as the stream's player. It stores the
 * chosen package name under assigned_player for the stream id, sets it on the StreamItem and
 * closes the dialog. It shares lastClickTime with the clear action of ActionClickListener3, so a
 * pick within 500 ms of that click is ignored too.
 */
package app.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.List;

public final class AppChooserItemClickListener implements AdapterView.OnItemClickListener {

    public final StreamAppChooserDialog dialog;
    public final List apps;
    public final StreamItem item;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        StreamAppChooserDialog d = dialog;
        d.getClass();
        // Ignored while mainStage is below 4 or within 500 ms of the last accepted click.
        if (TVStreamsApplication.instance.mainStage < 4
                || SystemClock.elapsedRealtime() - d.lastClickTime < 500) {
            return;
        }
        d.lastClickTime = SystemClock.elapsedRealtime();
        // position indexes apps directly, so the list must hold ResolveInfo entries in the same
        // order as the rows shown.
        ResolveInfo resolveInfo = (ResolveInfo) apps.get(position);
        ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
        String packageName = appInfo.packageName;

        ContentUpdateTask contentUpdateTask = new ContentUpdateTask();

        contentUpdateTask.values.put("assigned_player", packageName);
        contentUpdateTask.execute(item.getStreamId());
        item.setPlayer(packageName);
        // A failing dismiss is logged instead of thrown; the update has already been started by
        // then.
        try {
            d.dismiss();
        } catch (Exception th) {
            AnalyticsLogger.logError(th, th, "AppError", "a5");
        }
    }

    public AppChooserItemClickListener(StreamAppChooserDialog dialog, List apps, StreamItem item) {
        this.dialog = dialog;
        this.apps = apps;
        this.item = item;
    }
}
