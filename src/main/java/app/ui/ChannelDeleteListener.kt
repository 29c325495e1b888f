/*
 * Confirms the deletion of one channel. It removes the logo file, then deletes the channel's row
 * and EPG table while holding the DatabaseHelper lock. Afterwards it removes the channel from both
 * in-memory lists and refreshes the adapter.
 */
package app.ui

import android.content.DialogInterface
import com.sellalix.tvstreams.Channel
import com.sellalix.tvstreams.ChannelsEditActivity

class ChannelDeleteListener(
    val activity: ChannelsEditActivity,
    val channel: Channel
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        ChannelsEditActivity.deleteLogoFile(activity, channel)

        val db = activity.databaseHelper as DatabaseHelper
        // Locking the helper serializes this with other code that synchronizes on it. The EPG
        // table is dropped even when no writable database is returned.
        synchronized(db) {
            val database = db.getWritableDb()
            if (database != null) {
                database.delete("channels", "channel_id=" + channel.channelId, null)
                db.releaseDatabase()
            }
            db.dropEpgTable(channel.channelId)
        }
        // The channel is removed from both lists before notifyDataSetChanged, so the adapter
        // redraws without it.
        activity.visibleChannels.remove(channel)
        activity.channels.remove(channel)
        activity.channelsAdapter!!.notifyDataSetChanged()
    }
}
