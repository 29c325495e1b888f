/*
 * Shows a dialog for editing a stream's favorite setting as a choice of three radio buttons,
 * preselected from the stream's current favorite value. The title bar carries the active channel's
 * logo when there is one. The cancel and OK buttons are handed to app.ui click listeners, and the
 * OK listener receives the radio group and the stream to read the choice from.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import app.ui.EmptyCheckedChangeListener;
import app.ui.MultiActionClickListener;
import app.ui.StreamFavoriteClickListener;
import app.ui.StreamItem;

public final class FavoriteEditDialog extends Dialog {
    public long lastTime = 0;
    public FavoriteListener listener = null;
    public static final int DEFAULT_VALUE = 0;

    public FavoriteEditDialog(@NonNull final Activity activity, final StreamItem stream) {
        super(activity);
        // The left-icon feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.layout_favorite_dialog);
        final Channel reference = stream.getActiveChannel();
        if (reference != null) {
            if (reference.logo != null)
                setFeatureDrawable(Window.FEATURE_LEFT_ICON, reference.logo);
        }
        setCanceledOnTouchOutside(false);
        setTitle("Edit Favorite");
        final RadioGroup group = findViewById(R.id.radio_group);
        group.setOnCheckedChangeListener(new EmptyCheckedChangeListener());
        // The favorite value picks the button: 0 checks btn_radio1, -1 checks btn_radio2 and 1
        // checks btn_radio3.
        switch (stream.getFavorite()) {
            case 0:
                ((RadioButton)findViewById(R.id.btn_radio1)).setChecked(true);
                break;
            case -1:
                ((RadioButton)findViewById(R.id.btn_radio2)).setChecked(true);
                break;
            case 1:
                ((RadioButton)findViewById(R.id.btn_radio3)).setChecked(true);
                break;
            // Any other value checks none of the buttons in code, so the layout's own state
            // decides.
            default: break;
        }
        View cancel = findViewById(R.id.btn_cancel_favorite);
        cancel.setOnClickListener(new MultiActionClickListener(this, 1));
        View ok = findViewById(R.id.btn_select_favorite);
        ok.setOnClickListener(new StreamFavoriteClickListener(this, group, stream));
    }

    public interface FavoriteListener {}
}
