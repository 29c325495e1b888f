package app.ads;

/**
 * Holds one ad's settings; fields are volatile because setters and the loader may run on different
 * threads.
 */
public final class AdSettings2 {
	public enum AdType {
		FULLSCREEN,
		DIALOG;
	}

	public volatile AdType adType;
	public volatile String platform;
	public volatile AdId adId;
	public volatile AdListener2 listener;

	public AdSettings2() {
		adType = AdType.FULLSCREEN;
		// A Unity host is recognized by its player class.
		boolean unity = false;
		// Throwable is caught so any failure to load the class leaves platform unset instead of
		// failing the constructor.
		try {
			Class.forName("com.unity3d.player.UnityPlayer");
			unity = true;
		} catch (Throwable e) {
		}
		if (unity) {
			platform = "unity";
		}
	}

	public final void setPlatform(String p) {
		if (p != null && p.length() > 20) {
			// Only the first 20 characters are kept.
			p = p.substring(0, 20);
		}
		platform = p;
	}
}
