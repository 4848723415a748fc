package com.config;

import android.content.Context;
import android.preference.PreferenceManager;

import photo.video.instaandro.R;

/**
 * Holds no state. Each call reads the preference again, so a changed "appsUrl" takes effect on the
 * next call.
 */
public class ServerConfig {

    /**
     * The address of the promoted-apps list: the "appsUrl" preference, or the apps_url string
     * when it is not set.
     */
    public static String getAppsUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("appsUrl", context.getString(R.string.apps_url));
    }
}
