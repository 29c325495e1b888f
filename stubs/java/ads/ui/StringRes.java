// Stand-in for the outside AppBrain SDK: its string table (4 = label of the menu item that opens more apps).
package ads.ui;

public final class StringRes {
    public static String get(int id, String language) {
        return id == 4 ? "More apps" : "";
    }
}
