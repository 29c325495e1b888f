/*
 * Info dialog built from the core_info layout; its title, body and footer text views are looked up
 * in onCreate. Those fields stay null until the dialog is created, so callers must show the dialog
 * before writing to them.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.sellalix.tvstreams.R;

public final class InfoDialog extends Dialog {
    public static final int DEFAULT_COUNT = 0;
    public TextView titleView;
    public TextView bodyView;
    public TextView footerView;
    public int primaryCount = 0;
    public int secondaryCount = 0;
    public boolean showButton = false;

    public InfoDialog(Activity activity) {
        super(activity);
    }

    @Override // android.app.Dialog
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_info);
        this.titleView = (TextView) findViewById(R.id.infoTitleText);
        this.bodyView = (TextView) findViewById(R.id.infoBodyText);
        this.footerView = (TextView) findViewById(R.id.infoFooterText);
        // showButton must be set before the dialog is first shown, because onCreate reads it once.
        // 0 is View.VISIBLE.
        if (this.showButton) {
            Button button = (Button) findViewById(R.id.button1);
            button.setVisibility(0);
            button.setOnClickListener(new DispatchClickListener(this, 1));
        }
    }
}
