/*
 * Receives whether an ad filled with offers, and when it is dismissed.
 */
package app.ads;

public interface StatusListener {

	void onDismissed();

	void onFilled(boolean willShowOffers);
}
