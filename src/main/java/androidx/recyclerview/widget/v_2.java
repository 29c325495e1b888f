package androidx.recyclerview.widget;

/**
 * The app's text-building helper: a builder starting with a string.
 */
public final class v_2 {
    public static StringBuilder a(String first) {
        return new StringBuilder(first);
    }
}
