/*
 * Clickable text span that shows the stream's extra HTML text in the owner's dialog after
 * splitting it into lines, drawn without an underline.
 */
package app.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public final class ShowFormattedSpan extends ClickableSpan {
    public final StreamInfoDialog owner;

    public ShowFormattedSpan(StreamInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        StreamInfoDialog owner = this.owner;
        // put declarations and blocks on their own lines for reading
        ((TextView) owner.htmlDialog.findViewById(2131362060)).setText(owner.stream.getHtmlExtra().replaceAll(";", ";\n").replaceAll("\\{", "\n{\n"));
        owner.htmlDialog.show();
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        // Only the underline is removed from the default link look.
        textPaint.setUnderlineText(false);
    }
}
