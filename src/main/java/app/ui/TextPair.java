package app.ui;

/**
 * The app's text-building helper: a builder holding two strings.
 */
public final class TextPair {
    public static StringBuilder builder(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
