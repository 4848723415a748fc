/*
 * Shows the saved stories full screen in a swipeable pager with a cube transition. It starts at
 * the "position" extra and updates currentPosition on every scroll, so each toolbar action
 * (wallpaper, share, repost, hide, post info) works on the page in view. The static stories list
 * is the single source that the adapter, the buttons and onActivityResult all index with
 * currentPosition. Hiding hands the path to an outside lock app under request code 215. When that
 * app returns OK after a move, the item is removed from whichever list owner is alive and the
 * viewer closes. Share, repost and the dialogs' cancel paths may first show an interstitial, and
 * share and repost continue in its close callback when one was shown.
 */
package photo.video.instaandro;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanbetec.MyImagesFragment;
import com.google.android.gms.ads.AdListener;
import com.dalnera.data.AppUtils;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.adapter.StoryItem;
import com.widget.PagerImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen story viewer that is its own page-change listener and click handler for every
 * toolbar button; both roles work through the shared currentPosition field.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class StoryViewerActivity extends AppCompatActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Index into stories of the page in view. It is taken from the intent, then overwritten on
     * each scroll callback, and read at click time by every action.
     */
    int currentPosition;
    /**
     * Screen size in pixels, captured once in onCreate and used as the Glide target size for each
     * page.
     */
    int screenWidth, screenHeight;
    StoryPagerAdapter pagerAdapter;
    private JazzyViewPager pager;
    /**
     * True only after MOVE was chosen in the hide dialog. It keeps a returning KEEP A COPY from
     * removing the item in onActivityResult.
     */
    private boolean moveRequested;
    /**
     * Static handle set in onCreate. The hide dialog and the adapter's Glide calls use it as their
     * context.
     */
    public static StoryViewerActivity activeInstance;

    /**
     * Toggled together by toggleControls; the bottom bar's visibility alone decides which way they
     * go.
     */
    View topBar, bottomBar;

    /**
     * Handed over by InstasaveActivity.openStoryViewer: the saved stories of the main screen that
     * opens the viewer, without its promoted-app cards. The cards come after the stories, so a
     * position here is the same in the main screen's items.
     */
    public static ArrayList<StoryItem> stories = InstasaveActivity.activeInstance != null ? InstasaveActivity.activeInstance.items : new ArrayList<StoryItem>();
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onPageScrolled checks it first.
     */
    MenuItem infoMenuItem;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_story_viewer);

        topBar = findViewById(R.id.rlTop);
        bottomBar = findViewById(R.id.llBottom);

        // On Lollipop and later the window must draw the system bar backgrounds itself before
        // setStatusBarColor has any effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        activeInstance = this;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInfo).setOnClickListener(this);
        findViewById(R.id.btnSetWallpaper).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnRepost).setOnClickListener(this);
        findViewById(R.id.btnLock).setOnClickListener(this);

        // Falls back to page 0 without the extra. It must be read before setupPager, which jumps
        // to it.
        currentPosition = getIntent().getIntExtra("position", 0);

        setupPager(JazzyViewPager.TransitionEffect.CubeOut);

        // Two flags make the hint appear on the first two launches. Launch one: flag 2 defaults to
        // false and is skipped, flag 1 defaults to true, so the hint shows and the flags become
        // 1=false, 2=true. Launch two: flag 2 is true, so the hint shows and flag 2 is cleared.
        // After that neither block runs. Swapping the blocks would show it twice on the first
        // launch.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StoryViewerActivity.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (sharedPreferences.getBoolean("sisFirstTime2", false)) {
            Snackbar.make(pager, "Single tap to hide buttons or Double tap to zoom", Snackbar.LENGTH_LONG).show();
            editor.putBoolean("sisFirstTime2", false);
            editor.commit();
        }

        if (sharedPreferences.getBoolean("sisFirstTime1", true)) {
            Snackbar.make(pager, "Single tap to hide buttons or Double tap to zoom", Snackbar.LENGTH_LONG).show();
            editor.putBoolean("sisFirstTime1", false);
            editor.putBoolean("sisFirstTime2", true);
            editor.commit();
        }
    }

    /**
     * Installs the adapter and listener before setCurrentItem, so the jump lands on an existing
     * page of the given transition effect.
     */
    private void setupPager(JazzyViewPager.TransitionEffect effect) {
        pager = (JazzyViewPager) findViewById(R.id.jazzy_pager);
        pager.setTransitionEffect(effect);
        pagerAdapter = new StoryPagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        pager.setPageMargin(0);
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(currentPosition);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        try {
            // An out-of-range index, or an empty name where toCharArray()[0] throws, is swallowed,
            // and the menu item keeps its previous visibility.
            String fileName = new File(stories.get(currentPosition).path).getName();
            if (infoMenuItem != null) {
                // The info item is only shown for files whose name starts with a letter
                infoMenuItem.setVisible(Character.isLetter(fileName.toCharArray()[0]));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Intentionally empty: page tracking is done in onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Sends the file as an ACTION_SEND restricted to one package. If that package is missing,
     * startActivity throws, and the repost callers catch that to show their toast.
     */
    private void shareFile(String type, String filePath) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        Uri imageUri = Uri.fromFile(new File(filePath));
        share.setPackage("com.dalnera.android");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(share);
    }

    /**
     * The direction depends only on whether the bottom bar is visible. One Animation instance is
     * started on both bars, so they fade in step.
     */
    public void toggleControls() {

        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        // fillAfter holds the final alpha, so faded-out bars don't flash back to full opacity
        // before the GONE in onAnimationEnd applies.
        fadeOut.setFillAfter(true);
        fadeIn.setFillAfter(true);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //Animation done
                bottomBar.setVisibility(View.GONE);
                topBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //Animation done
                bottomBar.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // A visible bottom bar means the bars fade out and go GONE at the end. Otherwise they are
        // made visible and faded in.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            //Fadeout
            bottomBar.startAnimation(fadeOut);
            topBar.startAnimation(fadeOut);

        } else {
            //Fadein, on bars made visible first: a gone view runs no animation
            bottomBar.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
            bottomBar.startAnimation(fadeIn);
            topBar.startAnimation(fadeIn);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when all three hold: the request code used by showMoveCopyDialog, a RESULT_OK
        // from the lock app, and a move rather than a copy. A copy leaves the list and the viewer
        // untouched.
        if (requestCode == 215 && resultCode == RESULT_OK && moveRequested) {
            try {
                // MyImagesFragment.instance, set only while the pictures tab exists, takes
                // priority over InstasaveActivity. Exactly one of the two lists is updated, using
                // the index of the page showing when the lock app was launched.
                if (MyImagesFragment.instance != null) {
                    MyImagesFragment.instance.removeItem(currentPosition);
                } else {
                    if (InstasaveActivity.activeInstance != null) {
                        InstasaveActivity.activeInstance.removeItem(currentPosition);
                    }
                }
            } catch (Exception e) {

            }
            // Closes the viewer even if the removal threw, so the pager is never left showing the
            // list from before the move.
            finish();
        }
        // super always runs, so results for other request codes still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder;
        // Each dialog's negative button and its cancel listener offer an interstitial, so
        // dismissing by button or by Back behaves the same.
        switch (v.getId()) {
            case R.id.btnSetWallpaper:
                builder = new AlertDialog.Builder(StoryViewerActivity.this);
                builder.setTitle("Set As Wallper");
                builder.setMessage("Set this photo as your home wallpaper?");
                builder.setPositiveButton("SET WALLPAPER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Decoding and setting the wallpaper run off the UI thread.
                        // THREAD_POOL_EXECUTOR keeps the task from queuing behind other serial
                        // AsyncTasks. currentPosition is read when the task runs, not when the
                        // dialog opened.
                        new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... voids) {
                                boolean done = false;
                                try {

                                    // Any exception during decode or set leaves done false, and
                                    // onPostExecute shows the failure toast instead.
                                    Bitmap bitmap = BitmapFactory.decodeFile(stories.get(currentPosition).path);
                                    WallpaperManager manager = WallpaperManager.getInstance(StoryViewerActivity.this);
                                    manager.setBitmap(bitmap);
                                    // The suggested size comes from AppUtils' screen fields, not
                                    // from this activity's own screenWidth and screenHeight.
                                    manager.suggestDesiredDimensions(AppUtils.screenWidth, AppUtils.screenHeight);
                                    done = true;

                                } catch (Exception e) {
                                }
                                return done;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                if (result)
                                    Toast.makeText(StoryViewerActivity.this, "Wallpaper Set", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(StoryViewerActivity.this, "Something wrong. Try again later.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected void onPreExecute() {
                                Toast.makeText(getApplicationContext(), "Applying...", Toast.LENGTH_SHORT).show();
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MyApplication.getInstance().showInterstitialIfReady();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MyApplication.getInstance().showInterstitialIfReady();
                    }
                });
                builder.create().show();
                break;
            case R.id.btnShare:
                // showInterstitial reports whether an ad was shown. If it was, sharing waits for
                // onAdClosed. Otherwise the break is skipped and the same chooser intent is sent
                // right away.
                boolean shown = MyApplication.getInstance().showInterstitial(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(stories.get(currentPosition).path)));
                        startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    }
                });
                if (shown)
                    break;

                // Same intent as in onAdClosed, built again for the path where no ad was shown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(stories.get(currentPosition).path)));
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
                break;
            case R.id.btnLock:
                builder = new AlertDialog.Builder(StoryViewerActivity.this);
                builder.setTitle("Secure Photo");
                builder.setMessage("You can hide this photo from your phone's public gallery.\n\nDo you want to keep safe this photo?");
                builder.setPositiveButton("HIDE PHOTO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A one-element list, because the lock app takes its paths as a
                        // string-array extra.
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(stories.get(currentPosition).path);

                        // Without the gallery-lock package installed, a feature dialog is shown
                        // and the hide flow stops before any intent is sent.
                        boolean galleryLockEnabled = DialogHelper.isPackageInstalled("smart.calculator.gallerylock", StoryViewerActivity.this.getPackageManager());
                        if (!galleryLockEnabled) {
                            AppUtils.showFeatureDialog(StoryViewerActivity.this);
                            return;
                        }

                        showMoveCopyDialog(paths);
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MyApplication.getInstance().showInterstitialIfReady();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MyApplication.getInstance().showInterstitialIfReady();
                    }
                });
                builder.create().show();
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnRepost:
                builder = new AlertDialog.Builder(StoryViewerActivity.this);
                builder.setTitle("Repost");
                builder.setMessage("Do you want to repost this photo to your Instagram profile?");
                builder.setPositiveButton("REPOST", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same ad pattern as Share: the repost runs either in onAdClosed or
                        // directly below, guarded by the same catch and toast.
                        boolean adShown = MyApplication.getInstance().showInterstitial(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                try {
                                    shareFile("image/*", stories.get(currentPosition).path);
                                } catch (Exception e) {
                                    Toast.makeText(StoryViewerActivity.this, "Instagram is not installed on your phone to perform repost", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        if (adShown)
                            return;
                        try {
                            shareFile("image/*", stories.get(currentPosition).path);
                        } catch (Exception e) {
                            Toast.makeText(StoryViewerActivity.this, "Instagram is not installed on your phone to perform repost", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MyApplication.getInstance().showInterstitialIfReady();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MyApplication.getInstance().showInterstitialIfReady();
                    }
                });
                builder.create().show();
                break;

            case R.id.btnInfo:
                builder = new AlertDialog.Builder(StoryViewerActivity.this);
                builder.setTitle("View Full Post");
                builder.setMessage("You can view full post with Caption and other information in Web page from this option.\n\nWould you like to view Post information?");
                builder.setPositiveButton("VIEW POST", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only file names with a "___" marker can be opened as a post. Without it
                        // lastIndexOf gives -1 and the user gets a toast. Otherwise the full path
                        // goes to IFrameActivity as "filePath".
                        String path = stories.get(currentPosition).path;
                        int index = path.lastIndexOf("___");
                        if (index < 0) {
                            Toast.makeText(StoryViewerActivity.this, "Post information available for newly saved pictures after recent Update", Toast.LENGTH_LONG).show();
                            return;
                        }

                        Intent i = new Intent(StoryViewerActivity.this, IFrameActivity.class);
                        i.putExtra("filePath", path);
                        startActivity(i);
                        MyApplication.getInstance().showInterstitialIfReady();
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MyApplication.getInstance().showInterstitialIfReady();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MyApplication.getInstance().showInterstitialIfReady();
                    }
                });
                builder.create().show();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_viewer, menu);
        // Keeps the item for later scroll updates and sets its starting visibility for the opening
        // page, by the same first-letter rule as onPageScrolled.
        infoMenuItem = menu.findItem(R.id.action_info);
        String fileName = new File(stories.get(currentPosition).path).getName();
        if (infoMenuItem != null) {
            infoMenuItem.setVisible(Character.isLetter(fileName.toCharArray()[0]));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reuses the delete_dialog layout with relabelled slots: the delete slot becomes MOVE (doCut
     * true) and the cancel slot becomes KEEP A COPY (doCut false). Both send the same implicit
     * action with request code 215, and each sets moveRequested before launching so
     * onActivityResult knows which one it was.
     */
    private void showMoveCopyDialog(final ArrayList<String> paths) {
        final Dialog dialog = new Dialog(activeInstance, R.style.CustomDialogTheme);
        View deleteDialogView = activeInstance.getLayoutInflater().inflate(R.layout.delete_dialog, null);
        TextView textViewHeading = (TextView) deleteDialogView.findViewById(R.id.textView1);
        textViewHeading.setTypeface(AppUtils.typeface);
        textViewHeading.setText("HIDE OPTIONS");
        TextView tvDialogText = (TextView) deleteDialogView.findViewById(R.id.tv_dialogText);
        tvDialogText.setTypeface(AppUtils.typeface);
        tvDialogText.setText("choose option for your selected picture(s)");
        dialog.setContentView(deleteDialogView);

        ((TextView) deleteDialogView.findViewById(R.id.tvDelete)).setText("MOVE");
        ((TextView) deleteDialogView.findViewById(R.id.tvCancel)).setText("KEEP A COPY");

        View doDeleteButton = deleteDialogView.findViewById(R.id.rlDelete);

        View noButton = deleteDialogView.findViewById(R.id.rlCancel);

        // doCut true asks the lock app to take the file away. Only this branch sets moveRequested,
        // which later removes the item from the list.
        doDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveRequested = true;
                Intent i = new Intent("ACTION_LOCK_FROM_SHARE_ACTIVITY");
                i.putExtra("doCut", true);
                i.putExtra("type", "insta_pics");

                i.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    // When no activity answers the action, startActivityForResult throws, and an
                    // update dialog is shown instead. The hide dialog is dismissed either way.
                    startActivityForResult(i, 215);
                } catch (Exception e) {
                    DialogHelper.showUpdateDialog(activeInstance);
                }
                dialog.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveRequested = false;
                Intent i = new Intent("ACTION_LOCK_FROM_SHARE_ACTIVITY");
                i.putExtra("doCut", false);
                i.putExtra("type", "insta_pics");

                i.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    startActivityForResult(i, 215);
                } catch (Exception e) {
                    DialogHelper.showUpdateDialog(activeInstance);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onPause() {
        // Runs in onPause so that leaving the viewer uses no enter animation and fades this screen
        // out.
        overridePendingTransition(0, R.anim.fade_out);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Pages are built straight from the static stories list. Each view is registered with the
     * JazzyViewPager by position, which its transitions and destroyItem rely on.
     */
    private class StoryPagerAdapter extends PagerAdapter {

        public StoryPagerAdapter(Context ctx) {
        }

        @Override
        public int getCount() {
            // Reads the static list live, so its size at each adapter query is the page count.
            return stories.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Each page is a fresh PagerImageView. The background drawable shows while Glide loads
            // and around the fitted image.
            String filePath = stories.get(position).path;
            PagerImageView imageView = new PagerImageView(StoryViewerActivity.this);

            imageView.setBackgroundResource(R.drawable.wallpaper_04);
            // The image is decoded to fit inside the screen minus 100 pixels of height. For
            // example, a 1080x1920 screen gives a 1080x1820 box, and fitCenter scales the picture
            // to fit inside it.
            Glide.with(StoryViewerActivity.activeInstance).load(new File(filePath)).override(screenWidth, screenHeight - 100).fitCenter().dontAnimate().into(imageView);

            ((ViewPager) container).addView(imageView);
            // Records the view under its position so the pager can find it for transition effects
            // and for destroyItem.
            pager.setObjectForPosition(imageView, position);
            return imageView;
        }

        /**
         * Removes the view looked up by position through the pager, not the object passed in.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pager.findViewFromObject(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The JazzyViewPager may wrap each page in an OutlineContainer, in which case the page
            // object is that container's first child rather than the view itself.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == object;
            } else {
                return view == object;
            }
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
