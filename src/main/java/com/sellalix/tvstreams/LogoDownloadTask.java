/*
 * Downloads one channel's logo image from the configured server on a background thread, stores it
 * under the app's images/logos directory, and returns it as a Drawable. Failures are reported as a
 * message in exception rather than thrown. The channel's logoLoading flag is set before the work
 * starts and cleared when it ends or is cancelled, under the channel's own lock. On completion the
 * listener gets onError or onLogoLoaded, then always onFinished.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;


import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Class used to download the logo object of the current channel object.
 */
public final class LogoDownloadTask extends AsyncTask<String, Void,
        Drawable> {
    public final Channel channel;
    public final Application application;

    /**
     * Logo download callback interfaces
     */
    public interface LogoDownloadListener {
        void onError(final String error);
        void onFinished();
        void onLogoLoaded(final Drawable logo);
        void onStart();
    }

    /**
     * Null on success; any non-null value makes doInBackground return null and onPostExecute
     * report an error.
     */
    public volatile String exception = null;
    public LogoDownloadListener listener;

    public LogoDownloadTask(Activity activity, Channel channel) {
        application = activity.getApplication();
     	this.channel = channel; 
    }
	
    @Override
    protected Drawable doInBackground(String... unused) {
        if(channel == null) {
            exception = "Channel not set";
            return null;
        }

        if (TextUtils.isEmpty(channel.logoFile)) {
        	exception = "Channel without logo";
            return null;
		}

        if(!AppUtils.isNetworkAvailable(application)) {
            exception = "Network not available!";
            return null;
        }
        
		SharedPreferences preferences = TVStreamsApplication.instance.appPrefs;
        String prefix = preferences.getString("prefServerPrefix",
				"https://www.server.example/app/");
		long deviceId = preferences.getLong("prefDeviceId", 0);
        // The request carries the stored device id (0 if absent) and the channel's logo file name
        // as query parameters.
        String params = prefix + "l.php?" + "id=" + deviceId
                + "&l=" + channel.logoFile;
        try {
            URL url = new URL(params);
            InputStream input = new BufferedInputStream(url.openStream());
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            while (-1 != (count = input.read(data)))
                output.write(data, 0, count);
            output.close();
            input.close();
            data = output.toByteArray();
            // Responses under 100 bytes are taken as a server message and used as the error text;
            // from 100 to 999 bytes they are rejected; only responses of 1000 bytes or more are
            // written to disk.
            if (data.length < 100) {
                exception = output.toString();
            } else if (data.length >= 1000) {
                String dname = application.getFilesDir()
						.getAbsolutePath()+ File.separator +
							"images" + File.separator + "logos";
                File dir = new File(dname);
                if (!dir.exists() && !dir.mkdirs()) {
                    dir = null;
                }
                if (dir != null) {
                    File logoTarget = new File(dir, channel.logoFile);
                    // The logo file name comes from channel data, so the target is only written
                    // when its canonical path stays under the logos directory.
                    if (!isInsideDir(dir, logoTarget)) {
                        exception = "Error: Invalid Logo!";
                    } else {
                        FileOutputStream fileOutputStream = new
                        	FileOutputStream(logoTarget);
                        fileOutputStream.write(data);
                        fileOutputStream.close();
                    }
                }
            } else {
                exception = "Error: Invalid Logo!";
            }
            
            // The channel row is updated after every response that did not throw, including
            // rejected ones.
            TVStreamsApplication.instance.getDatabase()
					.updateChannel(channel);
        } catch (Exception e) {
        	e.printStackTrace();
            exception = "Error: Download logo failed!";
        }
        
        return (exception == null) ?
        		AppUtils.loadLogoDrawable(channel.logoFile): null;
    }

    /**
     * Appending the separator stops a sibling directory whose name merely begins with the same
     * prefix from matching.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onPreExecute() {
    	// Locks the same monitor as Channel's synchronized setters.
    	synchronized (channel) {
    		channel.logoLoading = true;
		}
    	if(listener != null)
    		listener.onStart();
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
    	synchronized (channel) {
    		channel.logoLoading = false;
		}
    	if(listener != null) {
    		if(exception != null)
    			listener.onError(exception);
    		else {
    			// The channel's logo fields are only set here when a listener is attached.
    			channel.setLogoLoaded((drawable != null));
    			channel.setLogo(drawable);
    			listener.onLogoLoaded(drawable);
    		}
    		listener.onFinished();
    	}
    }

    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	synchronized (channel) {
    		channel.logoLoading = false;
		}
    	// A cancelled task reports onFinished only, with neither onError nor onLogoLoaded.
    	if(listener != null)
    		listener.onFinished();
    }
}
