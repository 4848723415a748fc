/*
 * Shows the images of MyImagesFragment.images full screen in a ViewPager, opening at the
 * "position" extra. A toolbar and bottom menu overlay offer share, delete, info, repost, lock and
 * a timed slideshow. currentPosition is the shared cursor: onPageSelected and the next/previous
 * buttons move it, and every action reads it. The slideshow runs on a Timer whose task posts each
 * step to the UI thread; the play menu item's title doubles as the "running" flag. Interstitial
 * ads go through MyApplication after some actions and on every fifth next/previous press.
 */
package photo.video.instaandro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MediaItem;
import com.bumptech.glide.Glide;
import com.lanbetec.MyImagesFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnera.data.AppUtils;
import com.widget.PagerImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ViewImageActivity extends AppCompatActivity implements OnPageChangeListener, OnClickListener {
	Toolbar toolbar;
	TimerTask slideshowTask;
	/**
	 * Created here so that onDestroy can cancel it even when no slideshow ever ran.
	 */
	Timer slideshowTimer = new Timer();
	/**
	 * imageCount is taken from images.size() once in onCreate and is not updated afterwards.
	 */
	int currentPosition, imageCount;
	MenuItem playMenuItem;
	ViewPager viewPager;
	/**
	 * Set in onCreate; the dialogs, the animations and Glide in the adapter use it as their
	 * context.
	 */
	public static ViewImageActivity instance;
	/**
	 * Holds the same list reference as MyImagesFragment.images, so removals made there also change
	 * what this pager reads.
	 */
	ArrayList<MediaItem> images;
	int screenHeight;
	int screenWidth;
	/**
	 * Delay in milliseconds between slideshow steps, set to 2000 in onCreate.
	 */
	int slideDelay;
	View menuLayout;
	AdView adView;
	/**
	 * Counts next/previous presses between ads; the two buttons share the same counter.
	 */
	int adCounter;

	/**
	 * Fades each page linearly by its distance from the centre: alpha is 1 at position 0 and
	 * minAlpha at ±1. For example, position 0.5 gives factor 0.5 and alpha 0.3 + 0.7 × 0.5 = 0.65.
	 * Pages beyond ±1 are fully transparent.
	 */
	ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
		private float minAlpha = 0.3f;

		@Override
		public void transformPage(View view, float position) {

			if (position < -1 || position > 1) {
				view.setAlpha(0);
			} else {
				float factor = 1 - Math.abs(position);
				view.setAlpha(minAlpha + (1 - minAlpha) * factor);
			}
		}
	};

	private void shareFile(String type, String path) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType(type);

		Uri uri = Uri.fromFile(new File(path));
		// setPackage limits ACTION_SEND to the package "com.dalnera.android"; if it cannot be
		// resolved, startActivity throws, and the repost callers catch that and show a toast.
		shareIntent.setPackage("com.dalnera.android");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(shareIntent);
	}

	/**
	 * Relabels the two delete_dialog buttons as MOVE and KEEP A COPY. Both send the same custom
	 * action with request code 215 and differ only in doCut. moveOnResult is set before launch so
	 * that onActivityResult knows whether to drop the image. Any launch failure shows the update
	 * dialog instead.
	 */
	private void showMoveOrCopyDialog(final ArrayList<String> paths) {
		final Dialog dialog = new Dialog(instance, R.style.CustomDialogTheme);
		View view = instance.getLayoutInflater().inflate(R.layout.delete_dialog, null);
		TextView tvHiddenMsg = (TextView) view.findViewById(R.id.textView1);
		tvHiddenMsg.setTypeface(AppUtils.typeface);
		tvHiddenMsg.setText("HIDE OPTIONS");

		TextView tvMsg = (TextView) view.findViewById(R.id.tv_dialogText);
		tvMsg.setTypeface(AppUtils.typeface);
		tvMsg.setText("choose option for your selected picture(s)");

		dialog.setContentView(view);

		TextView tvMove = (TextView) view.findViewById(R.id.tvDelete);
		tvMove.setText("MOVE");
		TextView tvKeepCopy = (TextView) view.findViewById(R.id.tvCancel);
		tvKeepCopy.setText("KEEP A COPY");

		view.findViewById(R.id.rlDelete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveOnResult = true;
				Intent shareIntent = new Intent("ACTION_LOCK_FROM_SHARE_ACTIVITY");
				shareIntent.putExtra("doCut", true);
				shareIntent.putExtra("type", "insta_pics");
				shareIntent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
				try {
					startActivityForResult(shareIntent, 215);
				} catch (Exception e) {
					DialogHelper.showUpdateDialog(instance);
				}
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveOnResult = false;
				Intent shareIntent = new Intent("ACTION_LOCK_FROM_SHARE_ACTIVITY");
				shareIntent.putExtra("doCut", false);
				shareIntent.putExtra("type", "insta_pics");
				shareIntent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
				try {
					startActivityForResult(shareIntent, 215);
				} catch (Exception e) {
					DialogHelper.showUpdateDialog(instance);
				}
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Hides the overlay first, then builds a new Timer each time, because a cancelled Timer cannot
	 * be scheduled again. The first step comes after slideDelay, then one step every slideDelay.
	 * playMenuItem must already exist, which is why onCreateOptionsMenu is where the "play" extra
	 * starts it.
	 */
	private void startSlideshow() {
		if (menuLayout.getVisibility() == View.VISIBLE)
			toggleMenuVisibility();
		viewPager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
		slideshowTimer = new Timer();
		slideshowTask = new TimerTask() {

			@Override
			public void run() {
				// The timer thread must not touch views, so each step is posted to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The slideshow stops on the last page instead of wrapping. With
						// imageCount 5, it cancels when currentPosition reaches 4 and brings the
						// overlay and play icon back.
						if (currentPosition >= imageCount - 1) {
							slideshowTask.cancel();
							slideshowTimer.cancel();
							if (menuLayout.getVisibility() != View.VISIBLE)
								toggleMenuVisibility();
							playMenuItem.setTitle("Play Slideshow");
							playMenuItem.setIcon(R.drawable.slide_play);
							return;
						} else {
							// setCurrentItem triggers onPageSelected, which updates
							// currentPosition, so the next tick advances from the new page.
							viewPager.setCurrentItem(currentPosition + 1, true);
						}
					}
				});
			}
		};

		slideshowTimer.scheduleAtFixedRate(slideshowTask, slideDelay, slideDelay);
		playMenuItem.setTitle("Stop Slideshow");
		playMenuItem.setIcon(R.drawable.slide_pause);
	}

	private void showAd() {
		MyApplication.getInstance().showInterstitialIfReady();
	}

	private void pauseSlideshow() {
		// The title check stands in for a running flag; when no slideshow is running nothing is
		// cancelled, so a slideshowTask that was never assigned is not touched.
		if (playMenuItem.getTitle().equals("Stop Slideshow")) {
			slideshowTask.cancel();
			slideshowTimer.cancel();
			playMenuItem.setTitle("Play Slideshow");
			playMenuItem.setIcon(R.drawable.slide_play);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// If reading the item fails, for example an index past the list, the title is cleared
		// rather than the activity crashing.
		currentPosition = position;
		try {
			String name = new File(images.get(currentPosition).path).getName();
			getSupportActionBar().setTitle(name);
		} catch (Exception e) {
			getSupportActionBar().setTitle("");
		}
	}

	/**
	 * Fades the toolbar and menu together. Fill-after holds the final alpha, and the menu is gone
	 * only when the fade-out ends.
	 */
	public void toggleMenuVisibility() {
		final Animation out = AnimationUtils.loadAnimation(instance, android.R.anim.fade_out);
		final Animation in = AnimationUtils.loadAnimation(instance, android.R.anim.fade_in);
		out.setFillAfter(true);
		in.setFillAfter(true);

		out.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				menuLayout.setVisibility(View.GONE);
			}
		});

		in.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				menuLayout.setVisibility(View.VISIBLE);
			}
		});

		// The menu's visibility decides the direction. The toolbar shares the same Animation but
		// is never set GONE; fill-after alone keeps it faded out.
		if (menuLayout.getVisibility() == View.VISIBLE) {
			toolbar.startAnimation(out);
			menuLayout.startAnimation(out);
		} else {
			// A gone view runs no animation, so the menu is made visible before it fades in.
			menuLayout.setVisibility(View.VISIBLE);
			toolbar.startAnimation(in);
			menuLayout.startAnimation(in);
		}
	}

	/**
	 * Written by the move/copy dialog just before launching request 215 and read when the result
	 * comes back.
	 */
	private boolean moveOnResult;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for 215 is handled. A move drops the current item from the fragment's
		// list, ignoring failures, and closes the viewer. Both move and copy then show an ad.
		if (requestCode == 215 && resultCode == Activity.RESULT_OK) {
			if (moveOnResult) {
				try {
					MyImagesFragment.instance.removeItem(currentPosition);
				} catch (Exception e) {
				}
				finish();
			}
			showAd();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Each case that returns skips the showAd at the end; only btnInfo breaks out of the
		// switch and reaches it.
		switch (v.getId()) {
		case R.id.btnShare:
			pauseSlideshow();
			// When showInterstitial returns true, sharing is deferred to onAdClosed; when it
			// returns false, the same share chooser opens at once below.
			if (MyApplication.getInstance().showInterstitial(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					Intent shareFileIntent = new Intent(Intent.ACTION_SEND);
					shareFileIntent.setType("image/*");
					shareFileIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(images.get(currentPosition).path)));

					startActivity(Intent.createChooser(shareFileIntent, "Share Image"));
				}
			}))
				return;

			Intent shareFileIntent = new Intent(Intent.ACTION_SEND);
			shareFileIntent.setType("image/*");
			shareFileIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(images.get(currentPosition).path)));

			startActivity(Intent.createChooser(shareFileIntent, "Share Image"));
			return;
		case R.id.rlNext:
			// Next wraps around: with imageCount 3, position 2 goes to 0.
			if (currentPosition < imageCount - 1) {
				currentPosition++;
			} else {
				currentPosition = 0;
			}
			viewPager.setCurrentItem(currentPosition, true);
			// The ad fires on the press that finds the counter at 4, then the counter resets.
			// Presses 1 to 4 raise it from 0 to 4, and press 5 shows the ad, so ads come every
			// fifth press.
			if (adCounter > 3) {
				adCounter = 0;
				showAd();
			} else {
				adCounter++;
			}
			return;
		case R.id.rlPrevious:
			// Previous wraps the other way: position 0 becomes imageCount − 1, and 3 becomes 2.
			// Unlike next, this jump is not smooth-scrolled.
			currentPosition = (currentPosition > 0 ? currentPosition : imageCount) - 1;

			viewPager.setCurrentItem(currentPosition);
			if (adCounter > 3) {
				adCounter = 0;
				showAd();
			} else {
				adCounter++;
			}
			return;
		case R.id.btnInfo:
			pauseSlideshow();
			String path = images.get(currentPosition).path;
			// Only paths that contain the "___" marker carry post information; other paths get a
			// toast and no ad.
			int index = path.lastIndexOf("___");
			if (index < 0) {
				Toast.makeText(this, "Post information available for newly saved pictures after recent Update", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(this, IFrameActivity.class);
			intent.putExtra("filePath", path);
			startActivity(intent);
			break;
		case R.id.btnDelete:
			pauseSlideshow();
			final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
			View view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
			TextView tvHeading = (TextView) view.findViewById(R.id.textView1);
			tvHeading.setTypeface(AppUtils.typeface);
			TextView tvMsg = (TextView) view.findViewById(R.id.tv_dialogText);
			tvMsg.setTypeface(AppUtils.typeface);
			dialog.setContentView(view);
			view.findViewById(R.id.rlDelete).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The path is read when the button is clicked, so the task deletes the page
					// shown at that moment.
					new DeleteImageTask(images.get(currentPosition).path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					dialog.dismiss();
				}
			});
			view.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return;
		case R.id.btnRepost:
			pauseSlideshow();
			// Same deferral as share: repost waits for the ad to close when one is shown.
			if (MyApplication.getInstance().showInterstitial(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					try {
						shareFile("image/*", images.get(currentPosition).path);
					} catch (Exception e) {
						Toast.makeText(ViewImageActivity.this, "Instagram is not installed on your phone to perform repost", Toast.LENGTH_LONG).show();
					}
				}
			}))
				return;

			try {
				shareFile("image/*", images.get(currentPosition).path);
			} catch (Exception e) {
				Toast.makeText(this, "Instagram is not installed on your phone to perform repost", Toast.LENGTH_LONG).show();
			}
			return;
		default:
			return;
		}
		// Reached only from btnInfo, after IFrameActivity has started.
		showAd();
	}

	/**
	 * Deletes the file and its MediaStore entry off the UI thread while a non-cancellable progress
	 * dialog blocks input. On completion it closes the viewer, removes the item at currentPosition
	 * from the fragment's list and shows an ad. The result of File.delete() is ignored.
	 */
	public class DeleteImageTask extends AsyncTask<Void, Void, Void> {
		String filePath;
		ProgressDialog progressDialog;

		public DeleteImageTask(String filePath) {
			this.filePath = filePath;
		}

		protected Void doInBackground(Void... params) {
			new File(filePath).delete();
			AppUtils.removeFromMediaStore(getApplicationContext(), new File(filePath), "image/*");
			return null;
		}

		protected void onPostExecute(Void result) {
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception e) {
			}
			// finish() only asks for the activity to close; the removal, toast and ad below still
			// run.
			finish();
			try {
				MyImagesFragment.instance.removeItem(currentPosition);
				Toast.makeText(ViewImageActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			showAd();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ViewImageActivity.this);
			progressDialog.setMessage("deleting..");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Creates one PagerImageView per page and has Glide decode the image to fit screenWidth ×
	 * (screenHeight − 100) with fitCenter. saveState returns null, so the adapter keeps no page
	 * state. isViewFromObject compares identity because instantiateItem returns the view itself.
	 * getCount reads images.size() live, unlike imageCount.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		public ImagePagerAdapter(Context context) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			String imagePath = images.get(position).path;
			PagerImageView imageView = new PagerImageView(ViewImageActivity.this);
			Glide.with(instance).load(new File(imagePath)).override(screenWidth, screenHeight - 100).fitCenter().into(imageView);
			((ViewPager) view).addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return images.size();
		}
	}

	ImagePagerAdapter adapter;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keep-screen-on flag lasts for the viewer's lifetime and is cleared in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		images = MyImagesFragment.images;
		setContentView(R.layout.activity_pager);
		menuLayout = findViewById(R.id.llMenu);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);
		}

		instance = this;

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		try {
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow_unpresed);
		} catch (Exception e) {
		}
		slideDelay = 2000;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		imageCount = images.size();

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		currentPosition = getIntent().getIntExtra("position", 0);
		viewPager.setPageTransformer(true, pageTransformer);
		adapter = new ImagePagerAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPosition);
		viewPager.setOnPageChangeListener(this);
		try {
			String name = new File(images.get(currentPosition).path).getName();
			getSupportActionBar().setTitle(name);
		} catch (Exception e) {
			getSupportActionBar().setTitle("");
		}
		findViewById(R.id.btnShare).setOnClickListener(this);
		findViewById(R.id.btnDelete).setOnClickListener(this);
		findViewById(R.id.btnInfo).setOnClickListener(this);
		findViewById(R.id.btnRepost).setOnClickListener(this);
		findViewById(R.id.rlNext).setOnClickListener(this);
		findViewById(R.id.rlPrevious).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_viewer, menu);
		// playMenuItem exists only once the menu is inflated, so a slideshow requested by the
		// "play" extra can start only here.
		playMenuItem = menu.findItem(R.id.action_play);
		if (getIntent().getBooleanExtra("play", false)) {
			startSlideshow();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops queued steps from posting to a destroyed activity.
		slideshowTimer.cancel();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (adView != null)
			adView.destroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_lock:
			pauseSlideshow();
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(images.get(currentPosition).path);
			// Without the "smart.calculator.gallerylock" package, a feature dialog is shown
			// instead; otherwise the move/copy dialog is offered for the single current image.
			if (!DialogHelper.isPackageInstalled("smart.calculator.gallerylock", getPackageManager())) {
				AppUtils.showFeatureDialog(this);
			} else
				showMoveOrCopyDialog(paths);
			break;
		case R.id.action_play:

			// The same title check as pauseSlideshow decides between stopping and starting.
			if (playMenuItem.getTitle().equals("Stop Slideshow")) {
				slideshowTask.cancel();
				slideshowTimer.cancel();
				playMenuItem.setTitle("Play Slideshow");
				playMenuItem.setIcon(R.drawable.slide_play);
			} else {
				startSlideshow();
			}
			break;
		case android.R.id.home:
			pauseSlideshow();
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// The banner is paused and resumed together with the activity and destroyed in onDestroy.
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adView != null)
			adView.resume();
		super.onResume();
	}
}
