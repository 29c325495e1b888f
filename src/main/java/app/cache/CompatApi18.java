/*
 * Compatibility level that measures free space on the data directory with the long-valued StatFs
 * methods.
 */
package app.cache;

import android.annotation.TargetApi;
import android.os.Environment;
import android.os.StatFs;

@TargetApi(18)
public class CompatApi18 extends CompatApi17 {

    @Override
    public final int getFreeDiskMb() {
        long min;
        try {
            StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
            // available space in KiB, capped at Integer.MAX_VALUE
            min = Math.min(fs.getAvailableBlocksLong() * fs.getBlockSizeLong() / 1024L, 2147483647L);
        } catch (Throwable e) {
            // -1 signals that the size could not be read. As an example of a successful read,
            // 1,000,000 free blocks of 4096 bytes give 4,000,000.
            return -1;
        }
        return (int) min;
    }
}
