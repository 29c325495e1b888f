/*
 * Supplies the instance id once per process. It is read from the sdk prefs when present. Otherwise
 * a new id is made from "2:" plus nine random bytes in Base64, returned at once, and saved on the
 * background pool.
 */
package app.cache;

import android.util.Base64;

import java.security.SecureRandom;

public final class InstanceIdHolder {
    public static final LazyValue instanceId = new LazyValue(new ValueSupplier() {
        @Override
        public final Object get() {
            String str = AppPrefs.INSTANCE.getSdkPrefs().getString("prefixed_instance_id_key", null);
            if (str == null) {
                // Nine bytes encode to exactly twelve Base64 characters with no padding.
                byte[] bArr = new byte[9];
                new SecureRandom().nextBytes(bArr);
                // URL-safe, without padding or line breaks
                String str2 = "2:" + Base64.encodeToString(bArr, 11);
                // Saving runs in the background, so this call does not wait for the prefs write.
                AsyncTaskBase.executeOnPool(new InstanceIdSaver(str2));
                str = str2;
            }
            return str;
        }
    });
}
