/*
 * An empty level in the compatibility chain that adds nothing to PlatformApi13.
 */
package app.cache;

import android.annotation.TargetApi;

@TargetApi(14)
public class CompatApi14 extends PlatformApi13 {
}
