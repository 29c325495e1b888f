/*
 * Orders StreamItems for StreamsEditActivity by display name or by added time. The activity's
 * sortMode is read on every call, so changing it means the list must be sorted again.
 */
package app.ui;

import com.sellalix.tvstreams.StreamsEditActivity;

import java.util.Comparator;
import java.util.Date;

public final class StreamComparator implements Comparator {
    public final StreamsEditActivity activity;

    @Override
    public final int compare(Object o1, Object o2) {
        // Any element that is not a StreamItem throws ClassCastException.
        StreamItem lhs = (StreamItem) o1;
        StreamItem rhs = (StreamItem) o2;
        // Comparing Dates is the same as comparing their millisecond values. For example, 1000
        // against 2000 gives a negative result in mode 3.
        Date date1 = new Date(lhs.getAddedTime());
        Date date2 = new Date(rhs.getAddedTime());
        String name1;
        String name2;
        // 2: name descending, 3: added time ascending, 4: added time descending, otherwise name ascending
        switch (activity.sortMode) {
            // Swapping the two names turns the ascending name compare into a descending one.
            case 2:
                String b = rhs.getDisplayName();
                name2 = lhs.getDisplayName();
                name1 = b;
                break;
            case 3:
                return date1.compareTo(date2);
            case 4:
                return date2.compareTo(date1);
            default:
                String a = lhs.getDisplayName();
                name2 = rhs.getDisplayName();
                name1 = a;
        }
        // Case is ignored, so "abc" and "ABC" compare as equal (0).
        return name1.compareToIgnoreCase(name2);
    }

    public StreamComparator(StreamsEditActivity activity) {
        this.activity = activity;
    }
}
