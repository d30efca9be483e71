package xyz.draderex.multicounter;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.atomic.AtomicBoolean;

import app.color.DateValue;

/**
 * The application. Its static fields hold the settings that the screens read: the dark mode
 * (1 light, 2 dark), the long-tap mode (0 none, 1 continuously, 2 show input) and the counter size
 * (0..3).
 */
public class MyApp extends Application {
	/** How long one rewarded ad keeps the ads away. */
	public static final long AD_FREE_MILLIS = 24L * 60 * 60 * 1000;

	private static MyApp instance;

	public static int darkMode = 0;
	public static boolean soundEnabled = false;
	public static boolean vibrationEnabled = false;
	public static boolean keepScreenOn = false;
	public static int longTapMode = 0;
	public static int counterSize = 0;
	/** Set once the ads SDK has been initialised in this process. */
	public static final AtomicBoolean adsRequested = new AtomicBoolean(false);

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApp getInstance() {
		return instance;
	}

	public static Resources getAppResources() {
		return instance.getResources();
	}

	public static void log(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void logError(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	/** The end of the ad-free time: the stored reward time (AdsDate) plus AD_FREE_MILLIS. */
	public static DateValue getAdsDate() {
		long rewarded = PreferenceManager.getDefaultSharedPreferences(instance).getLong("AdsDate", 0);
		return new DateValue(rewarded + AD_FREE_MILLIS);
	}

	public static boolean isAdsDue() {
		return getAdsDate().millis <= new DateValue().millis;
	}

	/** getAndSet makes MobileAds initialize at most once per process. */
	public static void initAds() {
		if (!adsRequested.getAndSet(true))
			MobileAds.initialize(instance);
	}

	public static void showAdView(Activity activity) {
		AdView adView = activity.findViewById(R.id.adView);
		adView.setVisibility(View.VISIBLE);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
