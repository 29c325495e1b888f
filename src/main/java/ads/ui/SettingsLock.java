/*
 * Empty type. SettingsStore keeps an instance in its guard field.
 */
package ads.ui;

public final class SettingsLock {
}
