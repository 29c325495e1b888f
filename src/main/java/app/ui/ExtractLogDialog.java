/*
 * Shows an extract log as HTML-styled text in a dialog titled "Extract Log". It closes on a touch
 * outside, and its close button is wired to a DispatchClickListener with id 2.
 */
package app.ui;

import android.app.Dialog;
import android.text.Html;
import android.widget.TextView;

import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.StreamsExtractActivity;

public final class ExtractLogDialog extends Dialog {
    public static final int DEFAULT_FLAGS = 0;
    public long lastClickTime = 0L;

    public ExtractLogDialog(StreamsExtractActivity activity, String html) {
        super(activity);
        this.setContentView(R.layout.extract_log_dialog);
        this.setTitle("Extract Log");
        this.setCanceledOnTouchOutside(true);
        ((TextView) this.findViewById(R.id.log_text)).setText(Html.fromHtml(html));
        this.findViewById(R.id.dialog_close).setOnClickListener(new DispatchClickListener(this, 2));
    }
}
