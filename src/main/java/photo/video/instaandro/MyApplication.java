/*
 * Holds state shared across the whole process: one OkHttp client, an interstitial ad with its
 * reload logic, and a rotating list of StoryAdInfo entries. onCreate stores the instance for
 * getInstance, creates two media folders under external storage, builds the client and starts the
 * first ad load, so the other members assume it has already run.
 */
package photo.video.instaandro;

import android.app.Application;
import android.os.Environment;

import com.bumptech.glide.request.target.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixtania.StoryAdInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
OkHttpClient httpClient;
	private static MyApplication instance;
	private InterstitialAd interstitialAd;
	private AdListener adCallback;
	public int sourceIndex;
	public ArrayList<StoryAdInfo> sources;

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized MyApplication getInstance() {
		synchronized (MyApplication.class) {
			return instance;
		}
	}

	public void loadInterstitialAd() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	private boolean adLoadFailed;

	/**
	 * The callback is kept only when the ad is actually shown, and the ad listener runs it once on
	 * close and then clears it. A false return tells the caller to continue at once.
	 */
	public boolean showInterstitial(AdListener callback) {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();

			adCallback = callback;
			return true;
		} else {
			adCallback = null;
			return false;
		}
	}

	/**
	 * Reloads only after a reported load failure, so an ad that is still loading is not requested
	 * twice.
	 */
	public void showInterstitialIfReady() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else if (interstitialAd != null && adLoadFailed) {
			loadInterstitialAd();
		}
	}

	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Cycles through sources by advancing the index and then wrapping it, e.g. with 3 entries 0→1,
	 * 1→2, 2→0. The list must be non-null and non-empty, and when it has several entries the first
	 * call returns entry 1.
	 */
	public StoryAdInfo nextSource() {
		sourceIndex += 1;
		if (sourceIndex >= sources.size() ) {
			sourceIndex = 0;
		}
		return sources.get(sourceIndex);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		sources = null;
		ViewTarget.setTagId(R.id.glide_request);
		File picturesFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
				"/Pictures/Smart InstaSave");
		if (!picturesFolder.exists()) {
			picturesFolder.mkdirs();
		}
		File videoFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
				"/Movies/Smart InstaSave");
		if (!videoFolder.exists()) {
			videoFolder.mkdirs();
		}

		// Uses 30-second connect and read timeouts and a 60-second write timeout.
		httpClient = new OkHttpClient.Builder()
				 .connectTimeout(30000, TimeUnit.MILLISECONDS)
                 .readTimeout(30000, TimeUnit.MILLISECONDS)
                 .writeTimeout(60000, TimeUnit.MILLISECONDS)
				 .retryOnConnectionFailure(true)
                 .build();
		httpClient.retryOnConnectionFailure();
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.adId));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				adLoadFailed = true;
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Each close starts loading the next ad before the stored callback runs.
				loadInterstitialAd();
				if (adCallback != null) {
					adCallback.onAdClosed();
					adCallback = null;
				}
			}

		});
		loadInterstitialAd();
	}
}
