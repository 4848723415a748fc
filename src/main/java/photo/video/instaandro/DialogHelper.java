/*
 * Builds and shows dialogs on top of a given Activity. There are store-link prompts, a rating
 * prompt that records the user's answers in SharedPreferences, and a confirm dialog that calls
 * back a listener. Each method wires its own buttons, and every button ends by dismissing its
 * dialog. The methods share only AppUtils.typeface and the reused layouts. Store links try the
 * market: scheme first and fall back to the http store page when no activity can handle it.
 */
package photo.video.instaandro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnera.data.AppUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DialogHelper {

	public static void doNothing() {

	}

	/**
	 * The package counts as installed whenever PackageManager can describe it;
	 * NameNotFoundException is the only sign that it is absent, and the returned info is thrown
	 * away.
	 */
	public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Reuses the delete_dialog layout and relabels its heading, message and both buttons. The
	 * confirm button opens the store entry for the fixed package "smart.calculator.gallerylock".
	 */
	public static void showUpdateDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
		View view = activity.getLayoutInflater().inflate(R.layout.delete_dialog, null);
		TextView tvHeading = (TextView) view.findViewById(R.id.textView1);
		tvHeading.setTypeface(AppUtils.typeface);
		tvHeading.setText("UPDATE");
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_dialogText);
		tvMsg.setTypeface(AppUtils.typeface);
		tvMsg.setText("locker app needs update to use this feature");
		TextView tv = (TextView) view.findViewById(R.id.tvDelete);
		tv.setTypeface(AppUtils.typeface);
		tv.setText("UPDATE");
		tv = (TextView) view.findViewById(R.id.tvCancel);
		tv.setTypeface(AppUtils.typeface);
		tv.setText("CANCEL");
		tv.setTextColor(Color.DKGRAY);
		dialog.setContentView(view);

		view.findViewById(R.id.rlDelete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If no app handles the market: URI, ActivityNotFoundException switches to the
					// http page; if that launch also fails, the exception propagates out of the
					// click.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "smart.calculator.gallerylock")));
				} catch (ActivityNotFoundException anfe) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "smart.calculator.gallerylock")));
				}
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
	}

	public static void showRateDialog(final Activity activity, final Editor editor) {
		// With a null editor the method returns without showing anything, because the rate button
		// would have nowhere to record isRated.
		if (editor == null)
			return;
		final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
		View view = activity.getLayoutInflater().inflate(R.layout.rate_dialog, null);

		dialog.setContentView(view);

		view.findViewById(R.id.rlRate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=photo.video.instaandro")));
				} catch (ActivityNotFoundException anfe) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=photo.video.instaandro")));
				}
				// The flag is written only after a store launch has succeeded, and commit() saves
				// it synchronously before the dialog closes.
				editor.putBoolean("isRated", true);
				editor.commit();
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

	}

	/**
	 * Keeps a small answer history in prefs. The first "ok" sets yesCount to 1 and resets
	 * showCount to 0, and a second "ok" sets neverRate; "no" follows the same path with noCount.
	 * For example, pressing no twice gives noCount 0→1 and then neverRate=true. The neutral button
	 * writes nothing.
	 */
	public static void showRatePrompt(final Activity activity, final SharedPreferences prefs) {
		final Editor editor = prefs.edit();
		AlertDialog.Builder ratingDialogBuilder;
		// The stacked style is applied only on Lollipop and above; older builders keep the default
		// theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ratingDialogBuilder = new AlertDialog.Builder(activity, R.style.StackedAlertDialogStyle);
		} else {
			ratingDialogBuilder = new AlertDialog.Builder(activity);
		}

		ratingDialogBuilder.setTitle(activity.getResources().getString(R.string.rate_dialog_title));
		ratingDialogBuilder.setMessage(activity.getResources().getString(R.string.rate_dialog_message));
		ratingDialogBuilder.setPositiveButton(activity.getString(R.string.rate_dialog_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (prefs.getInt("yesCount", 0) > 0) {
					editor.putBoolean("neverRate", true);
				} else {
					editor.putInt("showCount", 0);
					editor.putInt("yesCount", 1);
				}
				editor.commit();
				// The https page for this app's own package is opened on every "ok", with no
				// market: attempt and no fallback.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
			}
		});

		ratingDialogBuilder.setNegativeButton(activity.getString(R.string.rate_dialog_no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (prefs.getInt("noCount", 0) > 0) {
					editor.putBoolean("neverRate", true);
				} else {
					editor.putInt("showCount", 0);
					editor.putInt("noCount", 1);
				}
				editor.commit();
			}
		});

		ratingDialogBuilder.setNeutralButton(activity.getString(R.string.rate_dialog_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alertd = ratingDialogBuilder.create();
		alertd.show();
		// The buttons exist only once show() has run, so their parent can be reached only after
		// it. If the cast fails, the exception is swallowed and the buttons stay side by side.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				// stack the dialog buttons vertically
				((LinearLayout) alertd.getButton(DialogInterface.BUTTON_POSITIVE).getParent()).setOrientation(LinearLayout.VERTICAL);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Called only when the confirm button of showConfirmDialog is pressed, before the dialog
	 * closes.
	 */
	public static interface ConfirmListener {
		public void onConfirm();
	}

	/**
	 * Keeps the layout's default heading and message texts and changes only their typeface.
	 */
	public static void showConfirmDialog(final Activity activity, final ConfirmListener listener) {
		final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
		View view = activity.getLayoutInflater().inflate(R.layout.delete_dialog, null);
		TextView tvHeading = (TextView) view.findViewById(R.id.textView1);
		tvHeading.setTypeface(AppUtils.typeface);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_dialogText);
		tvMsg.setTypeface(AppUtils.typeface);
		dialog.setContentView(view);

		view.findViewById(R.id.rlDelete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm();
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
	}

	/**
	 * The texts override the defaults only when at least three are given: button text, title, then
	 * package. For example, ("OPEN", "Title") has only two entries, so the UPDATE button, the
	 * update message and this app's own package are used.
	 */
	public static void showInfoDialog(final Activity activity, final String... texts) {
		final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
		View view = activity.getLayoutInflater().inflate(R.layout.d_logout, null);

		String allowButtonText = "UPDATE";
		String title = AppUtils.getUpdateMessage();
		String otherAppPackage = "photo.video.instaandro";

		if (texts != null && texts.length > 2) {
			allowButtonText = texts[0];
			title = texts[1];
			otherAppPackage = texts[2];
		}

		TextView tvLogout = (TextView) view.findViewById(R.id.tvLogout);
		tvLogout.setText(allowButtonText);
		TextView tvHeading = (TextView) view.findViewById(R.id.tvTitle);
		tvHeading.setText(title);
		dialog.setContentView(view);

		// The anonymous listener can capture only a final local, so the chosen package is copied
		// here.
		final String marketLink = otherAppPackage;
		tvLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id=" + marketLink);
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					activity.startActivity(goToMarket);
				} catch (ActivityNotFoundException anfe) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + marketLink)));
				}
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.tvCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// This fires only when the dialog is cancelled, for example by back or an outside touch;
		// the buttons call dismiss(), which does not run this listener, so they show no
		// interstitial.
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				MyApplication.getInstance().showInterstitialIfReady();
			}
		});
		dialog.show();
	}
}
