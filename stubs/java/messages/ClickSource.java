// Stand-in for the outside AppBrain SDK: where a click that opens its offer wall came from.
package messages;

public enum ClickSource {
    DIRECT_CLICK
}
