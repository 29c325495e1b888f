/*
 * Offers a grid of installed apps that can open a stream, built in the constructor from a VIEW
 * intent whose data and type depend on the stream's host scheme. One query result backs both
 * AppListAdapter, which draws each app's label, package name and icon, and the item click
 * listener, so a grid position picks the same entry in both. A second button is enabled only when
 * the database holds a player for the stream.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.List;

// Chooser for external players.
public final class StreamAppChooserDialog extends Dialog {
    public static final int DEFAULT_TYPE = 0;
    public long lastClickTime = 0;

    public final class AppListAdapter extends BaseAdapter {
        public final List<ResolveInfo> apps;
        public final Context context;
        public final PackageManager packageManager;

        @Override
        public final Object getItem(int position) {
            return this.apps.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        public AppListAdapter(Context context, List list) {
            this.context = context;
            this.packageManager = context.getPackageManager();
            this.apps = list;
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }

        @Override
        public final int getCount() {
            return this.apps.size();
        }

        /**
         * Reuses the recycled row when one is given and inflates a new one only when it is null. A
         * null entry leaves the row untouched.
         */
        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            View itemView;
            if (view == null) {
                itemView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(2131558543, viewGroup, false);
            } else {
                itemView = view;
            }
            ResolveInfo resolveInfo = this.apps.get(position);
            if (resolveInfo != null) {
                TextView textView = (TextView) itemView.findViewById(2131362434);
                ((TextView) itemView.findViewById(2131362435)).setText(this.apps.get(position).activityInfo.applicationInfo.packageName);
                textView.setText(resolveInfo.activityInfo.applicationInfo.loadLabel(this.packageManager).toString());
                ((ImageView) itemView.findViewById(2131362433)).setImageDrawable(resolveInfo.activityInfo.applicationInfo.loadIcon(this.packageManager));
            }
            return itemView;
        }
    }

    public StreamAppChooserDialog(Activity activity, StreamItem streamItem) {
        super(activity);
        // The stored player for this stream, if any, decides the button state and the title
        // suffix. A label "X" turns the title "Name" into "Name [X]".
        String label = TVStreamsApplication.instance.getDatabase().getStreamPlayer(streamItem.getStreamId());
        requestWindowFeature(3);
        setContentView(2131558542);
        if (!(streamItem.getActiveChannel() == null || streamItem.getActiveChannel().logo == null)) {
            setFeatureDrawable(3, streamItem.getActiveChannel().logo);
        }
        setCanceledOnTouchOutside(false);
        String displayName = streamItem.getDisplayName();
        Button button = (Button) findViewById(2131362431);
        if (!TextUtils.isEmpty(label)) {
            button.setEnabled(true);
            displayName = displayName + " [" + label + "]";
        } else {
            button.setEnabled(false);
        }
        setTitle(displayName);
        GridView gridView = (GridView) findViewById(2131362432);
        String resolveHost = streamItem.resolveHost();
        Intent intent = new Intent("android.intent.action.VIEW");
        if ("sop".equalsIgnoreCase(resolveHost)) {
            intent.setData(Uri.parse(streamItem.getUrl()));
        } else {
            intent.setDataAndType(Uri.parse("rtmp".equalsIgnoreCase(resolveHost) ? streamItem.getUrl().replace("rtmp://$OPT:rtmp-raw=", "") : streamItem.getUrl()), "video/*");
        }
        // Flags 0 lists every matching activity, not only those that handle the default category.
        List<ResolveInfo> queryIntentActivities = activity.getPackageManager().queryIntentActivities(intent, 0);
        gridView.setAdapter(new AppListAdapter(activity, queryIntentActivities));
        gridView.setOnItemClickListener(new AppChooserItemClickListener(this, queryIntentActivities, streamItem));
        ((Button) findViewById(2131362430)).setOnClickListener(new MultiClickListener2(this, 2));
        button.setOnClickListener(new ActionClickListener3(this, streamItem, 1));
    }
}
