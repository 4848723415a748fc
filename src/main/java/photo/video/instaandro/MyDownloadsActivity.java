/*
 * Shows saved pictures and videos in two swipeable tabs and shows occasional prompts when the user
 * returns. onCreate records the screen size in AppUtils, shows a usage hint on early launches and
 * builds the pager. onPause marks the activity as paused, and each later onResume either shows the
 * rate dialog once or counts the return, showing a banner from the application's rotating sources
 * on every third count. The static instance points at the live activity between onCreate and
 * onDestroy.
 */
package photo.video.instaandro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;

import com.adapter.TabPagerAdapter;
import com.dalnera.data.AppUtils;
import com.sliding.SlidingTabLayout;

public class MyDownloadsActivity extends AppCompatActivity {
	private boolean fromNotification;
	SharedPreferences prefs;
	boolean rateDialogShown;
	Toolbar toolbar;
	SlidingTabLayout tabLayout;
	int showCount;
	SharedPreferences.Editor prefsEditor;
	ViewPager viewPager;
	CharSequence[] titles = {"PICTURES", "VIDEOS"};
	TabPagerAdapter pagerAdapter;
	private boolean openVideos;
	public static MyDownloadsActivity instance;
	boolean paused;

	public void showAd() {
		MyApplication.getInstance().showInterstitialIfReady();
	}

	@Override
	public void onBackPressed() {
		// When opened from a notification, back starts InstasaveActivity in a fresh, cleared task
		// before this activity finishes.
		if (fromNotification) {
			Intent intent = new Intent(getApplicationContext(), InstasaveActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_downloads);
		fromNotification = getIntent().getBooleanExtra("isFromNotification", false);
		openVideos = getIntent().getBooleanExtra("isVideo", false);
		instance = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppUtils.screenWidth = dm.widthPixels;
		AppUtils.screenHeight = dm.heightPixels;
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		viewPager = (ViewPager) findViewById(R.id.pager);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored count is lowered by one on each creation, raised on each counted return, and
		// then saved. For example, a stored 5 becomes 4 here, 5 after one return, and 6 after
		// another, which shows a banner.
		showCount = prefs.getInt("showCount", 0);
		showCount -= 1;
		prefsEditor = prefs.edit();
		// The hint appears on the first two creations: the first sees isFirstTime1 default to true
		// and sets isFirstTime2, and the second sees isFirstTime2 and clears it. This check runs
		// first so that the first launch doesn't show the hint twice.
		if (prefs.getBoolean("isFirstTime2", false)) {
			Snackbar.make(viewPager, "click on saved items to view or long click to get more options", Snackbar.LENGTH_LONG)
					.show();
			prefsEditor.putBoolean("isFirstTime2", false);
			prefsEditor.commit();
		}
		if (prefs.getBoolean("isFirstTime1", true)) {
			Snackbar.make(viewPager, "click on saved items to view or long click to get more options", Snackbar.LENGTH_LONG)
					.show();
			prefsEditor.putBoolean("isFirstTime1", false);
			prefsEditor.putBoolean("isFirstTime2", true);
			prefsEditor.commit();
		}
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), titles, titles.length);
		viewPager.setAdapter(pagerAdapter);
		tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
		tabLayout.setDistributeEvenly(true);
		tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.white);
			}
		});
		if (openVideos) {
			viewPager.setCurrentItem(2);
		}
		tabLayout.setViewPager(viewPager);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after creation is skipped, because only onPause sets paused.
		if (paused) {
			// Until the app is rated, the rate dialog uses one return per activity instance, and
			// that return is not counted.
			if (!prefs.getBoolean("isRated", false) && !rateDialogShown) {
				DialogHelper.showRateDialog(MyDownloadsActivity.this, prefsEditor);
				rateDialogShown = true;
				return;
			}
			showCount += 1;
			Log.e("123456", "onResume: showCount: " + showCount);
			// Banners appear only after the application's sources have been filled.
			if ((showCount % 3 == 0) && MyApplication.getInstance().sources != null && !MyApplication.getInstance().sources.isEmpty())  {
				AppUtils.showBannerDialog(this, MyApplication.getInstance().nextSource());
			}
			prefsEditor.putInt("showCount", showCount);
			prefsEditor.commit();
		}
	}
}
