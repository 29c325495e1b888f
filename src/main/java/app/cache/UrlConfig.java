package app.cache;

import java.util.ArrayList;

import app.util.StringUtils;

/**
 * A comma-separated list of URLs whose values may be overridden from preferences.
 *
 * <p>Built from a {@link Builder}. To transform an existing config, use {@link #toBuilder()}.
 */
public final class UrlConfig {
   /**
    * Mutable holder. The UrlConfig constructor and toBuilder copy every field, so a new field must
    * be added to both.
    */
   public static final class Builder {
      public final String baseUrl;
      public String fallbackUrl;
      public int revision;
      public boolean enabled;
      public String overrideKey;
      public String fallbackKey;
      public String primaryKey;
      public boolean requireHttps;

      public Builder(String baseUrl) {
         this.baseUrl = baseUrl;
      }
   }

   public final String baseUrl;
   public final String fallbackUrl;
   public final int revision;
   public final boolean enabled;
   public final String overrideKey;
   public final String fallbackKey;
   public final String primaryKey;
   public final boolean requireHttps;

   public UrlConfig(Builder b) {
      baseUrl = b.baseUrl;
      fallbackUrl = b.fallbackUrl;
      revision = b.revision;
      enabled = b.enabled;
      overrideKey = b.overrideKey;
      fallbackKey = b.fallbackKey;
      primaryKey = b.primaryKey;
      requireHttps = b.requireHttps;
   }

   /**
    * Converts this config into a mutable {@link Builder}, for transforming.
    */
   public Builder toBuilder() {
      Builder b = new Builder(baseUrl);
      b.fallbackUrl = fallbackUrl;
      b.revision = revision;
      b.enabled = enabled;
      b.overrideKey = overrideKey;
      b.fallbackKey = fallbackKey;
      b.primaryKey = primaryKey;
      b.requireHttps = requireHttps;
      return b;
   }

   /**
    * A value stored under the primary key is used as is. Otherwise the base URL
    * (possibly overridden under the override key) is split and each entry is
    * substituted with the fallback value (possibly overridden under the fallback key).
    */
   public ArrayList<String> resolve() {
      String value = null;

      // A value found under the primary key skips the override and fallback lookups and gets no
      // substitution.
      if (primaryKey != null)
         value = AppPrefs.instance.getIntPrefs().getString(primaryKey, null);

      if (value == null) {
         String url = baseUrl;
         if (overrideKey != null)
            url = AppPrefs.instance.getIntPrefs().getString(overrideKey, baseUrl);

         String fallback = fallbackUrl;
         if (fallbackKey != null)
            fallback = AppPrefs.instance.getIntPrefs().getString(fallbackKey, fallbackUrl);

         value = url;

         // For example "a,b" yields two entries, each passed through the substitution with the
         // fallback.
         return parseUrls(value, fallback);
      }

      return parseUrls(value, null);
   }

   @Override
   public String toString() {
      // Only the first resolved URL is returned, and the preferences are read again on every call.
      return resolve().get(0);
   }

   public ArrayList<String> parseUrls(String urls, String fallback) {
      String[] list = urls.split(",");
      ArrayList<String> parsed = new ArrayList<>(list.length);

      for (String item : list) {
         // The https check applies to the raw entry, before substitution, and throws on the first
         // entry that fails it.
         if (requireHttps && !item.startsWith("https"))
            throw new IllegalStateException("TestableUrl does not use https: " + item);

         if (fallback != null)
            item = StringUtils.substitute(item, fallback);

         parsed.add(item);
      }

      return parsed;
   }
}
