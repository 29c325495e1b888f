/*
 * Decides at startup which ad formats and ad networks the app uses, from stored preferences, and
 * starts only the ad SDKs that an enabled placement or a recent attempt calls for. init builds the
 * single shared instance. Its constructor turns the pro flag, the reward expiry and the
 * per-network switches into final flags, checks each network against the order
 * AdUtils.getNetworkOrder returns, starts the matching SDKs and toggles the AppBrain manifest
 * components. The init methods guard against double starts with boolean fields, so callers may
 * call them repeatedly. Static helpers map SDK error codes to shared categories, size banners from
 * free screen space and compute retry backoff.
 */
package app.ui;

import static com.sellalix.tvstreams.AppUtils.prefsFor;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.appbrain.AppBrainInitProvider;
import com.appbrain.AppBrainJobService;
import com.appbrain.AppBrainService;

import app.ads.ReferrerReceiver;
import app.ads.SetDisabledTask;
import app.ads.SetEnabledTask;
import app.cache.MainThread;
import com.applovin.sdk.AppLovinSdk;
import com.sellalix.tvstreams.TVStreamsApplication;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class AdManager {

    /**
     * Set only by init; getInstance throws until then.
     */
    public static volatile AdManager instance;

    /**
     * Bound to the main looper, so work posted here runs on the UI thread whatever thread posts
     * it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @NonNull
    public final Application application;
    @NonNull
    public final SparseArray<WeakReference<InterstitialAd>> interstitialAds;
    /**
     * Both preference files come from the application object; prefsFor chooses which of them
     * answers each key.
     */
    @NonNull
    public final SharedPreferences appPreferences;
    @NonNull
    public final SharedPreferences tempPreferences;

    /**
     * Set only inside the MobileAds completion callback, so it turns true some time after
     * initAdmob returns.
     */
    public boolean admobInitialized;
    /**
     * Blocks a second AppLovin start while one is in progress.
     */
    public boolean appLovinInitializing;
    public boolean appLovinInitialized;
    /**
     * Cleared by the Audience Network init listener, which lets initFacebook try again after a
     * finished attempt.
     */
    public boolean facebookInitializing;
    public long lastShownTime;
    public long lastLoadTime;
    /**
     * Set by initPresage and cleared when setComponentsEnabled(false) runs, so the next
     * initPresage enables the components again.
     */
    public boolean presageRunning;
    public boolean oguryStarted;

    /**
     * Cached state of the AppBrain components; setComponentsEnabled compares against it to skip
     * PackageManager writes that would change nothing.
     */
    public boolean componentsEnabled;

    /**
     * These flags are computed once in the constructor, so preference changes take effect only
     * when a new instance is built.
     */
    public final boolean appbrainInterstitialEnabled;
    public final boolean appbrainBannerEnabled;
    public final boolean appbrainMenuEnabled;
    public final boolean rewardsEnabled;
    public final boolean bannerEnabled;
    public final boolean interstitialEnabled;

    /**
     * Each per-network flag can be true only when its format flag (bannerEnabled or
     * interstitialEnabled) is true.
     */
    public final boolean admobBannerEnabled;
    public final boolean admobInterstitialEnabled;

    public final boolean facebookBannerEnabled;
    public final boolean appLovinBannerEnabled;
    public final boolean facebookInterstitialEnabled;
    public final boolean appLovinInterstitialEnabled;
    public final boolean oguryInterstitialEnabled;

    /**
     * Only the first call builds the instance; later calls, even with another Application, change
     * nothing.
     */
    public static void init(@NonNull Application application) {

        if (instance == null) {
            instance = new AdManager(application);
        }
    }

    public static AdManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("This singleton (1) must be initialised before anything else ");
        }
        return instance;
    }

    /**
     * TVStreamsApplication.instance must already be set, because its preference files are read
     * here first.
     */
    public AdManager(@NonNull Application application) {

        this.application = application;

        interstitialAds = new SparseArray<>();

        appPreferences = TVStreamsApplication.instance.appPrefs;
        tempPreferences = TVStreamsApplication.instance.tempPrefs;
        // Read only for the consent decision below, with tempPreferences as the alternative
        // source.
        SharedPreferences userPreferences = TVStreamsApplication.instance.userPrefs;

        // check whether the AppBrain components are enabled; a missing class does not count as disabled
        boolean enabled = true;
        // The checks run in sequence, and each later one runs only while the earlier ones reported
        // enabled, so the first disabled component decides the result.
        try {
            enabled = AdUtils.isComponentEnabled(application, ReferrerReceiver.class.getName());
        } catch (NoClassDefFoundError e) {
            Log.e("b0", e.toString());
        }
        if (enabled) {
            try {
                enabled = AdUtils.isComponentEnabled(application, AppBrainService.class.getName());
            } catch (NoClassDefFoundError e) {
                Log.e("b0", e.toString());
            }
        }
        // The job service is checked only on API 21 and above, the level where JobService exists.
        if (enabled && Build.VERSION.SDK_INT >= 21) {
            try {
                enabled = AdUtils.isComponentEnabled(application, AppBrainJobService.class.getName());
            } catch (NoClassDefFoundError e) {
                Log.e("b0", e.toString());
            }
        }
        if (enabled) {
            try {
                enabled = AdUtils.isComponentEnabled(application, AppBrainInitProvider.class.getName());
            } catch (NoClassDefFoundError e) {
                Log.e("b0", e.toString());
            }
        }

        componentsEnabled = enabled;

        // The reward expiry is an absolute time in milliseconds; 0 means none was granted.
        long adRewardDisabled = appPreferences.getLong("prefAdRewardDisableAds", 0);
        long currentTime = System.currentTimeMillis();
        // Ads count as disabled only when the expiry lies in the future but within 100 days
        // (100*24*60*60 = 8,640,000 fits an int, and the 1000L makes the product the long
        // 8,640,000,000 ms); an expiry further out is ignored.
        boolean adDisabled = adRewardDisabled > currentTime && adRewardDisabled < currentTime + 100 * 24 * 60 * 60 * 1000L;


        // A pro version turns off every ad flag below, whatever their own preferences say.
        boolean versionPro = prefsFor("prefVersionPro", appPreferences, tempPreferences).getBoolean("prefVersionPro", false);

        // Unlike the banner and interstitial flags, rewards do not depend on an active reward
        // period.
        rewardsEnabled = !versionPro && prefsFor("prefRewardsEnabled", appPreferences, tempPreferences).getBoolean("prefRewardsEnabled", false);
        bannerEnabled = !adDisabled && !versionPro && prefsFor("prefBannerEnabled", appPreferences, tempPreferences).getBoolean("prefBannerEnabled", true);
        interstitialEnabled = !adDisabled && !versionPro && prefsFor("prefInterstitialMainEnabled", appPreferences, tempPreferences).getBoolean("prefInterstitialMainEnabled", true);
        // The AppBrain menu ignores the reward period and is turned off only by pro or its own
        // switch.
        appbrainMenuEnabled = !versionPro && !prefsFor("prefAppbrainMenuDisabled", appPreferences, tempPreferences).getBoolean("prefAppbrainMenuDisabled", false);

        if (bannerEnabled) {
            admobBannerEnabled = !prefsFor("prefAdmobDisabled", appPreferences, tempPreferences).getBoolean("prefAdmobDisabled", false);
            appbrainBannerEnabled = !prefsFor("prefAppbrainDisabled", appPreferences, tempPreferences).getBoolean("prefAppbrainDisabled", false);
            facebookBannerEnabled = !prefsFor("prefFacebookAudienceDisabled", appPreferences, tempPreferences).getBoolean("prefFacebookAudienceDisabled", false);
            appLovinBannerEnabled = !prefsFor("prefAppLovinBannerDisabled", appPreferences, tempPreferences).getBoolean("prefAppLovinBannerDisabled", false);
        } else {
            admobBannerEnabled = appbrainBannerEnabled = facebookBannerEnabled = appLovinBannerEnabled = false;
        }

        if (interstitialEnabled) {
            appbrainInterstitialEnabled = !prefsFor("prefAppbrainInterstitialDisabled", appPreferences, tempPreferences).getBoolean("prefAppbrainInterstitialDisabled", false);
            facebookInterstitialEnabled = !prefsFor("prefFacebookInterstitialDisabled", appPreferences, tempPreferences).getBoolean("prefFacebookInterstitialDisabled", false);
            admobInterstitialEnabled = !prefsFor("prefAdmobInterstitialDisabled", appPreferences, tempPreferences).getBoolean("prefAdmobInterstitialDisabled", false);
            appLovinInterstitialEnabled = !prefsFor("prefAppLovinInterstitialDisabled", appPreferences, tempPreferences).getBoolean("prefAppLovinInterstitialDisabled", false);
            oguryInterstitialEnabled = !prefsFor("prefOguryInterstitialDisabled", appPreferences, tempPreferences).getBoolean("prefOguryInterstitialDisabled", false);
        } else {
            admobInterstitialEnabled = appbrainInterstitialEnabled = facebookInterstitialEnabled = appLovinInterstitialEnabled = oguryInterstitialEnabled = false;
        }


        // When no format is wanted, the AppBrain components are disabled and no SDK starts; the
        // start time below is still recorded.
        if (!interstitialEnabled && !bannerEnabled && !appbrainMenuEnabled) {
            setComponentsEnabled(false);
        } else {

            // network 1 = AdMob; type 6 = banner, type 2 = main interstitial
            if ((bannerEnabled && admobBannerEnabled && AdUtils.containsInt(1, AdUtils.getNetworkOrderFor(application, 6)))
                    ||
                    (interstitialEnabled && admobInterstitialEnabled && AdUtils.containsInt(1, AdUtils.getNetworkOrderFor(application, 2)))) {
                // Only the banner order (6) and the main interstitial order (2) are checked here;
                // the other interstitial placements do not trigger AdMob.
                initAdmob();
            }

            // Read before the end of the constructor overwrites it, so it holds the start time of
            // the previous launch.
            long lastAppStart = appPreferences.getLong("prefLastAppStart", 0);

            application.getApplicationContext();
            // Stored consent is applied at once; otherwise consent is set to false only when the
            // user is in or possibly in the EEA and has a stored answer, which tells a declined
            // answer apart from no answer at all.
            if (prefsFor("prefAdsConsentAdmob", userPreferences, tempPreferences).getBoolean("prefAdsConsentAdmob", false)) {
                AdPrivacy.setConsent(application.getApplicationContext(), true);
            } else {
                boolean consentFlag;
                try {
                    consentFlag = ConsentInformation.getInstance(application.getApplicationContext()).isRequestLocationInEeaOrUnknown();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed location lookup counts as outside the EEA, so no consent call is
                    // made.
                    consentFlag = false;
                }
                if (consentFlag && userPreferences.contains("prefAdsConsentAdmob")) {
                    AdPrivacy.setConsent(application.getApplicationContext(), false);
                }
            }

            // Time of the last recorded AppBrain attempt, or 0 when there has been none.
            long attemptAppbrain = appPreferences.getLong("prefAppbrainAttempt_All", 0);

            // network 4 = AppBrain; also retry if attempted within two days or after the last app start
            boolean needsAppbrain =
                    appbrainBannerEnabled && AdUtils.containsInt(4, AdUtils.getNetworkOrderFor(application, 6))
                            ||
                            appbrainInterstitialEnabled && AdUtils.containsInt(4, AdUtils.getNetworkOrderFor(application, 2))
                            ||
                            appbrainMenuEnabled
                            ||
                            System.currentTimeMillis() - attemptAppbrain < 2 * 24 * 60 * 60 * 1000L
                            ||
                            lastAppStart < attemptAppbrain;
            // The two-day window is 2*24*60*60*1000L = 172,800,000 ms, and lastAppStart < attempt
            // holds when the attempt was recorded after the previous launch began; either keeps
            // AppBrain running for a while after its placements are switched off.
            boolean attempt = needsAppbrain;

            if (attempt) {
                // initPresage enables the AppBrain components before starting; when AppBrain is
                // not needed, they are disabled instead.
                initPresage(application.getApplicationContext());
            } else {
                setComponentsEnabled(false);
            }


            // Follows the same rules as AppBrain: needed by a placement order, tried within two
            // days, or tried since the previous launch.
            long attemptApplovin = appPreferences.getLong("prefAppLovinAttempt_All", 0);

            // network 13 = AppLovin
            boolean needsApplovin =
                    appLovinInterstitialEnabled && AdUtils.containsInt(13, AdUtils.getNetworkOrderFor(application, 2))
                            ||
                            appLovinBannerEnabled && AdUtils.containsInt(13, AdUtils.getNetworkOrderFor(application, 6))
                            ||
                            System.currentTimeMillis() - attemptApplovin < 2 * 24 * 60 * 60 * 1000L
                            ||
                            lastAppStart < attemptApplovin;
            attempt = needsApplovin;

            if (attempt) {
                initAppLovin(application.getApplicationContext());
            }

            long attemptFacebook = appPreferences.getLong("prefFANAttempt_All", 0);

            // Facebook is started whenever either of its format flags is on, without checking
            // whether it appears in any network order.
            attempt = (facebookInterstitialEnabled || facebookBannerEnabled
                    ||
                    System.currentTimeMillis() - attemptFacebook < 2 * 24 * 60 * 60 * 1000L
                    ||
                    lastAppStart < attemptFacebook);


            if (attempt) {
                initFacebook();
            }
        }

        // Written last so the next launch can compare attempt times against this launch's start.
        appPreferences.edit().putLong("prefLastAppStart", System.currentTimeMillis()).apply();
    }

    /**
     * Turns off four receivers by class name; a class that cannot be loaded is logged and skipped
     * by setComponentStateByName, so this works without that library.
     */
    public static void disablePresageReceivers(@NonNull Context context) {
        AdUtils.setComponentStateByName(context, "io.presage.core.receiver.BootCompletedReceiver", PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        AdUtils.setComponentStateByName(context, "io.presage.core.receiver.TimeSetReceiver", PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        AdUtils.setComponentStateByName(context, "io.presage.core.receiver.CarrierConfigChangedReceiver", PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        AdUtils.setComponentStateByName(context, "io.presage.core.receiver.NextAlarmClockChangedReceiver", PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /**
     * Maps Audience Network error codes to the shared categories 0 to 3 that the other mappers
     * also return; for example 1001 gives 3, 7001 gives 1, and any unlisted code gives 0.
     */
    public static int getFacebookErrorType(@NonNull AdError error) {
        switch (error.getErrorCode()) {
            case -1:
                return 0;
            case 1203:
                return 3;
            case 2006:
            case 2100:
            case 3001:
                return 0;
            case 7001:
                return 1;
            case 1000:
                return 2;
            case 1001:
            case 1002:
                return 3;
            case 2000:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Same categories for numeric SDK codes; -600 is the only code that yields -1, and any
     * unlisted code gives 0.
     */
    public static int getErrorTypeForCode(int code) {
        switch (code) {
            case -8:
            case -7:
                return 1;
            case -6:
                return 0;
            case -1009:
            case -1001:
            case -500:
                return 2;
            case -900:
                return 1;
            case -600:
                return -1;
            case -300:
            case -22:
            case 204:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Same categories for status values; status 0 gives 2, and any unlisted status gives 0.
     */
    public static int getErrorTypeForStatus(int status) {
        switch (status) {
            case 0:
                return 2;
            case 2004:
            case 2006:
            case 2009:
            case 2000:
            case 2002:
                return 1;
            case 2008:
            case 2001:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Types 1 to 5 are the interstitial placements that getNetworkOrder also uses and share one
     * pair of ids; alternate picks the first id. Unknown types return null, so callers must check.
     */
    public static String getAdUnitId(int type, boolean alternate) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return alternate ? "INTERSTITIAL_AD_UNIT_ID_1" : "INTERSTITIAL_AD_UNIT_ID_2";
            case 6:
                return "BANNER_AD_UNIT_ID";
            default:
                return null;
        }
    }

    /**
     * A 90 dp banner needs at least 728 by 450 dp of window space; every other case, including the
     * second check, yields 50 dp.
     */
    @NonNull
    public static AdBannerSize getBannerSize(@NonNull Activity activity) {
        if (AdUtils.fitsScreen(activity, 728, 450)) {
            return new AdBannerSize(90);
        } else if (AdUtils.fitsScreen(activity, 320, -1)) {
            return new AdBannerSize(50);
        }
        return new AdBannerSize(50);
    }

    /**
     * A 90 dp Facebook banner needs 450 by 450 dp; otherwise the 50 dp size is returned.
     */
    @NonNull
    public static AdSize getFacebookBannerSize(@NonNull Activity activity) {
        if (AdUtils.fitsScreen(activity, 450, 450)) {
            return AdSize.BANNER_HEIGHT_90;
        }
        AdUtils.fitsScreen(activity, 321, -1);
        return AdSize.BANNER_HEIGHT_50;
    }

    // true if the network at index does not already appear earlier in the array
    public static boolean isFirstOccurrence(int index, @NonNull int[] networks) {
        if (networks.length > index && index >= 0) {
            int network = networks[index];
            for (int i = 0; i < networks.length && (networks[i] != network || i == index); i++) {
                if (i == index) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Joins the publisher prefix and the unit name with a slash.
     */
    public static String getAdmobAdUnitId(String adUnit) {
        return String.format("%s/%s", "ca-app-pub-0000000000000000", adUnit);
    }

    /**
     * Matches the host as a substring of any line, comments included; only the line is
     * lower-cased, so the host must be passed in lower case. A read error returns false.
     */
    public static boolean isHostBlocked(String host) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.toLowerCase(Locale.getDefault()).contains(host)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // the allowed interval grows with the number of attempts
    public static boolean isInBackoff(long lastAttemptTime, int attempts, boolean shortDelay) {
        // No recorded attempt means no backoff.
        if (lastAttemptTime != 0 && attempts != 0) {
            long elapsed = System.currentTimeMillis() - lastAttemptTime;
            // An elapsed time of zero or less, as after a clock change backwards, never counts as
            // backoff.
            if (elapsed > 0 && (shortDelay && elapsed < 10000L || !shortDelay && elapsed < 15000L
                    || attempts > 3 && (elapsed < 900000L || attempts > 5 && (elapsed < 3600000L
                    || attempts > 10 && (elapsed < 86400000L || attempts > 20 && (elapsed < 259200000L
                    || !shortDelay && attempts > 30 && elapsed < 864000000L)))))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the interstitial of a placement so that it can be released later; null forgets it.
     */
    public void setInterstitial(int placement, InterstitialAd ad) {
        if (ad == null) {
            interstitialAds.remove(placement);
        } else {
            interstitialAds.put(placement, new WeakReference<>(ad));
        }
    }

    /**
     * Uses the system display density rather than an activity's, rounded to nearest; 300 px at
     * density 2.0 gives 150.
     */
    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Unlike the constructor's check, this one first requires rewards to be enabled and reads the
     * clock on each call.
     */
    public boolean isAdsDisabledByReward() {
        if (!rewardsEnabled) {
            return false;
        }
        long adRewardDisabled = appPreferences.getLong("prefAdRewardDisableAds", 0);
        // Expiries more than 100 days ahead are ignored, matching the constructor's rule.
        if (adRewardDisabled > System.currentTimeMillis() + 100 * 24 * 60 * 60 * 1000L) {
            return false;
        }
        return adRewardDisabled > System.currentTimeMillis();
    }

    /**
     * Because bannerEnabled was fixed at startup, a reward granted mid-session hides banners here,
     * but one that expires mid-session cannot turn them back on until the next launch.
     */
    public boolean shouldShowBanner() {
        return bannerEnabled && !isAdsDisabledByReward();
    }

    public boolean initAdmob() {

        // Returns the flag as it stands when initialize returns; since only the completion
        // callback sets it, false does not mean failure, and a repeat call before completion
        // starts initialization again.
        if (admobInitialized) {
            return true;
        } else {
            try {
                String.format("%s~%s", "ca-app-pub-0000000000000000", "0000000000");
                MobileAds.initialize(application, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(
                            @NonNull InitializationStatus initializationStatus) {
                        admobInitialized = true;
                    }
                });
            } catch (Exception e) {
                // An exception from initialize leaves the flag false, so the next call tries
                // again.
                e.printStackTrace();
                admobInitialized = false;
            }
            return admobInitialized;
        }
    }

    /**
     * Enables the AppBrain components, then posts SetEnabledTask to the main thread when given an
     * Application and SetDisabledTask otherwise. presageRunning stops repeats until
     * setComponentsEnabled(false) clears it.
     */
    public boolean initPresage(@NonNull Context context) {

        if (presageRunning) {
            return true;
        } else {
            try {
                setComponentsEnabled(true);
                if (context instanceof Application) {
                    MainThread.runOnMain(new SetEnabledTask(context));
                } else {
                    MainThread.runOnMain(new SetDisabledTask(context));
                }
                presageRunning = true;

                // Runs only after presageRunning is set; an exception here still resets the flag
                // to false.
                ConsentSetup.registerTestDevices();

            } catch (Exception e) {
                e.printStackTrace();
                presageRunning = false;
            }
            return presageRunning;
        }
    }

    /**
     * Returns true only once appLovinInitialized is set; while a start is in progress it returns
     * false without starting another. The callback receives this manager so it can reach these
     * flags.
     */
    public boolean initAppLovin(@NonNull Context context) {
        if (appLovinInitialized) {
            return true;
        } else {
            if (appLovinInitializing) {
                return false;
            } else {
                appLovinInitializing = true;
                List<String> testDevices = Arrays.asList(
                        "00000000-0000-0000-0000-000000000000"
                );
                // The test devices and the mediation provider are set before initializeSdk so that
                // the start uses them.
                AppLovinSdk.getInstance(context).getSettings().setTestDeviceAdvertisingIds(testDevices);
                AppLovinSdk.getInstance(context).setMediationProvider("max");
                // Initialize the SDK
                AppLovinSdk.initializeSdk(context, new AppLovinInitListener(this));
                return appLovinInitialized;
            }
        }
    }

    public boolean initFacebook() {
        // Asks the SDK itself rather than a local flag, so an initialization started elsewhere is
        // also seen.
        if (com.facebook.ads.AudienceNetworkAds.isInitialized(application)) {
            facebookInitializing = false;
            return true;
        } else {
            if (facebookInitializing) {
                return false;
            } else {
                facebookInitializing = true;
                // Data processing options must be set before initialize to apply to this start.
                com.facebook.ads.AdSettings.setDataProcessingOptions(new String[]{});

                // The listener clears the in-progress flag whatever the result, so a failed start
                // can be retried on a later call.
                AudienceNetworkAds.buildInitSettings(application)
                        .withInitListener(result -> facebookInitializing = false)
                        .initialize();
                return com.facebook.ads.AudienceNetworkAds.isInitialized(application);
            }
        }
    }

    /**
     * Needs an Activity and is not called by the constructor; oguryStarted makes later calls
     * return at once.
     */
    public void initOgury(@NonNull Activity context) {
        if (oguryStarted) {
            return;
        } else {
            OguryConfiguration oguryConfiguration = new OguryConfiguration.Builder(context, "OGY-XXXXXXXXXXXX")
                    .build();
            Ogury.start(oguryConfiguration);
            oguryStarted = true;
        }
    }

    /**
     * Does nothing when the state already matches. Each component is toggled separately, so a
     * missing class logs an error and the rest still change.
     */
    public void setComponentsEnabled(boolean enabled) {
        if (componentsEnabled == enabled) {
            return;
        }
        componentsEnabled = enabled;
        if (!enabled) {
            presageRunning = false;
        }
        try {
            AdUtils.setComponentEnabled(application, ReferrerReceiver.class, enabled);
        } catch (NoClassDefFoundError e) {
            Log.e("b0", e.toString());
        }
        try {
            AdUtils.setComponentEnabled(application, AppBrainService.class, enabled);
        } catch (NoClassDefFoundError e) {
            Log.e("b0", e.toString());
        }
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                AdUtils.setComponentEnabled(application, AppBrainJobService.class, enabled);
            } catch (NoClassDefFoundError e) {
                Log.e("b0", e.toString());
            }
        }
        try {
            AdUtils.setComponentEnabled(application, AppBrainInitProvider.class, enabled);
        } catch (NoClassDefFoundError e) {
            Log.e("b0", e.toString());
        }
    }

    /**
     * Static helpers for network order preferences, PackageManager component state and dp/pixel
     * conversions.
     */
    public static final class AdUtils {

        public static int[] getNetworkOrderFor(@NonNull Application context, int type) {
            return getNetworkOrder(context, type);
        }

        /**
         * Returns one network id per configured entry for a placement type (1 splash, 2 main, 3
         * close, 4 timer, 5 backup, 6 banner) and never returns null.
         */
        public static int[] getNetworkOrder(@NonNull Context context, int type) {

            // get preferences
            SharedPreferences appPreferences = TVStreamsApplication.instance.appPrefs;
            SharedPreferences tempPreferences = TVStreamsApplication.instance.tempPrefs;
            Set<String> networkOrderStrings = null;

            switch (type) {
                case 1:
                    networkOrderStrings = prefsFor("prefAdInterstitialNetworksSplash", appPreferences, tempPreferences).getStringSet("prefAdInterstitialNetworksSplash", null);
                    break;
                case 2:
                    networkOrderStrings = prefsFor("prefAdInterstitialNetworksMain", appPreferences, tempPreferences).getStringSet("prefAdInterstitialNetworksMain", null);
                    break;
                case 3:
                    networkOrderStrings = prefsFor("prefAdInterstitialNetworksClose", appPreferences, tempPreferences).getStringSet("prefAdInterstitialNetworksClose", null);
                    break;
                case 4:
                    networkOrderStrings = prefsFor("prefAdInterstitialNetworksTimer", appPreferences, tempPreferences).getStringSet("prefAdInterstitialNetworksTimer", null);
                    break;
                case 5:
                    networkOrderStrings = prefsFor("prefAdInterstitialNetworksBackup", appPreferences, tempPreferences).getStringSet("prefAdInterstitialNetworksBackup", null);
                    break;
                case 6:
                    networkOrderStrings = prefsFor("prefAdBannerNetworks", appPreferences, tempPreferences).getStringSet("prefAdBannerNetworks", null);
                    break;
            }

            int[] networkOrder = null;

            // An empty set is treated like a missing one and leads to the fallback arrays.
            if (networkOrderStrings != null && networkOrderStrings.size() > 0) {
                networkOrder = new int[networkOrderStrings.size()];
                int i = 0;
                // Positions follow the set's iteration order; for example {"1","abc","-2"} gives a
                // length-3 array holding 1 and two zeros.
                for (String orderString : networkOrderStrings) {
                    // Zero marks a slot with no usable network, covering entries that fail to
                    // parse or are not positive.
                    networkOrder[i] = 0;
                    try {
                        int item = Integer.parseInt(orderString);
                        if (item > 0) {
                            networkOrder[i] = item;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i++;
                }
            }

            // Types 1, 5 and unknown types share the same defaults as type 2; type 4 yields a
            // single entry.
            if (networkOrder == null) {
                TVStreamsApplication instance = TVStreamsApplication.instance;
                SharedPreferences appPreferences2 = instance.appPrefs;
                SharedPreferences tempPreferences2 = instance.tempPrefs;

                // no network order set, fall back to the single network preferences
                if (type == 2) {
                    networkOrder = new int[]{
                            prefsFor("prefInterstitial1", appPreferences2, tempPreferences2).getInt("prefInterstitial1", 1),
                            prefsFor("prefInterstitial2", appPreferences2, tempPreferences2).getInt("prefInterstitial2", 0),
                            prefsFor("prefInterstitial3", appPreferences2, tempPreferences2).getInt("prefInterstitial3", 0),
                            prefsFor("prefInterstitial4", appPreferences2, tempPreferences2).getInt("prefInterstitial4", 13),
                            prefsFor("prefInterstitial5", appPreferences2, tempPreferences2).getInt("prefInterstitial5", 12),
                            prefsFor("prefInterstitial6", appPreferences2, tempPreferences2).getInt("prefInterstitial6", 0),
                            prefsFor("prefInterstitial7", appPreferences2, tempPreferences2).getInt("prefInterstitial7", 0),
                            prefsFor("prefInterstitial8", appPreferences2, tempPreferences2).getInt("prefInterstitial8", 4)
                    };
                } else if (type == 3) {
                    networkOrder = new int[]{
                            prefsFor("prefInterstitial1", appPreferences2, tempPreferences2).getInt("prefInterstitial1", 0),
                            prefsFor("prefInterstitial2", appPreferences2, tempPreferences2).getInt("prefInterstitial2", 12),
                            prefsFor("prefInterstitial3", appPreferences2, tempPreferences2).getInt("prefInterstitial3", 0),
                            prefsFor("prefInterstitial4", appPreferences2, tempPreferences2).getInt("prefInterstitial4", 13),
                            prefsFor("prefInterstitial5", appPreferences2, tempPreferences2).getInt("prefInterstitial5", 0),
                            prefsFor("prefInterstitial6", appPreferences2, tempPreferences2).getInt("prefInterstitial6", 0),
                            prefsFor("prefInterstitial7", appPreferences2, tempPreferences2).getInt("prefInterstitial7", 0),
                            prefsFor("prefInterstitial8", appPreferences2, tempPreferences2).getInt("prefInterstitial8", 4)
                    };
                } else if (type == 4) {
                    networkOrder = new int[]{
                            prefsFor("prefInterstitial10", appPreferences2, tempPreferences2).getInt("prefInterstitial10", 0)
                    };
                } else if (type == 6) {
                    networkOrder = new int[]{
                            prefsFor("prefBanner1", appPreferences2, tempPreferences2).getInt("prefBanner1", 1),
                            prefsFor("prefBanner2", appPreferences2, tempPreferences2).getInt("prefBanner2", 0),
                            prefsFor("prefBanner3", appPreferences2, tempPreferences2).getInt("prefBanner3", 0),
                            prefsFor("prefBanner4", appPreferences2, tempPreferences2).getInt("prefBanner4", 13),
                            prefsFor("prefBanner5", appPreferences2, tempPreferences2).getInt("prefBanner5", 12),
                            prefsFor("prefBanner6", appPreferences2, tempPreferences2).getInt("prefBanner6", 0),
                            prefsFor("prefBanner7", appPreferences2, tempPreferences2).getInt("prefBanner7", 0),
                            prefsFor("prefBanner8", appPreferences2, tempPreferences2).getInt("prefBanner8", 4)
                    };
                } else {
                    networkOrder = new int[]{
                            prefsFor("prefInterstitial1", appPreferences2, tempPreferences2).getInt("prefInterstitial1", 1),
                            prefsFor("prefInterstitial2", appPreferences2, tempPreferences2).getInt("prefInterstitial2", 0),
                            prefsFor("prefInterstitial3", appPreferences2, tempPreferences2).getInt("prefInterstitial3", 0),
                            prefsFor("prefInterstitial4", appPreferences2, tempPreferences2).getInt("prefInterstitial4", 13),
                            prefsFor("prefInterstitial5", appPreferences2, tempPreferences2).getInt("prefInterstitial5", 12),
                            prefsFor("prefInterstitial6", appPreferences2, tempPreferences2).getInt("prefInterstitial6", 0),
                            prefsFor("prefInterstitial7", appPreferences2, tempPreferences2).getInt("prefInterstitial7", 0),
                            prefsFor("prefInterstitial8", appPreferences2, tempPreferences2).getInt("prefInterstitial8", 4)
                    };
                }
            }

            return networkOrder;
        }

        /**
         * Enabling writes the DEFAULT state, which restores the manifest's declared state rather
         * than forcing the component on.
         */
        public static void setComponentEnabled(
                @NonNull final Application context,
                @NonNull final Class cls,
                boolean enabled) {
            setComponentState(context, cls, enabled ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT :
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        }

        /**
         * Returns false only when the package manager or package name is missing or the state is
         * DISABLED or DISABLED_USER; DEFAULT and every other state count as enabled.
         */
        public static boolean isComponentEnabled(@NonNull Context context, @NonNull String name) {
            int enabledSetting;

            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return false;
            }

            String packageString = context.getPackageName();
            if (packageString == null) {
                return false;
            }

            enabledSetting = packageManager.getComponentEnabledSetting(new ComponentName(packageString, name));

            return enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        }

        public static void setComponentState(
                @NonNull Context context,
                @NonNull Class className,
                int componentEnabledSetting) {

            // DONT_KILL_APP keeps the app process running when the component state changes.
            int flags = PackageManager.DONT_KILL_APP;

            ComponentName componentName = new ComponentName(context, className);
            PackageManager packageManager = context.getPackageManager();

            try {
                // The current state is read first so that an unchanged state causes no write.
                if (packageManager.getComponentEnabledSetting(componentName)
                        != componentEnabledSetting) {

                    packageManager.setComponentEnabledSetting(componentName,
                            componentEnabledSetting, flags);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        public static void setComponentStateByName(@NonNull Context context, @NonNull String classNameString, int componentEnabledSetting) {
            try {
                // Loading the class by name lets callers name components from libraries that may
                // be absent; a missing class is logged and skipped.
                setComponentState(context, Class.forName(classNameString), componentEnabledSetting);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        public static int dpToPx(int dp) {
            // Zero and negative values pass through unchanged, so a -1 "skip" value stays
            // negative.
            if (dp <= 0) {
                return dp;
            }
            float density = Resources.getSystem().getDisplayMetrics().density;
            // For example, 50 dp at density 2.75 is 137.5, which rounds to 138 px.
            return Math.round(dp * density);
        }

        // width and height in dp; a negative value skips that dimension
        public static boolean fitsScreen(@NonNull Activity activity, int width, int height) {

            // The screen size in pixels is reduced by the decor view padding on each axis before
            // comparing.
            final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

            // At density 2.625, 728 dp needs 1911 px, so a 1080 px wide screen fails this test.
            boolean fits1 = (width < 0
                    || metrics.widthPixels - activity.getWindow().getDecorView().getPaddingLeft()
                    - activity.getWindow().getDecorView().getPaddingRight()
                    >= dpToPx(width));

            boolean fits2 =
                    (height < 0
                            || metrics.heightPixels - activity.getWindow().getDecorView().getPaddingTop()
                            - activity.getWindow().getDecorView().getPaddingBottom()
                            >= dpToPx(height));

            // Both dimensions must fit; a negative width or height counts as fitting.
            return fits1 && fits2;
        }

        /**
         * A linear scan; an empty array returns false.
         */
        public static boolean containsInt(int value, @NonNull int[] intArray) {
            for (int item : intArray) {
                if (item == value) {
                    return true;
                }
            }

            return false;
        }

    }

}
