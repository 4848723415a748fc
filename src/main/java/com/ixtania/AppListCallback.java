/*
 * Receives the filtered list of promoted apps once loading finishes.
 */
package com.ixtania;

import java.util.ArrayList;

public interface AppListCallback {
    void onAppsLoaded(ArrayList<StoryAdInfo> apps);
}
