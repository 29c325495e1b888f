/*
 * Dialog where the user picks which data to export as XML through six checkboxes. Each checkbox
 * gets its own change listener, Cancel gets a DialogActionClickListener with action 4, and Export
 * gets an ExportXmlClickListener that reads the boxes and opens the file picker.
 * updateExportEnabled keeps Export enabled only while at least one main group is checked.
 */
package app.ui;

import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.R;

public final class ExportXmlDialog extends Dialog {
    public static final int DEFAULT_STATE = 0;
    public final CheckBox epgBox;
    public final CheckBox databaseBox;
    public final CheckBox channelLogosBox;
    public final CheckBox channelsBox;
    public final CheckBox streamsBox;
    public final CheckBox listsBox;
    public final Button exportButton;

    /**
     * The elements stay null until the first Export click fills them, in the order set by
     * ExportXmlClickListener.
     */
    public final Boolean[] checkStates = new Boolean[6];
    /**
     * Click time used by ExportXmlClickListener to ignore a second click within 500 ms.
     */
    public long lastClickTime = 0L;

    public ExportXmlDialog(MainActivity activity) {
        super(activity);
        // Requested before setContentView, since Android throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_export_xml);
        setTitle("Export XML");
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_upload);
        exportButton = findViewById(R.id.export_ok);
        Button cancelButton = findViewById(R.id.export_cancel);
        epgBox = findViewById(R.id.export_external_rows);
        databaseBox = findViewById(R.id.export_database_rows);
        channelLogosBox = findViewById(R.id.export_channel_logo_rows);
        channelsBox = findViewById(R.id.export_channel_rows);
        streamsBox = findViewById(R.id.export_stream_rows);
        listsBox = findViewById(R.id.export_list_rows);

        epgBox.setOnCheckedChangeListener(new ExclusiveCheckListener(this));
        databaseBox.setOnCheckedChangeListener(new CheckboxSyncListener(this));
        channelLogosBox.setOnCheckedChangeListener(new CheckboxSyncListenerF(this));
        channelsBox.setOnCheckedChangeListener(new MultiCheckChangeListener(this, 1));
        streamsBox.setOnCheckedChangeListener(new ToggleListener(this));
        listsBox.setOnCheckedChangeListener(new ToggleListener2(this));

        cancelButton.setOnClickListener(new DialogActionClickListener(this, 4));
        exportButton.setOnClickListener(new ExportXmlClickListener(this, activity));

        // Sets the starting state of the Export button from the checkboxes as laid out.
        updateExportEnabled();
    }

    public void updateExportEnabled() {
        // Only streams, channels or lists enable Export; EPG, database or channel logos checked
        // alone leave it disabled.
        exportButton.setEnabled(streamsBox.isChecked() || channelsBox.isChecked() || listsBox.isChecked());
    }
}
