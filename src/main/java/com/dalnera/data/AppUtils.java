/*
 * Static helpers used across the app: dp-to-pixel conversion, HMAC-SHA256 hex signing, toasts,
 * update and discontinuation prompts driven by a JSON version response, media store registration
 * and removal of saved files, and two promotional dialogs with an auto-rotating image pager. The
 * methods keep no state between calls apart from a few public static fields that callers set and
 * read. checkForUpdate relies on isActivityGone so it does not post dialogs to an activity that is
 * gone. Both dialogs follow one pattern: a Timer thread schedules page advances, posts them to the
 * UI thread, and is halted by the dialog's dismiss listener.
 */
package com.dalnera.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.skyfishjy.library.RippleBackground;
import com.ixtania.ClickableViewPager;
import com.ixtania.ImageInfo;
import com.ixtania.StoryAdInfo;
import com.adapter.ImagePagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

import photo.video.instaandro.DialogHelper;
import photo.video.instaandro.MyApplication;
import photo.video.instaandro.R;

public class AppUtils {

    /**
     * Static, so each of these holds one process-wide value shared by every caller.
     */
    public static int pageIndex,pageCount;

    public static int screenWidth, screenHeight;

    /**
     * @param dp      A value in dp(Density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi is scaled against the 160 dpi baseline: on a 480 dpi screen, 2 dp gives 2 *
        // (480 / 160) = 6 px. The result is not rounded, so callers that cast to int truncate it.
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Signs value with key using HMAC-SHA256 and returns the 32-byte digest as 64 lowercase hex
     * characters. Both strings are turned into bytes with the platform default charset. Any
     * failure in key setup or hashing is swallowed and yields null, so callers must check for
     * null.
     */
    public static String hmacSha256Hex(String value, String key) {
        try {
            // Get an hmac_sha256 key from the raw key bytes
            byte[] keyBytes = key.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA256");

            // Get an hmac_sha256 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);

            // Compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(value.getBytes());

            // Convert raw bytes to Hex
            byte[] hexBytes = new Hex().encode(rawHmac);

            //  Covert array of Hex bytes to a String
            return new String(hexBytes, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fallback text used by checkForUpdate when the server's dialogMessage is 10 characters or
     * shorter.
     */
    public static String getUpdateMessage() {
        return "Update your app to get new features. Update app from play store now?";
    }

    /**
     * Fallback text for the INSTALL prompt, chosen under the same length rule as getUpdateMessage.
     */
    public static String getDiscontinuedMessage() {
        return "The app you are using is no more available on Play Store. Please Install our new released app to get our support and updates. Thank you!";
    }

    /**
     * Checks Activity's status. Returns <b>true</b> if the activity is null, destroyed (API 17+) or finishing (older versions).
     *
     * @param activity The activity context
     * @return A Boolean represents Activity's status. Activity is gone or not.
     */
    public static boolean isActivityGone(Activity activity) {
        // A null activity counts as gone, so callers can skip UI work without a separate null
        // check.
        if (activity == null)
            return true;
        else {
            // isDestroyed exists only from API 17. Earlier releases fall back to isFinishing,
            // which reports true once finishing has begun, before destruction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return activity.isDestroyed();
            } else {
                return activity.isFinishing();
            }
        }
    }

    /**
     * Shows an install or update dialog depending on the given version info
     **/
    public static void checkForUpdate(final Activity activity, JSONObject response) {
        // A missing JSON key or unreadable package info ends in the catch below and shows nothing.
        try {
            final int verCode = response.getInt("verCode");
            int upgrade = response.getInt("doUpgrade");
            final boolean doUpgrade;
            final String newPackName;

            // Any positive doUpgrade means moving to the package named in the response. Otherwise
            // newPackName is never read, so the response may omit it.
            if (upgrade > 0) {
                doUpgrade = true;
                newPackName = response.getString("newPackName");
            } else {
                doUpgrade = false;
                newPackName = "photo.video.instaandro";
            }

            // dialogMessage is required in both branches; a message of 10 characters or fewer is
            // swapped for a built-in text when the dialog is shown.
            final String message = response.getString("dialogMessage");
            // The installed versionCode is compared with the server's verCode below. For example,
            // verCode 42 against an installed 40 shows UPDATE, while 40 against 40 shows nothing.
            int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // The install prompt takes precedence, whatever the version numbers are.
            if (doUpgrade) {
                // runOnUiThread lets this method be called from any thread. The activity check
                // runs before posting, not when the Runnable executes.
                if (!isActivityGone(activity))
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showInfoDialog(activity, "INSTALL",
                                    message.length() > 10 ? message : AppUtils.getDiscontinuedMessage(), newPackName);
                        }
                    });
            } else if (verCode > version) {
                if (!isActivityGone(activity))
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showInfoDialog(activity, "UPDATE", message.length() > 10 ? message : AppUtils.getUpdateMessage(), "photo.video.instaandro");
                        }
                    });
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException | JSONException ignore) {
        }
    }

    public static void addToMediaStore(Context context, File file, String loadType) {
        //For versions below Kitkat
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return;
        }

        ContentValues values;
        ContentResolver resolver;
        Uri contentUri;

        switch (loadType) {
            //For video file
            case "video/*":
                values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.MediaColumns.TITLE, "InstaSave");
                values.put(MediaStore.Video.Media.DISPLAY_NAME, "InstaSave");
                values.put(MediaStore.Video.Media.DESCRIPTION, "InstaSave");
                // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, which is why
                // only the first is divided by 1000.
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                resolver = context.getContentResolver();
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                resolver.insert(contentUri, values);
                // This return keeps the video case from falling through and also inserting an
                // image row.
                return;
            //For photo file
            case "image/*":
                values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, "InstaSave");
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "InstaSave");
                values.put(MediaStore.Images.Media.DESCRIPTION, "InstaSave");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                resolver = context.getContentResolver();
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                resolver.insert(contentUri, values);
        }
    }

    /**
     * Removes the given file from the media store; any type other than video is treated as an image.
     */
    public static void removeFromMediaStore(Context context, File file, String loadType) {
        // Below API 19 a media-mounted broadcast for the file's URI is sent instead of deleting a
        // row.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
            return;
        }

        ContentResolver contentResolver;
        Uri uri;
        String[] selectionArgs;
        switch (loadType) {
            case "video/*":
                contentResolver = context.getContentResolver();
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                selectionArgs = new String[]{file.getAbsolutePath()};
                // Deletes every row whose DATA column equals the absolute path. The path is bound
                // as a selection argument, so its characters are not read as SQL. If no row
                // matches, nothing changes.
                contentResolver.delete(uri, MediaStore.Video.Media.DATA + "= ?", selectionArgs);
                return;
            default:
                contentResolver = context.getContentResolver();
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                selectionArgs = new String[]{file.getAbsolutePath()};
                contentResolver.delete(uri, MediaStore.Images.Media.DATA + "= ?", selectionArgs);
        }
    }

    /**
     * True whenever ".jpg" appears anywhere in the name, matched case-sensitively: "a.jpg.mp4"
     * matches and "A.JPG" does not.
     */
    public static boolean isJpegName(Context context, String fileName) {
        return fileName.contains(".jpg");
    }

    /**
     * Shows a promotional dialog with fixed texts and a two-image pager that advances by itself.
     * Tapping the ripple area dismisses the dialog and opens a store listing.
     */
    public static void showFeatureDialog(final Activity activity) {
        // One-element arrays let the anonymous listeners and timer tasks change the shared page
        // index and pause flag, which captured plain locals cannot.
        final int[] currentPage = new int[1];
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.input_dialog, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        dialogView.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ((TextView) dialogView.findViewById(R.id.tvTitle)).setText("Photo, Video Locker-Calculator");
        ((TextView) dialogView.findViewById(R.id.tvDescription)).setText("Keep your Insta Pictures & Videos secretly hide into your phone.");
        ((TextView) dialogView.findViewById(R.id.tvButton)).setText("TRY NOW");

        final ViewPager viewPager = (ViewPager) dialogView.findViewById(R.id.vpPager);
        TabLayout tabLayout = (TabLayout) dialogView.findViewById(R.id.tabLayout);
        // The second argument makes the tabs follow adapter changes, so the adapter can still be
        // set after this call.
        tabLayout.setupWithViewPager(viewPager, true);

        final ArrayList<ImageInfo> subImages = new ArrayList<>();
        subImages.add(new ImageInfo(R.drawable.smart_calc1));
        subImages.add(new ImageInfo(R.drawable.smart_calc3));
        viewPager.setAdapter(new ImagePagerAdapter(activity.getApplicationContext(), subImages));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with manual swipes, so the next automatic step
                // continues from the page the user chose.
                currentPage[0] = position;
            }
        });
        final boolean[] paused = {false};
        currentPage[0] = 0;
        // Timer runs its task on a background thread, so each page change is posted to the pager's
        // UI thread.
        final Timer timer = new Timer();
        // Advances the pager every 3 seconds until the dialog is dismissed
        TimerTask task = new TimerTask() {

            public void run() {
                // The flag is also checked inside the posted Runnable, because a post queued just
                // before dismissal would otherwise still move the pager.
                if (paused[0]) return;
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (paused[0]) return;
                        currentPage[0] += 1;
                        // Wraps around: with 2 images, page 1 becomes 2, and 2 >= 2 resets it to
                        // 0.
                        if (currentPage[0] >= subImages.size()) {
                            currentPage[0] = 0;
                        }
                        viewPager.setCurrentItem(currentPage[0], true);
                    }
                });

            }
        };
        // The first advance comes 3000 ms after scheduling, then one every 3000 ms.
        timer.schedule(task, 3000, 3000);


        RippleBackground rippleBackground = (RippleBackground) dialogView.findViewById(R.id.content);
        rippleBackground.startRippleAnimation();
        rippleBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The market URI needs an app that handles it. If none does, the
                // ActivityNotFoundException leads to the web listing instead.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=smart.calculator.gallerylock")));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=smart.calculator.gallerylock")));
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal path (cancel button, ripple tap, back key) reaches this
                // listener. The timer thread is stopped in each case, and purge drops the
                // cancelled task from its queue.
                paused[0] = true;
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same layout and timer scheme as showFeatureDialog, but the texts, images and target URL come
     * from storyAdInfo. Opening the URL also removes storyAdInfo from the application instance's
     * sources collection.
     */
    public static void showBannerDialog(final Activity activity, final StoryAdInfo storyAdInfo) {
        final int[] currentPage = new int[1];
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.input_dialog, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        dialogView.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ((TextView) dialogView.findViewById(R.id.tvTitle)).setText(storyAdInfo.appName);
        ((TextView) dialogView.findViewById(R.id.tvDescription)).setText(storyAdInfo.description);
        ((TextView) dialogView.findViewById(R.id.tvButton)).setText(storyAdInfo.buttonText);

        final ClickableViewPager viewPager = (ClickableViewPager) dialogView.findViewById(R.id.vpPager);
        // A tap on any page, whatever its index, acts like the ripple tap.
        viewPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(storyAdInfo.url));
                activity.startActivity(i);
                MyApplication.getInstance().sources.remove(storyAdInfo);
            }
        });
        TabLayout tabLayout = (TabLayout) dialogView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager, true);

        viewPager.setAdapter(new ImagePagerAdapter(activity.getApplicationContext(), storyAdInfo.images));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage[0] = position;
            }
        });
        final boolean[] paused = {false};
        currentPage[0] = 0;
        final Timer timer = new Timer();
        // Advances the pager every 3 seconds until the dialog is dismissed
        TimerTask task = new TimerTask() {

            public void run() {
                if (paused[0]) return;
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (paused[0]) return;
                        currentPage[0] += 1;
                        // The bound is the images list size, read on each tick.
                        if (currentPage[0] >= storyAdInfo.images.size()) {
                            currentPage[0] = 0;
                        }

                        viewPager.setCurrentItem(currentPage[0], true);
                    }
                });

            }
        };
        timer.schedule(task, 3000, 3000);

        RippleBackground rippleBackground = (RippleBackground) dialogView.findViewById(R.id.content);
        rippleBackground.startRippleAnimation();
        rippleBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(storyAdInfo.url));
                activity.startActivity(i);
                MyApplication.getInstance().sources.remove(storyAdInfo);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                paused[0] = true;
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }
        });
        dialog.show();
    }


    public static Typeface typeface;
}
