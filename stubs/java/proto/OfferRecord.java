// Stand-in for the outside AppBrain SDK: its offer record message; only the throttle settings type is used.
package proto;

public final class OfferRecord {
    public static final class ThrottleConfig {
    }
}
