/*
 * Builds a dialog showing one EPG module's details from a ListItemInfo: its name, an optional URL
 * and the use-key flag. When group text exists, a content heading is added and the text itself
 * goes in a separate view. The close button gets MultiActionClickListener4 with kind 1, and the
 * item's icon, if any, becomes the left title icon.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;


import com.sellalix.tvstreams.EpgModulesEditActivity;
import com.sellalix.tvstreams.R;


public final class EpgModuleDetailsDialog extends Dialog {
    public static final int DEFAULT_VALUE = 0;

    public long timestamp = 0;

    public EpgModuleDetailsDialog(EpgModulesEditActivity epgModulesEditActivity, ListItemInfo listItemInfo) {
        super(epgModulesEditActivity);
        StringBuilder builder;
        StringBuilder appended;
        // The left-icon feature must be requested before setContentView, or Android throws;
        // setFeatureDrawable below depends on this request.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.epg_module_details_dialog);
        setTitle("EPG Module Details");
        setCanceledOnTouchOutside(true);
        String str = "EPG module name: " + listItemInfo.fileName;
        if (!TextUtils.isEmpty(listItemInfo.urlTemplate)) {
            builder = new StringBuilder(str).append("\nEPG module URL: ");
            appended = builder.append(listItemInfo.urlTemplate);
            str = appended.toString();
        }
        builder = new StringBuilder(str).append("\nEPG module use key: ");
        appended = builder.append(listItemInfo.selected ? "true" : "false");
        str = appended.toString();
        // The heading is added only when group is non-empty, but updatePanelText is set to group
        // either way.
        if (!TextUtils.isEmpty(listItemInfo.group)) {
            str = str.concat("\nEPG module content:");
        }
        ((TextView) findViewById(R.id.detailsText)).setText(str);
        ((TextView) findViewById(R.id.updatePanelText)).setText(listItemInfo.group);
        findViewById(R.id.closeButton).setOnClickListener(new MultiActionClickListener4(this, 1));
        Drawable drawable = listItemInfo.icon;
        if (drawable != null) {
            setFeatureDrawable(Window.FEATURE_LEFT_ICON, drawable);
        }
    }

}
