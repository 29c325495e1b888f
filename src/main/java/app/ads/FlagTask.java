/*
 * Applies a boolean when run. Type 0 sets an ad controller's active flag, and any other type looks
 * the stream up by id in the application database and changes its status.
 */
package app.ads;

import app.ui.DatabaseHelper;
import app.ui.StreamItem;

import com.sellalix.tvstreams.TVStreamsApplication;

public final class FlagTask implements Runnable {
	public final int type;
	public final Object object;
	public final boolean flag;

	public FlagTask(int type, Object object, boolean flag) {
		this.type = type;
		this.object = object;
		this.flag = flag;
	}

	@Override
	public final void run() {
		int type = this.type;
		boolean flag = this.flag;
		Object object = this.object;
		switch (type) {
		case 0:
			((AdController) object).active = flag;
			break;
		default:
			StreamItem streamItem = (StreamItem) object;
			DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
			// The stored record is changed, not the passed item, and nothing happens if that id is
			// no longer stored.
			StreamItem item = db.getStreamById(streamItem.getStreamId());
			if (item != null) {
				db.changeStreamStatus(item, flag);
			}
			break;
		}
	}
}
