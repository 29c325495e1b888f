/*
 * Background job that writes a generated instance id into the sdk prefs under the key
 * InstanceIdHolder reads.
 */
package app.cache;

public final class InstanceIdSaver implements Runnable {
    public final String id;

    public InstanceIdSaver(String str) {
        this.id = str;
    }

    @Override
    public final void run() {
        FileStore store = AppPrefs.INSTANCE.getSdkPrefs();
        PrefsEditor edit = new PrefsEditor(store);
        edit.putString("prefixed_instance_id_key", this.id);
        // The edit is applied through AppPrefs rather than by calling apply directly.
        AppPrefs.applyEdit(edit);
    }
}
