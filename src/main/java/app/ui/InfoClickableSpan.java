/*
 * A link span whose click puts one MediaMetadata's text into the owner dialog's html_content view
 * and then shows that dialog. Underlining is turned off while the rest of ClickableSpan's link
 * styling is kept.
 */
package app.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sellalix.tvstreams.R;

public final class InfoClickableSpan extends ClickableSpan {

    public final StreamInfoDialog owner;
    public final MediaMetadata info;

    public InfoClickableSpan(StreamInfoDialog owner, MediaMetadata info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public final void onClick(View textView) {
        StreamInfoDialog d = this.owner;
        TextView t = (TextView) d.htmlDialog.findViewById(R.id.html_content);
        t.setText(this.info.getMetadata());
        d.htmlDialog.show();
    }

    @Override
    public final void updateDrawState(TextPaint TP) {
        super.updateDrawState(TP);
        TP.setUnderlineText(false);
    }
}
