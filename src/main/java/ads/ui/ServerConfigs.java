/*
 * Defines six endpoint configurations as constants, each built once in the static initializer.
 * Each UrlConfig.Builder starts from a comma-separated list of base URLs and then sets fields such
 * as primaryKey, path, pathKey, port and enabled. adApiServer is built from adServer through
 * toBuilder and then gets the API path and path key, so its other settings follow adServer.
 */
package ads.ui;

import app.cache.UrlConfig;

public final class ServerConfigs {
  public static final UrlConfig sdkServer;

  public static final UrlConfig adServer;

  public static final UrlConfig adApiServer;

  public static final UrlConfig offerWallServer;

  public static final UrlConfig noGooglePlayServer;

  public static final UrlConfig mediationServer;

  static {
    UrlConfig.Builder sdkBuilder =
        new UrlConfig.Builder("https://sdk.adnetwork.example,https://sdk-b.adnetwork.example");
    sdkBuilder.primaryKey = "pserver";
    sdkBuilder.path = "/api/pb?action=";
    sdkBuilder.pathKey = "ppath";
    sdkBuilder.port = 8086;
    sdkBuilder.enabled = true;
    sdkServer = new UrlConfig(sdkBuilder);

    UrlConfig.Builder adBuilder =
        new UrlConfig.Builder("https://serve-a.adnetwork.example,https://serve-b.adnetwork.example");
    adBuilder.primaryKey = "adserver";
    adBuilder.enabled = true;
    adBuilder.port = 8092;
    adServer = new UrlConfig(adBuilder);

    UrlConfig.Builder adApiBuilder = adServer.toBuilder();
    adApiBuilder.path = "/api/pb?action=";
    adApiBuilder.pathKey = "ppath";
    adApiServer = new UrlConfig(adApiBuilder);

    // offerWallServer and noGooglePlayServer share every setting except path and pathKey,
    // including the "owserver" key and useHttps false. Their path and pathKey are first set to
    // null and then assigned, so only the later values count.
    UrlConfig.Builder offerWallBuilder = new UrlConfig.Builder("https://serve-a.adnetwork.example");
    offerWallBuilder.path = null;
    offerWallBuilder.port = 8092;
    offerWallBuilder.enabled = true;
    offerWallBuilder.primaryKey = "owserver";
    offerWallBuilder.pathKey = null;
    offerWallBuilder.hostKey = null;
    offerWallBuilder.useHttps = false;
    offerWallBuilder.path = "/offerwall/";
    offerWallBuilder.pathKey = "offer_url";
    offerWallServer = new UrlConfig(offerWallBuilder);

    UrlConfig.Builder noGooglePlayBuilder = new UrlConfig.Builder("https://serve-a.adnetwork.example");
    noGooglePlayBuilder.path = null;
    noGooglePlayBuilder.port = 8092;
    noGooglePlayBuilder.enabled = true;
    noGooglePlayBuilder.primaryKey = "owserver";
    noGooglePlayBuilder.pathKey = null;
    noGooglePlayBuilder.hostKey = null;
    noGooglePlayBuilder.useHttps = false;
    noGooglePlayBuilder.path = "/no-google-play";
    noGooglePlayBuilder.pathKey = "noplaypath";
    noGooglePlayServer = new UrlConfig(noGooglePlayBuilder);

    UrlConfig.Builder mediationBuilder = new UrlConfig.Builder("https://mediation1.adnetwork.example");
    mediationBuilder.primaryKey = "medserver";
    mediationBuilder.path = "/api/mediation?action=";
    mediationBuilder.enabled = true;
    mediationBuilder.port = 8113;
    mediationServer = new UrlConfig(mediationBuilder);
  }
}
