/*
 * Routes analytics events to Firebase through a single shared instance. createInstance creates the
 * instance once, initAnalytics attaches a FirebaseAnalytics object to it, and the static methods
 * log events through that object. Each static logging method returns quietly while the instance or
 * its analytics object is null, so events logged before both setup calls are dropped. Only
 * getInstance throws in that state. The logging methods synchronize on the class, and exceptions
 * from logEvent are printed rather than rethrown.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sellalix.tvstreams.AppUtils;

public final class AnalyticsLogger
{
	/**
	 * Event name for reported exceptions, "AppException".
	 */
	private static final String CATEGORY_APP_EXCEPTION = "AppException";

	/**
	 * Label used in the item category of reported exceptions, "NonFatal".
	 */
	private static final String LABEL_NON_FATAL = "NonFatal";

	/**
	 * Event name for app errors, "AppError".
	 */
	public static final String CATEGORY_APP_ERROR = "AppError";

	/**
	 * Volatile so the null checks in the static methods see the instance that createInstance
	 * assigned.
	 */
	public volatile static AnalyticsLogger instance = null;
	public volatile FirebaseAnalytics analytics = null;

	/**
	 * The label is sent only when it is non-empty and the value only when it is non-null, so an
	 * event may carry just "action".
	 */
	public synchronized static void logEventInternal(String category, String action, String label, Long value)
	{
		if (instance == null)
			return;
		try
		{
			FirebaseAnalytics fa = instance.getAnalytics();
			if (fa != null)
			{
				Bundle params = new Bundle();
				params.putString("action", action);
				if (!TextUtils.isEmpty(label))
					params.putString("label", label);
				if (value != null)
					params.putLong("value", value);

				fa.logEvent(category, params);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public synchronized static void logException(Exception e)
	{
		if (instance == null)
			return;

		FirebaseAnalytics fa = instance.getAnalytics();
		if (fa == null)
			return;

		Bundle params = new Bundle();
		// The category always reads "Exception NonFatal"; the exception's toString text becomes
		// the item name.
		params.putString("item_category", "Exception " + LABEL_NON_FATAL);
		params.putString("item_name", e.toString());
		try
		{
			fa.logEvent(CATEGORY_APP_EXCEPTION, params);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Logs the event, then adds a second AppError event when the caller is not on the main thread.
	 * That second event's action is "NotUIThread_" plus the category, and its label is the
	 * original action. Because AppError returns early, the recursive call ends after one level.
	 */
	public static void logEventChecked(String category, String action, String label)
	{
		logEventInternal(category, action, label, null);
		// Example: logging category "Player" from a worker thread logs "Player", then logs
		// AppError with action "NotUIThread_Player".
		if (CATEGORY_APP_ERROR.equals(category))
			return;

		synchronized (AnalyticsLogger.class)
		{
			if (Looper.myLooper() != Looper.getMainLooper())
				logEventChecked(CATEGORY_APP_ERROR, "NotUIThread_".concat(category), action);
		}
	}

	/**
	 * Prints the first throwable's stack trace and reports the second one's under category and
	 * action.
	 */
	public static void logError(Throwable printed, Throwable reported, String category, String action)
	{
		printed.printStackTrace();
		// The full stack trace of the reported throwable becomes the event label.
		logEventChecked(category, action, AppUtils.getStackTraceString(reported));
	}

	public synchronized static void logScreenView(String screenName)
	{
		if (instance == null)
			return;

		FirebaseAnalytics fa = instance.getAnalytics();
		if (fa == null)
			return;
		try
		{
			Bundle params = new Bundle();
			params.putString("item_category", "screen");
			params.putString("item_name", screenName);

			fa.logEvent("view_item", params);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public synchronized static AnalyticsLogger getInstance()
	{
		if (instance == null)
			throw new RuntimeException("This singleton must be initialised before anything else");
		return instance;
	}

	public synchronized static void createInstance()
	{
		if (instance != null)
			return;

		instance = new AnalyticsLogger();
	}

	public final synchronized FirebaseAnalytics getAnalytics()
	{
		return analytics;
	}

	/**
	 * If FirebaseAnalytics.getInstance throws, analytics is set to null and logging stays
	 * disabled. A later call replaces the stored object either way.
	 */
	public final synchronized void initAnalytics(Context appContext)
	{
		FirebaseAnalytics fa = null;
		try
		{
			fa = FirebaseAnalytics.getInstance(appContext.getApplicationContext());
		}
		catch (Exception e)
		{
		}

		this.analytics = fa;
	}
}
