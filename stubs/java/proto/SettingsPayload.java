// Stand-in for the outside AppBrain SDK: the remote settings of a server reply.
package proto;

import protolite.Lists;

public final class SettingsPayload {
    public int flags;
    public boolean clearExt;
    public boolean clearSdk;
    public boolean updateRemoteTime;
    public final Lists.ItemList<SettingEntry> extEntries = new Lists.ItemList<>();
    public final Lists.ItemList<SettingEntry> sdkEntries = new Lists.ItemList<>();
}
