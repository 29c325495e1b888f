/*
 * Clickable text span that fills the owner's HTML dialog with the stream's raw HTML and shows it,
 * drawn without an underline.
 */
package app.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public final class ShowContentSpan extends ClickableSpan {
    public final StreamInfoDialog owner;

    public ShowContentSpan(StreamInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        StreamInfoDialog owner = this.owner;
        ((TextView) owner.htmlDialog.findViewById(2131362060)).setText(owner.stream.getHtml());
        owner.htmlDialog.show();
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // The default link styling is kept; only the underline is turned off.
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }
}
