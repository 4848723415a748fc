/*
 * Shows the saved .jpg pictures from two folders on external storage as a three-column grid, and
 * lets the user view, share, repost, delete, set as wallpaper or hand pictures to a locker app.
 * onCreateView starts a background scan that fills the static images list. When the scan finishes,
 * the main thread builds an ImageGridAdapter over that list and registers this fragment as its
 * click and long-click listener. Edit mode is a flag mirrored by two menu groups, defaultMenu and
 * editedMenu. Entering or leaving it, deletes, lock results and the back key all switch those
 * groups and clear the adapter selection together. Deletes run in AsyncTasks that touch files off
 * the main thread and update the adapter and empty view afterwards.
 */
package com.lanbetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ImageGridAdapter;
import com.adapter.MediaItem;
import com.adapter.SpacingDecoration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnera.data.AppUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import photo.video.instaandro.DialogHelper;
import photo.video.instaandro.IFrameActivity;
import photo.video.instaandro.MyApplication;
import photo.video.instaandro.MyDownloadsActivity;
import photo.video.instaandro.R;
import photo.video.instaandro.ViewImageActivity;

/**
 * Implements both adapter listener interfaces so the adapter can call back here. instance is set
 * in onCreateView and cleared in onDestroy, so it is null before the view exists and after
 * destruction.
 */
