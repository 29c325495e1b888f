/*
 * Shows a read-only summary of a StreamSource in a dialog. General fields go into dial_text. Data
 * for the list's module goes into dial_body, with the module picked by getRank(): 1 is M3U, 2 XML,
 * 3 JSON and 4 REGEX. The close button uses DialogClickListener2 kind 0, which debounces with
 * lastDismissTime.
 */
package app.ui;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sellalix.tvstreams.ListsEditActivity;
import com.sellalix.tvstreams.R;

import java.util.Map;

/**
 * <p>Dialog showing the stream list details</p>
 */
public final class ListDetailsDialog extends Dialog {
    /**
     * Timestamp of the last accepted close click, read and written by DialogClickListener2.
     */
    public long lastDismissTime = 0;
    /**
     * <p>Builds the dialog</p>
     * @param activity activity hosting the dialog
     */
    public ListDetailsDialog(ListsEditActivity activity, StreamSource streamList) {
        super(activity);
        // requestWindowFeature must be called before setContentView, or Android throws when the
        // feature is requested.
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);

        //Set dialog layout
        this.setContentView(R.layout.dialog_list_details);
        this.setTitle("List Details");
        // Touching outside the dialog closes it, as well as the close button.
        this.setCanceledOnTouchOutside(true);

        //Construct details text
        StringBuilder details = new StringBuilder();
        details.append("List name: ").append(streamList.getName());
        details.append("\nList URI: ").append(streamList.getUri().toString());
        // The Cookie line comes from getReferer() and appears only when that value is non-empty.
        if (!TextUtils.isEmpty(streamList.getReferer())) {
            details.append("\nCookie: ").append(streamList.getReferer());
        }
        // The isEncrypted() flag is printed here, and it also decides whether the indented expiry
        // and auto-save lines follow.
        details.append("\nIs category: ").append(streamList.isEncrypted());
        if (streamList.isEncrypted()) {
            details.append("\n\tList expire: ").append(streamList.getIndex()).append(" Hour(s)");
            details.append("\n\tAuto save channels: ").append(streamList.isChecked());
            // The unassigned and offline auto-save lines are nested one level deeper and appear
            // only when isChecked() is true.
            if (streamList.isChecked()) {
                details.append("\n\t\tAuto save unassigned channels: ").append(streamList.isSelected());
                details.append("\n\t\tAuto save offline channels: ").append(streamList.isPinned());
            }
        }
        String listModuleType = null;
        String listModuleData = null;
        // Any rank outside 1–4 leaves the module type null, which hides dial_body below.
        switch (streamList.getRank()) {
            case 1:
                listModuleType = "M3U";
                break;
            case 2:
                listModuleType = "XML";
                StringBuilder moduleData = new StringBuilder();
                // The "Block tag:" prefix is added only when the user agent is non-empty. The
                // value and a newline are appended either way.
                if (!TextUtils.isEmpty(streamList.getUserAgent()))
                    moduleData.append("Block tag:");
                moduleData.append(streamList.getUserAgent()).append("\n");

                if(streamList.getHeaders() != null) {
                    // A header appears only if both its key and value are non-empty. For example,
                    // key "a" with value "b" adds "\ta:b\n".
                    for (Map.Entry<String, String> pair : streamList.getHeaders().entrySet()) {
                        if(!TextUtils.isEmpty(pair.getKey()) && !TextUtils.isEmpty(pair.getValue())){
                            moduleData.append("\t").append(pair.getKey()).append(":").append(pair.getValue()).append("\n");
                        }
                    }
                }
                listModuleData = moduleData.toString();
                break;
            case 3:
                listModuleType = "JSON";
                StringBuilder jsonData = new StringBuilder();
                if (!TextUtils.isEmpty(streamList.getOrigin()))
                    jsonData.append("Block tag:").append(streamList.getOrigin()).append("\n");
                // The category is always appended, after the optional block-tag line.
                jsonData.append(streamList.getCategory());
                listModuleData = jsonData.toString();
                break;
            case 4:
                listModuleType = "REGEX";
                StringBuilder moduleBuilder = new StringBuilder();
                moduleBuilder.append("Use sub-page links: ").append(streamList.isEnabled());
                if (!TextUtils.isEmpty(streamList.getStream())) {
                    moduleBuilder.append("\n\tStream structure: ").append(streamList.getStream());
                }
                // The link template, link structure and link cookie lines appear only when
                // sub-page links are enabled.
                if (streamList.isEnabled()) {
                    moduleBuilder.append("\n\t");
                    if (streamList.getLinkTemplateSource() != null) {
                        moduleBuilder.append(streamList.getLinkTemplateSource());
                    }
                    if (!TextUtils.isEmpty(streamList.getLink()))
                        moduleBuilder.append("\n\tLink structure: ").append(streamList.getLink());
                    if (!TextUtils.isEmpty(streamList.getLinkTemplatePrefix()))
                        moduleBuilder.append("\n\tLink cookie: ").append(streamList.getLinkTemplatePrefix());
                }
                moduleBuilder.append("\n");
                // The title template comes last, after a newline, and only when it is non-null.
                if (streamList.getTitleTemplateSource() != null)
                    moduleBuilder.append(streamList.getTitleTemplateSource());
                listModuleData = moduleBuilder.toString();
                break;
        }
        if (!TextUtils.isEmpty(listModuleType)) {
            details.append("\nList module: ").append(listModuleType);
            // M3U has no module data, so its body view is hidden. The other known modules get a
            // "List module data:" heading in the details and their built text in dial_body.
            if (streamList.getRank() != 1) {
                details.append("\nList module data:");
                ((TextView) findViewById(R.id.dial_body)).setText(listModuleData);
            }
            else
                findViewById(R.id.dial_body).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.dial_body).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.dial_text)).setText(details);

        //Close button dismisses the dialog
        findViewById(R.id.dial_close).setOnClickListener(new DialogClickListener2(this, 0));

        synchronized (streamList) {
        }
    }
}
