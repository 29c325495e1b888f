/*
 * The constructor reads the ad resource flags, whether the store package is installed, the
 * installer name and the shared preferences on the calling thread. onPreExecute stamps the attempt
 * time. doInBackground packs device, ad and reward values into a form-encoded POST body, feeds the
 * XML reply to a PrefsXmlHandler, and returns null or the error message. On success with a
 * listener set, onPostExecute may wipe the data directory or clear all preferences when stored
 * markers exceed the callback's versions.
 */
package com.sellalix.tvstreams;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.ui.AdManager;
import app.ui.PrefsXmlHandler;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/*
 Posts device and ad settings to the app server and parses the preferences it returns.
 */
public final class ServerSyncTask extends AsyncTask<Boolean, Void, String>
{
	public interface ServerSyncListener
	{
	}

	/**
	 * Sent as the c parameter only when set; volatile so that a value set from another thread is
	 * seen by doInBackground.
	 */
	public volatile String         clientCountry    = null;
	public final    PrefsXmlHandler xmlHandler;
	public          ServerSyncListener listener;
	/**
	 * allowsAdsByResource, hasStore and adsResourceFlag are fixed in the constructor and later add
	 * 2, 2048 and 64 to the feature mask.
	 */
	public final    boolean        allowsAdsByResource;
	public final    boolean        hasStore;
	public final    boolean        adsResourceFlag;
	public final    SharedPreferences  preferences;
	/**
	 * Stays null when the installer lookup throws, and then in_p is not sent.
	 */
	public          String         installerPackage = null;

	public ServerSyncTask(final Context context)
	{
		super();
		
		allowsAdsByResource = AppUtils.isAdsAllowed(context);
		
		boolean hasStoreApp = false;
		
		try
		{
			PackageManager packageManager = context.getPackageManager();
			// getPackageInfo throws NameNotFoundException for a missing package, so reaching the
			// next line means it is installed.
			packageManager.getPackageInfo("com.android.vending", 0);
			hasStoreApp = true;
		}
		
		catch(final PackageManager.NameNotFoundException exception)
		{
			// Play Store is not installed
		}
		
		hasStore = hasStoreApp;
		adsResourceFlag = context.getResources().getBoolean(R.bool.is_ads_allowed);

		try
		{
			installerPackage = context.getPackageManager().getInstallerPackageName("com.sellalix.tvstreams");
		}

		catch (final Exception exception)
		{
			exception.printStackTrace();
		}
		
		preferences = TVStreamsApplication.instance.appPrefs;
		xmlHandler = new PrefsXmlHandler(context);
	}
	
	public final void setListener(final TVStreamsApplication.ServerSyncCallback listenerParam)
	{
		listener = listenerParam;
	}

	@Override
	public final void onPreExecute()
	{
		// Written before the request starts, so the time is recorded even if the request later
		// fails.
		preferences.edit().putLong("prefLastAttPrefUpdate", System.currentTimeMillis()).apply();
	}
	
