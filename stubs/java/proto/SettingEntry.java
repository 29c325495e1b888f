// Stand-in for the outside AppBrain SDK: one remote setting of a server reply.
package proto;

public final class SettingEntry {
    public int flags;
    public boolean deleted;
    public String key;
    public String value;
}