public class MyImagesFragment extends Fragment implements ImageGridAdapter.ItemClickListener,ImageGridAdapter.ItemLongClickListener{
	public static MyImagesFragment instance;
	/**
	 * Shared static list of saved pictures. It is cleared at each onCreateView and refilled by the
	 * scan, and positions reported by the adapter index into it.
	 */
	public static ArrayList<MediaItem> images = new ArrayList<MediaItem>();
	TextView emptyView;
	Context context;
	/**
	 * True while multi-select is active. It decides which menu group onCreateOptionsMenu shows and
	 * whether the back key is consumed.
	 */
	private boolean editMode;
	private ImageGridAdapter adapter;
	/**
	 * Menu kept from onCreateOptionsMenu so other callbacks can swap its groups. It stays null
	 * until the menu has been created.
	 */
	Menu menu;
	private RecyclerView recyclerView;
	/**
	 * Position of the last long-pressed item. onActivityResult removes it when a move succeeds
	 * with no multi-selection.
	 */
	private int selectedPosition;
	/**
	 * Records whether the last lock request asked to move (true) or copy (false). Only a move
	 * removes entries from images when it succeeds.
	 */
	private boolean isCut;
	private AdView adView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_myimages, container, false);
		instance = this;
		adView = (AdView) v.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		    // The ad view is made visible only once an ad has loaded.
		    adView.setAdListener(new AdListener() {
		    	@Override
		    	public void onAdLoaded() {
		    			adView.setVisibility(View.VISIBLE);
		    		super.onAdLoaded();
		    	}
		    });
		// Cleared before the scan so that recreating the view does not append duplicates of the
		// same files.
		images.clear();
		emptyView = (TextView) v.findViewById(R.id.tvLoading);
		recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
		recyclerView.addItemDecoration(new SpacingDecoration(5));
		// Scans on the thread pool so that listing files does not block the main thread. Results
		// go into images, which onPostExecute then hands to the adapter.
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... voids) {
				String path1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/InstaSave";
				String path2 = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures/Smart InstaSave";
				// The two folders are scanned in this order, so entries from path1 come before
				// those from path2 until the reversal.
				for (String path : new String[]{path1,path2}){
					File[] files = null;
					File dir = new File(path);
					// A missing folder leaves files null and is skipped. listFiles can also return
					// null, which the null check below covers too.
					if (dir.exists()) {
						files = dir.listFiles(new FileFilter() {
							@Override
							public boolean accept(File pathname) {
								// Only names ending in lower-case .jpg are taken, so .JPG or .png
								// files are not listed.
								return pathname.getName().endsWith(".jpg");
							}
						});
					}
					if (files != null){
						// Sorts each folder oldest first by last-modified time.
						Arrays.sort(files, new Comparator<File>()
						{
							public int byModifiedDate(File f1, File f2) {
								return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
							}

							@Override
							public int compare(File lhs, File rhs) {
								return byModifiedDate(lhs, rhs);
							}
						});
						for (File file : files){
							images.add(new MediaItem(file.getAbsolutePath()));
						}
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void aVoid) {
				// context is assigned only in onCreate. While it is still null the grid is not built
				// at all and the empty view is not updated.
				if (context == null) return;
				// The reversal puts each folder newest first, with the second folder ahead of the
				// first. For example, path1 files a(t=1) and b(t=3) with path2 file c(t=2) scan as
				// [a, b, c] and show as [c, b, a].
				if (!images.isEmpty()){
					Collections.reverse(images);
				}
				adapter = new ImageGridAdapter(getActivity(),images);
				// Three columns, laid out with the application context taken in onCreate.
				RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 3);
				recyclerView.setLayoutManager(mLayoutManager);
				recyclerView.setHasFixedSize(true);
				recyclerView.setAdapter(adapter);
				adapter.setOnItemClickListener(MyImagesFragment.this);
				adapter.setOnItemLongClickListener(MyImagesFragment.this);
				// Runs after the adapter is set, so the empty text reflects the finished scan.
				updateEmptyView();
				super.onPostExecute(aVoid);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return v;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setHasOptionsMenu makes the host call onCreateOptionsMenu and onOptionsItemSelected for
		// this fragment.
		setHasOptionsMenu(true);
		// Keeps the application context rather than the activity. It is used for toasts, intents
		// and the package manager.
		context = getActivity().getApplicationContext();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates with the activity's inflater rather than the one passed in. editMode picks the
		// visible group, so a rebuilt menu keeps the current mode.
		getActivity().getMenuInflater().inflate(R.menu.view_album, menu);
		this.menu = menu;
		if (!editMode){
			menu.setGroupVisible(R.id.defaultMenu,true);
			menu.setGroupVisible(R.id.editedMenu, false);
		} else {
			menu.setGroupVisible(R.id.defaultMenu,false);
			menu.setGroupVisible(R.id.editedMenu, true);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the cases that need to open another screen set this
		Intent intent = null;
		switch (item.getItemId()) {
			case R.id.item_selectall:
				// Selection-only cases leave intent null, so nothing is started below.
				adapter.toggleSelectAll();
				break;

			case R.id.item_share:
				// Shares every selected path at once as file URIs. With 3 selected the chooser
				// title reads "Share 3 pictures using..".
				final ArrayList<String> selected = adapter.getSelectedPaths();
				if (selected.size() < 1 ) {
					Toast.makeText(context,"Select atLeast one item to share",Toast.LENGTH_SHORT).show();
					return true;
				}
				intent = new Intent();
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putExtra(Intent.EXTRA_SUBJECT, "Fastsave pictures share");
				intent.setType("image/jpeg");
				ArrayList<Uri> files = new ArrayList<>();

				for (String path : selected){
					files.add(Uri.fromFile(new File(path)));
				}
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
				intent = Intent.createChooser(intent, "Share " + files.size() + " pictures using..");
				break;
			case R.id.item_delete:
				// Deletion starts only after the user confirms. The dialog is shown on
				// MyDownloadsActivity.instance, not on getActivity().
				final ArrayList<MediaItem> selected_delete = adapter.getSelectedItems();
				if (selected_delete.size() < 1) {
					Toast.makeText(context,"No items selected to delete",Toast.LENGTH_SHORT).show();
					return true;
				}

					DialogHelper.showConfirmDialog(MyDownloadsActivity.instance,new DialogHelper.ConfirmListener(){
						@Override
						public void onConfirm() {
							new DeleteTask(selected_delete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});
				break;
			case R.id.item_cancel:
				// Leaving edit mode restores the default menu group and drops the adapter
				// selection.
				editMode = false;
				menu.setGroupVisible(R.id.defaultMenu,true);
				menu.setGroupVisible(R.id.editedMenu, false);
				this.adapter.clearSelection();
				break;

			case R.id.item_edit:
				if (images.size() < 1) {
					Toast.makeText(getActivity(),"There is no items to edit", Toast.LENGTH_SHORT).show();
					return true;
				}

				menu.setGroupVisible(R.id.defaultMenu,false);
				menu.setGroupVisible(R.id.editedMenu, true);
				editMode = true;
				// Enters edit mode with position -1. The long-press "Select Multiple" entry passes
				// the pressed position instead.
				this.adapter.selectItem(-1,0);
				break;
				
			case R.id.item_hide:
				final ArrayList<String> selected_lock = this.adapter.getSelectedPaths();
				if (selected_lock.isEmpty()){
					Toast.makeText(context,"Please select some items to lock",Toast.LENGTH_SHORT).show();
					return true;
				}
				// Locking needs a separate app, found by its package name. Without it a feature
				// dialog is shown instead of the move/copy choice.
				if (!DialogHelper.isPackageInstalled("smart.calculator.gallerylock",context.getPackageManager())){
					AppUtils.showFeatureDialog(MyDownloadsActivity.instance);
				} else {
					showHideDialog(selected_lock);
				}
				break;
				
			case R.id.item_play:
				if (images.size() < 1){
         		    AppUtils.showToast(context,"There is no items to play");
          		    return true;
         	 	}

				// Opens the viewer with play set. Unlike onItemClick, no position is passed here.
				intent = new Intent(context, ViewImageActivity.class);
				intent.putExtra("play", true);
				break;

			case R.id.item_rate:
				// Tries the store app URI first and falls back to the web page when no activity
				// handles the market scheme.
				try {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri
				            .parse("market://details?id="+context.getPackageName())));
				} catch (ActivityNotFoundException anfe) {
				    startActivity(new Intent(Intent.ACTION_VIEW,
				            Uri.parse("http://play.google.com/store/apps/details?id="+context.getPackageName())));
				}
				break;

			default:
				// Unknown items go to the superclass and skip the intent start below.
				return super.onOptionsItemSelected(item);
		}
		
		// Only the share and play cases reach this with a non-null intent.
		if (intent != null) startActivity(intent);
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onItemLongClick(final int position) {
		// Stored for onActivityResult, which removes this position after a successful single-item
		// move.
		selectedPosition = position;
		// The switch below relies on this order of indices: 0 Details, 1 Share, 2 Repost, 3
		// Delete, 4 Wallpaper, 5 Hide, 6 Select Multiple.
		final CharSequence[] items = new CharSequence[]{"Details","Share","Repost","Delete","Set as wallpaper","Hide into locker", "Select Multiple"};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Take Action");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				switch (i){
					case 1:
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(images.get(position).path)));
						startActivity(Intent.createChooser(intent,"Share Picture Via.."));
						break;
					case 2:
						// Any exception from the targeted share, such as ActivityNotFoundException
						// when the target package is absent, is reported with the not-installed
						// toast.
						try {
							shareToInstagram("image/*", images.get(position).path);
						} catch (Exception e) {
							Toast.makeText(MyImagesFragment.this.getActivity(),"Instagram is not installed on your phone to perform repost",Toast.LENGTH_LONG).show();
						}
						break;
					case 3:
						DialogHelper.showConfirmDialog(MyDownloadsActivity.instance, new DialogHelper.ConfirmListener() {
							@Override
							public void onConfirm() {
								new DeleteSingleTask(position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						});
						break;
					case 4:
						// Decoding and setting the wallpaper run off the main thread. done stays
						// false if setBitmap throws, which picks the failure toast.
						new AsyncTask<Void, Void, Void>()
						{
							boolean done;

							@Override
							protected Void doInBackground(Void... voids) {
								Bitmap bm = BitmapFactory.decodeFile(images.get(position).path);
								WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
								try {
									wallpaperManager.setBitmap(bm);
									// The screen size from AppUtils is passed as a hint after the
									// bitmap is set.
									wallpaperManager.suggestDesiredDimensions(AppUtils.screenWidth, AppUtils.screenHeight);
									done = true;
								} catch (IOException e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void aVoid) {
								Toast.makeText(getActivity(),done ? "Wallpaper Set" : "Something wrong. Try again later.",Toast.LENGTH_SHORT).show();
							}

							@Override
							protected void onPreExecute() {
								Toast.makeText(getActivity(),"Applying...",Toast.LENGTH_SHORT).show();
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						break;
					case 0 :
						MediaItem item =images.get(position);
						String name = item.path;
						String filename = new File(name).getName();
						// Only file names containing a triple underscore count as having post
						// information. Other files get a toast, and the handler returns early.
						int idx = filename.lastIndexOf("___");
						if (idx < 0){
							Toast.makeText(MyImagesFragment.this.context,"Post information available for newly saved pictures after recent Update",Toast.LENGTH_LONG).show();
							return;
						}
						Intent intent1 = new Intent(context, IFrameActivity.class);
						intent1.putExtra("filePath", name);
						startActivity(intent1);
						MyDownloadsActivity.instance.showAd();
						break;
					case 5:
						// Wraps the single path in a list so that the same lock dialog serves
						// single and multi selection.
						ArrayList<String> selected_lock = new ArrayList<String>();
						selected_lock.add(images.get(position).path);
						
						if (!DialogHelper.isPackageInstalled("smart.calculator.gallerylock", context.getPackageManager())){
							AppUtils.showFeatureDialog(MyDownloadsActivity.instance);
						} else {
							showHideDialog(selected_lock);
						}
						break;
					case 6:
						menu.setGroupVisible(R.id.defaultMenu,false);
						menu.setGroupVisible(R.id.editedMenu, true);
						editMode = true;
						// Enters edit mode with the pressed item already selected.
						adapter.selectItem(position,0);
						break;
						default:break;
				}
			}

		});
		builder.show();
	}

	/**
	 * Sends one file to a single fixed package through setPackage. If that package is missing,
	 * startActivity throws, and the long-press caller catches it.
	 */
	private void shareToInstagram(String type, String path) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(type);
		Uri uri = Uri.fromFile(new File(path));
		share.setPackage("com.dalnera.android");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(share);
	}

	/**
	 * Deletes a batch of items chosen in edit mode behind a horizontal progress dialog, then
	 * removes the deleted ones from the grid.
	 */
	class DeleteTask extends AsyncTask<Void, Integer, Void> {
		ArrayList<MediaItem> files;
		/**
		 * Holds the items whose files are gone after the attempt. Only these leave the grid, so
		 * items whose delete failed stay visible.
		 */
		ArrayList<MediaItem> removed = new ArrayList<MediaItem>();
		ProgressDialog progressDialog;
		
		public DeleteTask(ArrayList<MediaItem> selected_delete) {
			files = selected_delete;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MyDownloadsActivity.instance);
			progressDialog.setTitle("Deleting");
			progressDialog.setMessage("Deleting files...");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			// The maximum is the batch size, so each publishProgress step moves the bar one item.
			// With 4 files it runs 1 to 4.
			progressDialog.setMax(files.size());
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			int i = 0;
			for (MediaItem item : files){
				File file = new File(item.path);
				// An item counts as removed if delete succeeds or the file no longer exists. A
				// file that was already gone is therefore still dropped from the grid and the
				// media store.
				if (file.delete() || !file.exists()){
					removed.add(item);
					AppUtils.removeFromMediaStore(MyImagesFragment.this.context, file, "image/*");
				}
				// Progress is published for every item, deleted or not, so the bar always reaches
				// the maximum.
				publishProgress(++i);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Any exception in these steps is caught and ignored, so a failure part way through
			// skips the remaining steps without a message.
			try{
			if (progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			editMode = false;
			// The adapter holds images itself, so the removed entries leave the list and the grid
			// here, on the main thread.
			adapter.removeItems(removed);
			updateEmptyView();
			adapter.clearSelection();
			menu.setGroupVisible(R.id.defaultMenu, true);
			menu.setGroupVisible(R.id.editedMenu, false);
			MyApplication.getInstance().showInterstitialIfReady();
			}catch(Exception e){}
			super.onPostExecute(aVoid);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Public entry for removing one position. Exceptions from the adapter are swallowed, and the
	 * empty view is refreshed either way.
	 */
	public void removeItem(int itemPosition) {
		try {
			this.adapter.removeItem(itemPosition);
		} catch (Exception e) {
		}
		updateEmptyView();
	}

	/**
	 * Reads the size of images, so it must run after the list has changed.
	 */
	private void updateEmptyView(){
		if (images.size() > 0) emptyView.setVisibility(View.GONE);
		else {
			emptyView.setText("You don't have any saved pictures");
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(int position) {
		Intent intent = new Intent(context, ViewImageActivity.class);
		// Passes only the index into images. The host activity's ad is shown only when that
		// activity instance exists.
		intent.putExtra("position", position);
		startActivity(intent);
		if (MyDownloadsActivity.instance != null) MyDownloadsActivity.instance.showAd();
	}

	/**
	 * Offers to move or copy the pictures into the locker through an implicit action. Both buttons
	 * send the same intent and differ only in doCut and isCut. Request code 215 ties the result to
	 * onActivityResult, and a failed start shows an update dialog.
	 */
	private void showHideDialog(final ArrayList<String> selected_lock) {
		final Dialog dialog = new Dialog(getActivity(),R.style.CustomDialogTheme);
		View view = getActivity().getLayoutInflater().inflate(R.layout.delete_dialog, null);
		
		TextView tv = (TextView) view.findViewById(R.id.textView1);
		tv.setTypeface(AppUtils.typeface);
		tv.setText("HIDE OPTIONS");
		tv = (TextView) view.findViewById(R.id.tv_dialogText);
		tv.setTypeface(AppUtils.typeface);
		tv.setText("choose option for your selected picture(s)");
		
		dialog.setContentView(view);
		tv = (TextView) view.findViewById(R.id.tvDelete);
		tv.setText("MOVE");
		tv = (TextView) view.findViewById(R.id.tvCancel);
		tv.setText("KEEP A COPY");
		view.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Set before starting so that onActivityResult knows to remove the moved items.
				isCut = true;
				Intent intent = new Intent("ACTION_LOCK_FROM_SHARE_ACTIVITY");
				intent.putExtra("doCut", true);
				intent.putExtra("type", "insta_pics");
				intent.putStringArrayListExtra(Intent.EXTRA_STREAM, selected_lock);
				try {
					startActivityForResult(intent,215);	
				} catch (Exception e) {
					DialogHelper.showUpdateDialog(MyDownloadsActivity.instance);
				}
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isCut = false;
				Intent intent = new Intent("ACTION_LOCK_FROM_SHARE_ACTIVITY");
				intent.putExtra("doCut", false);
				intent.putExtra("type", "insta_pics");
				intent.putStringArrayListExtra(Intent.EXTRA_STREAM, selected_lock);
				try {
					startActivityForResult(intent,215);	
				} catch (Exception e) {
					DialogHelper.showUpdateDialog(MyDownloadsActivity.instance);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}

	/**
	 * Deletes the one item at the long-pressed position. The position is fixed when the task is
	 * created and read again in the background.
	 */
	class DeleteSingleTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		int position;
		boolean deleted;
		public DeleteSingleTask(int position){
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("deleting..");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			progressDialog.setMax(1);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// The item is looked up by position when the task runs, not when it was created.
			MediaItem item = images.get(position);
			File file = new File(item.path);
			// The gallery is refreshed if the file is missing or was deleted. A failed delete of
			// an existing file leaves the item in place, in the grid too.
			if (!file.exists() || file.delete()) {
				AppUtils.removeFromMediaStore(getActivity(), new File(item.path), "image/*");
				deleted = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			try{
			if (progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// Removes the item from the adapter only when its file is gone, while updateEmptyView
			// runs regardless.
			if (adapter != null && deleted){
				MyImagesFragment.this.adapter.removeItem(position);
			}
			updateEmptyView();
			}catch(Exception e){}
			super.onPostExecute(aVoid);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 215 matches the request code in showHideDialog. Cancelled results change nothing.
		if (requestCode == 215 && resultCode == Activity.RESULT_OK){
			// A copy leaves the pictures in place, so only a move removes entries. With a
			// multi-selection all selected items go; otherwise the long-pressed position goes.
			if (isCut){
				ArrayList<MediaItem> selected = adapter.getSelectedItems();
				if (selected.size() > 0){
					images.removeAll(selected);
				} else {
					images.remove(selectedPosition);
				}
			}
			// Any successful lock result leaves edit mode.
			editMode = false;
			menu.setGroupVisible(R.id.defaultMenu,true);
			menu.setGroupVisible(R.id.editedMenu, false);
			adapter.clearSelection();
			updateEmptyView();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		 if (adView != null) {
		    adView.resume();
		  }
		// Focus is taken on each resume so that the key listener receives the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {

		        // Back on key-up leaves edit mode and is consumed. Outside edit mode it returns
		        // false, so the activity handles back as usual.
		        if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
		            if (!editMode) return false;
		        	editMode = false;
					menu.setGroupVisible(R.id.defaultMenu,true);
					menu.setGroupVisible(R.id.editedMenu, false);
					adapter.clearSelection();
		            return true;
		        }
		        return false;
		    }
		});
		super.onResume();
	}

	@Override
	public void onPause() {
		 if (adView != null) {
		    adView.pause();
		  }
		super.onPause();
	}

	  @Override
	  public void onDestroy() {
	    if (adView != null) {
	      adView.destroy();
	    }
	    // Cleared so that the static field does not keep a destroyed fragment.
	    instance = null;
	    super.onDestroy();
	}
}
