package photo.video.instaandro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crash.FirebaseCrash;
import com.dalnera.data.DIS;
import com.dalnera.data.MediaItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class IFrameActivity extends AppCompatActivity {
	private AdView adView;
	WebView webView;
	View infoView;
	/**
	 * Set only when the activity starts with a url extra. A null value stops injectScripts from
	 * sending the HTML back and makes the menu action fall back to shortcode.
	 */
	String sourceUrl;
	/**
	 * Set only in the filePath branch of onCreate.
	 */
	String shortcode;
	/**
	 * Media found on the current page. It is cleared at the start of each parse and on
	 * pull-to-refresh, and read by the dialog and the floating button.
	 */
	ArrayList<MediaItem> downloads = new ArrayList<>();
	SwipeRefreshLayout swipeRefresh;
	/**
	 * Uses the page title as the action bar title and hides the info view once a title arrives.
	 */
	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			getSupportActionBar().setTitle(title);
			infoView.setVisibility(View.GONE);
			super.onReceivedTitle(view, title);
		}
	};

	/**
	 * Follows entry_data.PostPage[0].graphql.shortcode_media in the shared-data JSON, reading each
	 * nested object as a string and parsing it again. Any missing key or parse error falls back to
	 * parseMetaTags.
	 */
	private void parseHtml(String result, String sourceUrl) {
		// Clearing first keeps media from an earlier page load from being offered again.
		downloads.clear();
		Document document = Jsoup.parse(result);
		String media_json = null;
		Elements javascripts;
		try {
			javascripts = document.select("script[type=text/javascript]");
		} catch (Exception e1) {
			parseMetaTags(result, sourceUrl);
			return;
		}
		if (javascripts != null) {
			for (int index = 0; index < javascripts.size(); index++) {
				// Each element becomes its outer HTML, so the replace calls below must match the
				// exact opening tag text. If they don't, the leftover text fails to parse as JSON
				// and the meta-tag fallback runs.
				String javascript = "" + javascripts.get(index);
				// If several scripts match, the last one wins.
				if (javascript.contains("window._sharedData =")) {
					media_json = javascript.replace("<script type=\"text/javascript\">window._sharedData = ", "");
					media_json = media_json.replace(";</script>", "");
				}
			}
			if (media_json == null) {
				parseMetaTags(result, sourceUrl);
				return;
			}
			try {
				JSONObject media_json_object = new JSONObject("" + media_json);
				JSONObject entry_data = new JSONObject(media_json_object.getString("entry_data"));
				JSONArray postpage = new JSONArray(entry_data.getString("PostPage"));
				JSONObject object0 = postpage.getJSONObject(0);
				JSONObject graphql = new JSONObject(object0.getString("graphql"));
				if (!graphql.has("shortcode_media")) {
					parseMetaTags(result, sourceUrl);
					return;
				}
				JSONObject shortcode_media = new JSONObject(graphql.getString("shortcode_media"));
				JSONObject owner = new JSONObject(shortcode_media.getString("owner"));
				String username = owner.getString("username");
				String shortCode = shortcode_media.getString("shortcode");


				// For a single post the link is display_url, or video_url when is_video is true.
				String sourceLink = shortcode_media.getString("display_url");
				boolean isVideo = shortcode_media.getBoolean("is_video");
				if (isVideo) {
					sourceLink = shortcode_media.getString("video_url");
				}

				// display_url if not video
				// video_url if video
				// edge_sidecar_to_children -> edges
				try {
					// Each child of a multi-item post is named with a 1-based position, e.g.
					// user_2___ABC___.jpg for the second child. Both naming forms keep the
					// shortcode between the first and last triple underscore, which onCreate
					// relies on when it reopens a saved file.
					if (shortcode_media.has("edge_sidecar_to_children")) {
						JSONObject sidecar = new JSONObject(shortcode_media.getString("edge_sidecar_to_children"));
						JSONArray media_array = new JSONArray(sidecar.getString("edges"));
						for (int i = 0; i < media_array.length(); i++) {
							JSONObject edge = media_array.getJSONObject(i);
							JSONObject nodeObject = new JSONObject(edge.getString("node"));
							sourceLink = nodeObject.getString("display_url");
							isVideo = nodeObject.getBoolean("is_video");
							if (isVideo) {
								sourceLink = nodeObject.getString("video_url");
							}
							addDownload(sourceLink, username + "_" + (i + 1) + "___" + shortCode + "___"
									+ (isVideo ? ".mp4" : ".jpg"), isVideo, sourceUrl);
						}
					} else {
						addDownload(sourceLink, username + "___" + shortCode + "___" + (isVideo ? ".mp4" : ".jpg"), isVideo, sourceUrl);

					}

				} catch (Exception e) {
					// If reading the children fails, the post-level link is offered instead.
					addDownload(sourceLink, username + "___" + shortCode + "___" + (isVideo ? ".mp4" : ".jpg"), isVideo, sourceUrl);

				}
				// The dialog appears only when at least one link passed the length check in
				// addDownload.
				if (!downloads.isEmpty()) {
					showDownloadDialog();
				}


			} catch (Exception e) {
				parseMetaTags(result, sourceUrl);
			}
		} else {
			parseMetaTags(result, sourceUrl);
		}
	}

	/**
	 * Skips null links and any link shorter than 10 characters. This also drops the empty string
	 * that findFirstMatch returns when nothing matches.
	 */
	private void addDownload(String url, String fileName, boolean isVideo, String postUrl) {
		if (url != null) {
			if (url.length() < 10) return;
			MediaItem item = new MediaItem(url, fileName, isVideo, postUrl);
			downloads.add(item);
		}
	}

	/**
	 * Reads og:video, or else og:image, from the raw HTML with regexes. The file name is the last
	 * path segment of og:url wrapped in triple underscores, e.g. ___ABC___.mp4. Any exception is
	 * reported to the crash reporter instead of being thrown.
	 */
	private void parseMetaTags(String result, String sourceUrl) {
		try {
			String videoContent = findFirstMatch(result, "property=\"og:video\" content=\"([^\"]+)\"");
			// findFirstMatch never returns null, so this length check alone decides between the
			// video and image branches.
			if (videoContent != null && videoContent.length() > 10) {
				String shortCode = findFirstMatch(result, "property=\"og:url\" content=\"([^\"]+)\"");
				shortCode = "___" + new File(shortCode).getName() + "___";
				addDownload(videoContent, shortCode + ".mp4", true, sourceUrl);
				if (!downloads.isEmpty()) {
					showDownloadDialog();
				}
				return;
			} else {
				String imageContent= findFirstMatch(result, "property=\"og:image\" content=\"([^\"]+)\"");
				String shortCode = findFirstMatch(result, "property=\"og:url\" content=\"([^\"]+)\"");
				shortCode = "___" + new File(shortCode).getName() + "___";
				addDownload(imageContent, shortCode + ".jpg", false, sourceUrl);
				if (!downloads.isEmpty()) {
					showDownloadDialog();
				}
				return;
			}

		} catch (Exception e) {
			FirebaseCrash.report(new Exception("IFRAMEActivity parseLinksFromHtml" + e));
		}
	}


	/**
	 * Returns group 1 of the first match, or an empty string when nothing matches, so every
	 * pattern passed in needs one capturing group.
	 */
	private static String findFirstMatch(String text, String regex) {
		// Compile regex
		Pattern pattern = Pattern.compile(regex);
		// Match regex
		Matcher matcher = pattern.matcher(text);
		// Return the first group of the first match
		while (matcher.find()) {
			return matcher.group(1);
		}
		return "";
	}

	/**
	 * Makes the floating download button visible so that onClickDownload can reopen the dialog,
	 * then asks before downloading. Any exception while building or showing the dialog is
	 * swallowed.
	 */
	private void showDownloadDialog() {
		try {
			findViewById(R.id.floatingDownloadBtn).setVisibility(View.VISIBLE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Download");
			builder.setMessage("Do you want to download files?");
			builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Each item goes to the DIS service as a separate start request, with a
					// one-element list under listSources.
					for (MediaItem item : downloads) {
						Intent intent = new Intent(getApplicationContext(), DIS.class);
						ArrayList<MediaItem> itemList = new ArrayList<>();
						itemList.add(item);
						intent.putExtra("listSources", itemList);
						startService(intent);
					}
				}
			});
			builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e) {
		}
	}


	@Override
	public void onBackPressed() {

		// Back steps through the WebView history before it leaves the activity.
		if (webView.canGoBack()) {

			webView.goBack();
			return;

		}
		super.onBackPressed();
	}

	/**
	 * Click handler for the floating button. It shows the dialog again, or shows a toast when
	 * nothing was found.
	 */
	public void onClickDownload(View v) {
		if (!downloads.isEmpty()) {
			showDownloadDialog();
		} else {
			Toast.makeText(this, "no downloads", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iframe);
		infoView = findViewById(R.id.textView1);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				findViewById(R.id.rl_ad).setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		webView = (WebView) findViewById(R.id.webView1);
		// JavaScript must be enabled for the javascript: urls in injectScripts to run.
		webView.getSettings().setJavaScriptEnabled(true);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
		if (getIntent().hasExtra("url")) {
			sourceUrl = getIntent().getStringExtra("url");
			// Refresh drops the found media and hides the button before it reloads, because the
			// next load parses the page again.
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					downloads.clear();
					findViewById(R.id.floatingDownloadBtn).setVisibility(View.GONE);
					webView.loadUrl(sourceUrl);
				}
			});
			webView.loadUrl(sourceUrl);

		} else {
			// Without a url extra, a filePath extra is required, since new File throws on a null
			// path.
			String fPath = getIntent().getStringExtra("filePath");
			String shortCode = new File(fPath).getName();
			// Collapses a run of four underscores, as when a username ending in '_' meets the
			// triple-underscore separator, so that indexOf finds the real separator. Two passes
			// bring runs of up to five underscores down to three.
			if (shortCode.contains("____")) {
				shortCode = shortCode.replace("____", "___");
			}
			if (shortCode.contains("____")) {
				shortCode = shortCode.replace("____", "___");
			}
			// the shortcode sits between the first and the last "___" of the file name
			shortCode = shortCode.substring(shortCode.indexOf("___") + 3, shortCode.lastIndexOf("___"));

			webView.loadUrl("http://dalnera.com/p/" + shortCode);
			this.shortcode = shortCode;
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					webView.loadUrl("http://dalnera.com/p/" + shortcode);
				}
			});
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				findViewById(R.id.textView1).setVisibility(View.GONE);
			}
		});
		// Only the client set last is active, so page-finished handling happens in
		// SourceWebViewClient.
		webView.setWebViewClient(new SourceWebViewClient());
		webView.setWebChromeClient(chromeClient);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.iframe, menu);
		return true;
	}



	@Override
	@SuppressLint("NewApi")
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		// Opens the post in a specific external app by package name, using sourceUrl when it is
		// set and otherwise the page built from shortcode. If the app is missing, a toast appears,
		// and the item then falls through to the superclass.
		if (id == R.id.action_insta) {
			try {
				Uri uri = Uri.parse(sourceUrl != null ? sourceUrl : "http://dalnera.com/p/" + shortcode);
				Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

				likeIng.setPackage("com.dalnera.android");

				startActivity(likeIng);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Instagram not found", Toast.LENGTH_SHORT).show();
				// Instagram App is not installed on your device
			}


		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The banner ad is paused, resumed and destroyed in step with the activity.
	 */
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	/**
	 * A custom WebViewClient, injecting additional JavaScript on loaded pages.
	 */
	private class SourceWebViewClient extends WebViewClient {

		/**
		 * Removes a page element and, when a source url is set, sends the page html back through a source:// url.
		 */
		private void injectScripts() {

			webView.loadUrl("javascript:document.getElementsByClassName('bR_3v Fzijm')[0].remove();");
			if (sourceUrl != null) {
				webView.loadUrl("javascript:this.document.location.href = 'source://' + encodeURI(document.documentElement.innerHTML);");
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Stops the pull-to-refresh spinner once the reload finishes.
			if (swipeRefresh.isRefreshing()) {
				swipeRefresh.setRefreshing(false);
			}
			injectScripts();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The default handling cancels the load on an SSL error.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("source://")) {
				// Receive document source
				try {
					String source = URLDecoder.decode(url, "UTF-8").substring(9);
					parseHtml(source, sourceUrl);
					return true;
				} catch (UnsupportedEncodingException e) {
					Log.e("123456", "failed to decode source", e);
				}
			} else {
				// Every other url loads in this same WebView instead of being handed to another
				// app. Returning true keeps the WebView from loading it a second time.
				view.loadUrl(url);
			}
			return true;
		}
	}
}
