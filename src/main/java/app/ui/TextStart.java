package app.ui;

/**
 * The app's text-building helper: a builder starting with a string.
 */
public final class TextStart {
    public static StringBuilder builder(String first) {
        return new StringBuilder(first);
    }
}
