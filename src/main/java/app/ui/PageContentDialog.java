/*
 * Dialog that shows a stream source's page content. The constructor sets the layout and title, and
 * binds a button to DialogActionClickListener kind 1. It then sizes the window and starts a
 * FileReadTask on the cached page, which reports to a ProgressCallback holding this dialog and its
 * progress bar.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.Window;
import android.widget.ProgressBar;

import com.sellalix.tvstreams.StreamsExtractActivity;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class PageContentDialog extends Dialog {
    public static final int DEFAULT_INDEX;
    public long timestamp = 0L;

    static {
        DEFAULT_INDEX = 0;
    }

    public PageContentDialog(StreamsExtractActivity streamsExtractActivity, StreamSource streamSource) {
        super(streamsExtractActivity);
        int hashCode = streamSource.getUri().hashCode();
        setContentView(2131558501);
        setTitle("Page Content");
        setCanceledOnTouchOutside(true);
        findViewById(2131362330).setOnClickListener(new DialogActionClickListener(this, 1));
        Window window = getWindow();
        if (window != null) {
            Rect rect = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            // The window takes 95% of the visible frame in each direction; a 1920 by 1080 frame
            // gives 1824 by 1026.
            window.setLayout((int) (rect.width() * 0.95F), (int) (rect.height() * 0.95F));
        }
        ProgressBar progressBar = (ProgressBar) findViewById(2131362332);
        // the page is cached under the lists folder, keyed by the hash of its address
        FileReadTask task = new FileReadTask(TVStreamsApplication.instance.getFilesDir().getPath() + "/lists/", "page_" + hashCode);
        task.callback = new ProgressCallback(this, progressBar);
        // The task gets no arguments, because the folder and file name come through its
        // constructor.
        task.execute(new Long[0]);
    }
}
