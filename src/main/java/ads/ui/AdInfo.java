package ads.ui;

import messages.AdBatch;
import messages.NetworkInfo;
import proto.FloatList;
import proto.IntList;

/**
 * Represents a downloaded ad.
 */
public final class AdInfo {

	public final boolean enabled;
	public final String category;

	/**
	 * The id of the ad.
	 */
	public final String id;

	/**
	 * Extra data of the ad, or null if there is none.
	 */
	public final String extra;

	/**
	 * The title of the ad.
	 */
	public final String title;

	/**
	 * The description of the ad.
	 */
	public final String body;

	/**
	 * The rating of the ad, or 0 if unknown.
	 */
	public final int rating;

	/**
	 * The url to an icon for the app of the ad.
	 */
	public final String iconUrl;

	/**
	 * The url to an image for the app of the ad.
	 */
	public final String imageUrl;

	/**
	 * The package name of the app.
	 */
	public final String packageName;

	/**
	 * The url the user should go to if they click the ad.
	 */
	public final String clickUrl;

	/**
	 * adNr indexes every parallel list in the batch. The title, body, image, icon, click and
	 * package lists must reach adNr. Ratings and extras may be shorter and then fall back to 0 or
	 * null.
	 */
	public AdInfo(AdBatch state, int adNr) {
		title = (String) state.titles.get(adNr);
		body = (String) state.bodies.get(adNr);
		imageUrl = (String) state.imageUrls.get(adNr);
		iconUrl = (String) state.iconUrls.get(adNr);
		clickUrl = (String) state.clickUrls.get(adNr);
		packageName = (String) state.packageNames.get(adNr);
		rating = state.ratings.size() > adNr ? ((IntList) state.ratings)
				.getInt(adNr) : 0;
		enabled = state.enabled;
		category = state.category;
		// With no network entries the default NetworkInfo id is used. Otherwise the networks list
		// must also reach adNr.
		id = (state.networks.size() == 0 ? NetworkInfo.DEFAULT : (NetworkInfo) state.networks.get(adNr)).id;

		extra = state.extras.size() > adNr ? (String) state.extras
				.get(adNr) : null;
		if (state.scores.size() > adNr) {
			FloatList scores = (FloatList) state.scores;
			scores.ensureIndex(adNr);
			float score = scores.values[adNr];
		}
		if (state.installTimes.size() > adNr) {
			String installTime = (String) state.installTimes.get(adNr);
		}
		if (state.ratingTexts.size() > adNr) {
			String ratingText = (String) state.ratingTexts.get(adNr);
		}
	}

};
