/*
 * Fetches a JSON list of promoted apps from a server and reports the ones worth showing.
 * doInBackground downloads the body on a worker thread through downloadApps, then onPostExecute
 * runs parseApps on the main thread. parseApps builds StoryAdInfo entries, drops this app and apps
 * already installed, passes a non-empty list to the callback, and then hands the "appData" object
 * to AppUtils.checkForUpdate. Network and JSON errors are swallowed, so on any failure the
 * callback is simply not called.
 */
package com.ixtania;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.config.ServerConfig;
import com.dalnera.data.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListTask extends AsyncTask<Void, Void, String> {
    Activity activity;
    PackageManager packageManager;
    AppListCallback callback;
    private String url;

    public AppListTask(Activity activity, AppListCallback appListCallback) {
        this.activity = activity;
        packageManager = activity.getPackageManager();
        this.callback = appListCallback;
        // The URL is resolved once, at construction, from the application context.
        this.url = ServerConfig.getAppsUrl(activity.getApplicationContext());
    }

    protected String downloadApps(Void... params) {
        String responseString = null;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = client.newCall(request).execute();
            // The whole body is read as a string whatever the HTTP status, since OkHttp's execute
            // only throws on I/O failure; an IOException leaves the result null.
            responseString = response.body().string();
        } catch (IOException e) {
        }
        return responseString;
    }

    JSONArray apps = null;

    protected void parseApps(String responseString) {
        // Null means the download failed, so neither the callback nor the update check runs.
        if (responseString == null)
            return;
        ArrayList<StoryAdInfo> adInfoList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // Any other "success" value skips both delivering apps and the update check.
            if (jsonObject.getInt("success") == 1) {
                apps = jsonObject.getJSONArray("apps");
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject appJson = apps.getJSONObject(i);
                    String appName = appJson.getString("appName");
                    String link = appJson.getString("link");
                    String appIcon = appJson.getString("appIcon");
                    JSONArray itemArray = appJson.getJSONArray("items");
                    ArrayList<ImageInfo> items = new ArrayList<>();
                    for (int j = 0; j < itemArray.length(); j++) {
                        JSONObject item = itemArray.getJSONObject(j);
                        String imageUrl = item.getString("imageUrl");
                        String thumbUrl = item.getString("thumbUrl");
                        ImageInfo imageInfo = new ImageInfo(thumbUrl, imageUrl);
                        items.add(imageInfo);
                    }
                    String shortDesc = appJson.getString("shortDesc");
                    // The package name follows "?id=" in the store link
                    String pkgName = link.substring(link.lastIndexOf("?id=") + 4, link.length());
                    // The check is a substring test against this app's package name, so the host
                    // app is never advertised to itself. For example, a link ending in
                    // "?id=com.example.game" gives pkgName "com.example.game", which is dropped if
                    // installed.
                    if (!link.contains(activity.getPackageName()) && !isPackageInstalled(pkgName))
                        adInfoList.add(new StoryAdInfo(appName, appIcon, link, shortDesc, appJson.getString("btnText"), items));
                }

                // An empty list is never delivered, so callers only hear about non-empty results.
                if (adInfoList.size() > 0)
                    callback.onAppsLoaded(adInfoList);

                // This runs only after every app entry parsed; a missing key in any entry, or a
                // missing "appData", throws into the catch and skips the update check.
                JSONObject appData = jsonObject.getJSONObject("appData");
                AppUtils.checkForUpdate(activity, appData);
            }
        } catch (Exception e) {

        }
        super.onPostExecute(responseString);

    }

    /**
     * Any NameNotFoundException from the lookup counts as not installed.
     */
    boolean isPackageInstalled(String pkgName) {
        try {
            packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs on the background thread; the string result is handed to onPostExecute.
        return downloadApps(params);
    }

    @Override
    protected void onPostExecute(String responseString) {
        // Runs on the UI thread, so parseApps and the callback can touch views.
        parseApps(responseString);
    }
}