	@Override
	public final String doInBackground(final Boolean[] params)
	{
		final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		
		try
		{
			final XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
			
			// Bit flags describing the ad setup and the device state
			int featureValues = 0;
			
			// Each flag ORs its own power of two into featureValues; e.g. ads allowed by resource
			// (2) plus the store package (2048), with every other flag clear, give 2050.
			featureValues = (featureValues | (allowsAdsByResource ? 2 : 0));
			
			featureValues = (featureValues | (AppUtils.isTestBuild() ? 4 : 0));
			
			// Blocked-host checks for three ad networks add 8, 16 and 32.
			featureValues = (featureValues | (AdManager.isHostBlocked("admob") ? 8 : 0));
			featureValues = (featureValues | (AdManager.isHostBlocked("facebook") ? 16 : 0));
			featureValues = (featureValues | (AdManager.isHostBlocked("amazon") ? 32 : 0));
			
			featureValues = (featureValues | (adsResourceFlag ? 64 : 0));
			
			// These three preferences default to true and add their value only when turned off;
			// the pro version adds 1024 when true.
			featureValues = (featureValues | (preferences.getBoolean("prefBannerEnabled", true) ? 0 : 128));
			featureValues = (featureValues | (preferences.getBoolean("prefInterstitialMainEnabled", true) ? 0 : 256));
			featureValues = (featureValues | (preferences.getBoolean("prefAdInterstitialOnCategories", true) ? 0 : 512));
			featureValues = (featureValues | (preferences.getBoolean("prefVersionPro", false) ? 1024 : 0));
			featureValues = (featureValues | (hasStore ? 2048 : 0));
			
			String publicIp = preferences.getString("prefPublicIp", "");
			
			String appServer = preferences.getString("prefServerPrefix", "https://www.app-server.example/tvstreams/app/");
			
			String url = appServer + "p.php";
			final Uri.Builder builder = new Uri.Builder();
			String ai;
			
			// Uri.Builder only builds an encoded query string, which is sent as the POST body
			// rather than in the URL.
			builder.appendQueryParameter("id", String.valueOf(preferences.getLong("prefDeviceId", 0L)));
			
			try
			{
				// getAdvertisingIdInfo blocks and must not run on the main thread, which
				// doInBackground satisfies.
				final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(TVStreamsApplication.instance);
				ai = info.getId();
			} catch(final Exception exception)
			{
				Log.e("f1", exception.toString());
				
				// Send no advertising id on error
				ai = null;
			}
			if(!TextUtils.isEmpty(ai))
			{
				builder.appendQueryParameter("aid", ai);
			}
			
			builder.appendQueryParameter("api", String.valueOf(Build.VERSION.SDK_INT));
			builder.appendQueryParameter("i", AppUtils.encodeIp(publicIp));
			builder.appendQueryParameter("vn", "5.10");
			builder.appendQueryParameter("vc", String.valueOf(11400510));
			// The current time in seconds with its first four digits dropped, e.g. 1234567890
			// becomes "567890".
			builder.appendQueryParameter("t", String.valueOf(System.currentTimeMillis() / 1000).substring(4));
			builder.appendQueryParameter("ait", String.valueOf(AppUtils.getInstallTime(TVStreamsApplication.instance)));
			
			final Context context = TVStreamsApplication.instance;
			long lastUpdateTime = 0;
			
			try
			{
				lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
			} catch(final Exception exception)
			{
				exception.printStackTrace();
			}
			
			builder.appendQueryParameter("aut", String.valueOf(lastUpdateTime));
			
			builder.appendQueryParameter("rwd_t", String.valueOf(preferences.getLong("prefAdRewardDisableAds", 0)));
			builder.appendQueryParameter("rwd_p_i", preferences.getString("prefAdRewardPollfishUUID", ""));
			builder.appendQueryParameter("rwd_p_s", String.valueOf(preferences.getInt("prefAdRewardPollfishStatus", 0)));
			
			String serverKey = preferences.getString("prefServerKey", "");
			
			if(!TextUtils.isEmpty(serverKey))
			{
				builder.appendQueryParameter("sk", serverKey);
			}
			
			if(clientCountry != null)
			{
				builder.appendQueryParameter("c", clientCountry);
			}
			
			builder.appendQueryParameter("locale", Locale.getDefault().toString());
			
			if(!TextUtils.isEmpty(installerPackage))
			{
				builder.appendQueryParameter("in_p", installerPackage);
			}
			
			builder.appendQueryParameter("f", String.valueOf(featureValues));
			
			final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			final String queryString = builder.build().getEncodedQuery();
			final OutputStream outputStream = connection.getOutputStream();
			final BufferedWriter outputWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
			
			// The body is written and the streams are closed before the response is read, so the
			// server has the whole request first.
			outputWriter.write(queryString);
			outputWriter.flush();
			outputWriter.close();
			outputStream.close();
			connection.connect();
			
			xmlReader.setContentHandler(xmlHandler);
			// Parsing reads the response stream directly; an HTTP error status makes
			// getInputStream throw, which the catch turns into an error result.
			xmlReader.parse(new InputSource(connection.getInputStream()));

			return null;
		} catch(final Exception exception)
		{
			exception.printStackTrace();
			// The failure's message becomes the result, and onPostExecute skips its actions for
			// any non-null result.
			return exception.getMessage();
		}
	}
	
	@Override
	public final void onPostExecute(final String error)
	{
		if(listener != null && error == null)
		{
			final TVStreamsApplication.ServerSyncCallback callback = (TVStreamsApplication.ServerSyncCallback) listener;
			final TVStreamsApplication application = callback.application;
			
			// The server can request wiping the application data directory
			final int clearDataVersion = application.appPrefs.getInt("prefClearApplicationData", 0);
			
			// Wipes only when the stored marker exceeds the callback's version, e.g. stored 3
			// against recorded 2 wipes, while 2 against 2 does not.
			if(callback.clearDataVersion < clearDataVersion)
			{
				final Context context = TVStreamsApplication.instance;
				
				try
				{
					// The parent of the cache directory holds the app's files; each entry is
					// passed to AppUtils.deleteFile, and any exception ends the loop and is
					// printed.
					final File dataDirectory = new File(context.getCacheDir().getParent());
					
					if(dataDirectory.exists())
					{
						for(final String fileName : dataDirectory.list())
						{
							AppUtils.deleteFile(new File(dataDirectory, fileName));
						}
					}
				} catch(final Exception exception)
				{
					exception.printStackTrace();
				}
			}
			
			// The server can request clearing all preferences
			final int clearPrefsVersion = application.appPrefs.getInt("prefClearPreferences", 0);
			
			// Same greater-than test against clearPrefsVersion; clear().apply() removes every key,
			// including the markers just read.
			if(callback.clearPrefsVersion < clearPrefsVersion)
			{
				final SharedPreferences appPrefs = application.appPrefs;
				
				if(appPrefs != null)
				{
					appPrefs.edit().clear().apply();
				}
			}
		}
	}
}
