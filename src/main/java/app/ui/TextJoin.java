package app.ui;

/**
 * The app's text-building helper: two strings joined.
 */
public final class TextJoin {
    public static String join(String first, String second) {
        return first + second;
    }
}
