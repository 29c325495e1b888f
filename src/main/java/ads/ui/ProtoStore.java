/*
 * Backs a List and a Map of proto messages with string preferences, so every change survives a
 * restart. Both collections read their preference lazily on first use, keep an in-memory copy, and
 * rewrite the whole preference after a change. The list stores one Base64 message per line under
 * "SendAppEvents"; the map stores "key Base64" lines under "InstallTrackingMap". decodeProto turns
 * a single Base64 text back into a message for both loaders.
 */
package ads.ui;

import android.util.Base64;

import app.cache.AppPrefs;
import app.cache.Log2;
import app.cache.PrefStore;
import app.cache.PrefsEditor;
import proto.MessageParser;
import proto.ProtoMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to store and retrieve protos in the preferences.
 * The class does not do internal synchronization. Users of this class should
 * make sure that all interactions with objects of the same type are synchronized
 * properly between threads.
 */
public final class ProtoStore {
  /**
   * Blank input gives null without calling the parser. Decode or parse errors are logged at debug
   * level and also give null, so callers skip that line.
   */
  public static <T> T decodeProto(MessageParser<T> parser, String src) {
    T t = null;
    if (!src.trim().isEmpty()) {
      try {
        t = parser.parse(Base64.decode(src, Base64.NO_WRAP));
      } catch (Exception e) {
        Log2.logDebug("Couldn't decode proto in preflist " + e.getMessage());
      }
    }
    return t;
  }

  public static final class SendAppEventList<E extends ProtoMessage> implements List<E> {
    public final MessageParser<E> parser;
    public ArrayList<E> events;

    public void trimToLimit(String tag) {
      // With 33 entries, the loop removes 17 of them (original positions 0, 2, ..., 32) and keeps
      // the 16 at odd positions. The oldest entry goes first and the list roughly halves.
      if (events.size() > 32) {
        Log2.logDebug("Collection size was " + events.size() + ", > " + 32 + " @" + tag);
        events.size();
        // Removes every other element while the index is within the shrinking list
        for (int i = 0; i < events.size(); i++) {
          events.remove(i);
        }
      }
    }

    // Ensures not null
    public void load() {
      // The null check makes loading happen once per instance; after that, the in-memory list is
      // what every call reads, and the preference is only written.
      if (events == null) {
        events = new ArrayList<E>();
        ConfigValues config = ConfigValues.SharedInstance.INSTANCE;
        // An empty preference splits into a single empty string, which decodeProto turns into
        // null, so nothing is added.
        for (String s : AppPrefs.instance.getPrefs().getString("SendAppEvents", "").split("\n")) {
          E event = decodeProto(parser, s);
          if (event != null) {
            events.add(event);
          }
        }
        // Trimming also happens on load, so a stored list of more than 32 entries is halved before
        // use.
        trimToLimit("init");
      }
    }

    public void save() {
      StringBuilder sb = new StringBuilder();
      for (E e : events) {
        if (sb.length() > 0) {
          sb.append("\n");
        }
        // NO_WRAP Base64 never contains a newline, so the newline separator splits cleanly on
        // load.
        sb.append(Base64.encodeToString(e.toByteArray(), Base64.NO_WRAP));
      }
      String data = sb.toString();
      ConfigValues config = ConfigValues.SharedInstance.INSTANCE;
      PrefStore prefs = AppPrefs.instance.getPrefs();
      PrefsEditor editor = new PrefsEditor(prefs);
      editor.putString("SendAppEvents", data);
      AppPrefs.apply(editor);
    }

    public SendAppEventList(MessageParser<E> parser) {
      this.parser = parser;
    }

    @Override
    public void add(int index, E element) {
      load();
      events.add(index, element);
      // Every mutating call loads, changes the in-memory list, trims and saves, so each add
      // rewrites the whole preference.
      trimToLimit("add_index");
      save();
    }

    @Override
    public boolean add(E e) {
      load();
      boolean res = events.add(e);
      trimToLimit("add");
      save();
      return res;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
      load();
      boolean changed = events.addAll(index, c);
      // addAll trims and saves only when the list actually changed.
      if (changed) {
        trimToLimit("addAll");
        save();
      }
      return changed;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
      load();
      boolean changed = events.addAll(c);
      if (changed) {
        trimToLimit("addAll");
        save();
      }
      return changed;
    }

    @Override
    public void clear() {
      load();
      events.clear();
      save();
    }

    @Override
    public boolean contains(Object o) {
      load();
      return events.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
      load();
      return events.containsAll(c);
    }

