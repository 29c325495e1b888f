package androidx.recyclerview.widget;

/**
 * The app's text-building helper: a builder holding two strings.
 */
public final class w_2 {
    public static StringBuilder a(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
