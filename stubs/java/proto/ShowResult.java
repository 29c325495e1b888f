// Stand-in for the outside AppBrain SDK: result tag passed when an interstitial is shown.
package proto;

public enum ShowResult {
}