    @Override
    public E get(int index) {
      load();
      return events.get(index);
    }

    @Override
    public int indexOf(Object o) {
      load();
      return events.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
      load();
      return events.isEmpty();
    }

    /**
     * Iterators and subList view the in-memory list directly, so changes made through them are not
     * saved until a later mutating call.
     */
    @Override
    public Iterator<E> iterator() {
      load();
      return events.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
      load();
      return events.lastIndexOf(o);
    }

    @Override
    public ListIterator<E> listIterator() {
      load();
      return events.listIterator();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
      load();
      return events.listIterator(index);
    }

    /**
     * remove(int) and set always save; remove(Object), removeAll and retainAll save only when
     * something changed.
     */
    @Override
    public E remove(int index) {
      load();
      E t = events.remove(index);
      save();
      return t;
    }

    @Override
    public boolean remove(Object o) {
      load();
      boolean ok = events.remove(o);
      if (ok) {
        save();
      }
      return ok;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
      load();
      boolean ok = events.removeAll(c);
      if (ok) {
        save();
      }
      return ok;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
      load();
      boolean ok = events.retainAll(c);
      if (ok) {
        save();
      }
      return ok;
    }

    @Override
    public E set(int index, E element) {
      load();
      E t = events.set(index, element);
      save();
      return t;
    }

    @Override
    public int size() {
      load();
      return events.size();
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
      load();
      return events.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
      load();
      return events.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
      load();
      return events.toArray(a);
    }
  }

  public static final class InstallTrackingMap<V extends ProtoMessage> implements Map<String, V> {
    public final MessageParser<V> parser;
    public HashMap<String, V> entries;

    public void load() {
      if (entries == null) {
        entries = new HashMap<String, V>();
        ConfigValues config = ConfigValues.SharedInstance.INSTANCE;
        String[] lines = AppPrefs.instance.getPrefs().getString("InstallTrackingMap", "").split("\n");
        for (String line : lines) {
          // Only the first space splits the line. Lines without a space, with an empty key, or
          // with an undecodable value are dropped.
          String[] parts = line.split(" ", 2);
          if (parts.length == 2) {
            String pack = parts[0];
            V value = decodeProto(parser, parts[1]);
            if (pack.length() > 0 && value != null) {
              entries.put(parts[0], value);
            }
          }
        }
      }
    }

    /**
     * A key containing a space or newline would not load back the same way. Line order follows
     * HashMap iteration.
     */
    public void save() {
      StringBuilder sb = new StringBuilder();
      for (Map.Entry<String, V> e : entries.entrySet()) {
        if (sb.length() > 0) {
          sb.append("\n");
        }
        sb.append(e.getKey());
        sb.append(" ");
        sb.append(Base64.encodeToString(e.getValue().toByteArray(), Base64.NO_WRAP));
      }
      String data = sb.toString();
      ConfigValues config = ConfigValues.SharedInstance.INSTANCE;
      PrefStore prefs = AppPrefs.instance.getPrefs();
      PrefsEditor editor = new PrefsEditor(prefs);
      editor.putString("InstallTrackingMap", data);
      AppPrefs.apply(editor);
    }

    public InstallTrackingMap(MessageParser<V> parser) {
      this.parser = parser;
    }

    @Override
    public void clear() {
      load();
      entries.clear();
      save();
    }

    @Override
    public boolean containsKey(Object key) {
      load();
      return entries.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
      load();
      return entries.containsValue(value);
    }

    @Override
    public Set<Entry<String, V>> entrySet() {
      load();
      // entrySet, keySet and values return live views of the in-memory map; removals through them
      // are not saved until the next put, remove or clear.
      return entries.entrySet();
    }

    @Override
    public V get(Object key) {
      load();
      return entries.get(key);
    }

    @Override
    public boolean isEmpty() {
      load();
      return entries.isEmpty();
    }

    @Override
    public Set<String> keySet() {
      load();
      return entries.keySet();
    }

    @Override
    public V put(String key, V value) {
      load();
      V e = entries.put(key, value);
      save();
      return e;
    }

    @Override
    public void putAll(Map<? extends String, ? extends V> map) {
      load();
      entries.putAll(map);
      save();
    }

    @Override
    public V remove(Object key) {
      load();
      // remove saves even when the key was absent.
      V e = entries.remove(key);
      save();
      return e;
    }

    @Override
    public int size() {
      load();
      return entries.size();
    }

    @Override
    public Collection<V> values() {
      load();
      return entries.values();
    }
  }
}
