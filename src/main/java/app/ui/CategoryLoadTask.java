/*
 * Background task that turns the application's language triples into ChoiceItems with id -1: the
 * second value is the item text, the third its name, and the first, with its initial capitalised,
 * its summary; triples whose second value is empty are skipped.
 */
package app.ui;

import android.text.TextUtils;

import com.sellalix.tvstreams.ListLoadTask;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.ArrayList;
import java.util.List;

public final class CategoryLoadTask extends ListLoadTask {

    public final List build() {
        List arrayList = new ArrayList();
        for (StringTriple stringTriple : TVStreamsApplication.instance.languages) {
            // Checked once per triple, so a cancelled task stops early and returns null instead of
            // a partial list.
            if (isCancelled()) {
                return null;
            }
            if (!TextUtils.isEmpty(stringTriple.second)) {
                ChoiceItem choiceItem = new ChoiceItem(-1, stringTriple.second);
                choiceItem.name = stringTriple.third;
                String str = stringTriple.first;
                // One-character strings stay as they are, while "english" becomes "English".
                if (str.length() > 1) {
                    str = str.substring(0, 1).toUpperCase() + str.substring(1);
                }
                choiceItem.summary = str;
                arrayList.add(choiceItem);
            }
        }
        return arrayList;
    }

    @Override // android.os.AsyncTask
    public final List<ChoiceItem> doInBackground(Object[] objArr) {
        return build();
    }
}
