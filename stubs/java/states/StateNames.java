// Stand-in for the outside AppBrain SDK: names of the interstitial states for its log lines.
package states;

public final class StateNames {
    public static String nameOf(int state) {
        return String.valueOf(state);
    }
}
