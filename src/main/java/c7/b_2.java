package c7;

/**
 * The app's text-building helper: two strings joined.
 */
public final class b_2 {
    public static String c(String first, String second) {
        return first + second;
    }
}
