/*
 * Callbacks for an ad's lifecycle, where a failure carries either NO_FILL or ERROR.
 */
package app.ads;

public interface AdListener2 {
	public enum AdError2 {
		NO_FILL,
		ERROR,
	}

	public void onAdLoaded();

	public void onVisibilityChanged(boolean visible);

	public void onAdClicked();

	public void onAdDismissed();

	public void onAdFailed(AdError2 error);
}
