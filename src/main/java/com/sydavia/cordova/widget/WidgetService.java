/*
 * Holds the widget data in static fields, so the plugin and the widget providers in this process
 * share one copy. setData records the JSON object and a timestamp, then broadcasts
 * ACTION_APPWIDGET_UPDATE to each provider of this package that has placed widgets, passing those
 * widgets' IDs. Providers can then read the values through getData and getTimestamp. getProviders
 * finds this package's providers, and both getWidgetIds and notifyWidgetsDataChanged walk them
 * through AppWidgetManager. registerWidgets and unregisterWidgets keep a map from widget ID to
 * instance ID.
 */
package com.sydavia.cordova.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class WidgetService {

    private static final String LOG_TAG = "WidgetService";
    /**
     * Keyed by widget ID, so a widget registered again keeps only its latest instance ID.
     */
    private static HashMap<Integer, Integer> instanceIds = new HashMap<>();
    /**
     * Null until the first setData call, so getData returns null before then.
     */
    private static JSONObject data;
    private static Date timestamp;

    // Access
    // ------

    public static JSONObject getData() {
        return data;
    }

    public static Date getTimestamp() {
        return timestamp;
    }

    // Mutators
    // --------

    public static void setData(Context context, JSONObject data) {
        Log.d(LOG_TAG, "set data");
        // Data and timestamp are set before the broadcast, so a provider that handles the update
        // finds the new values.
        WidgetService.data = data;
        WidgetService.timestamp = new Date();
        notifyWidgetsDataChanged(context);
    }

    public static int getWidgetCount(Context context) {
        return getWidgetIds(context).size();
    }

    public static void registerWidgets(int[] widgetIds, int instanceId) {
        Log.d(LOG_TAG, "register view " + instanceId + " for " + widgetIds.length + " widgets");
        for (int widgetId : widgetIds) instanceIds.put(widgetId, instanceId);
    }

    public static void unregisterWidgets(int[] widgetIds) {
        Log.d(LOG_TAG, "unregister " + widgetIds.length + " widgets");
        // Removing an ID that was never registered leaves the map unchanged.
        for (int widgetId : widgetIds) instanceIds.remove(widgetId);
    }

    // Helpers
    // -------

    private static ArrayList<AppWidgetProviderInfo> getProviders(Context context) {
        String packageName = context.getPackageName();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // From API 26 the manager filters by package, and a null profile queries only the calling
        // user. Older versions list every installed provider, so the loop keeps those whose
        // component is in this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new ArrayList<>(widgetManager.getInstalledProvidersForPackage(packageName, null));
        } else {
            ArrayList<AppWidgetProviderInfo> providers = new ArrayList<>();
            for (AppWidgetProviderInfo info: widgetManager.getInstalledProviders()) {
                if (packageName.equals(info.provider.getPackageName())) {
                    providers.add(info);
                }
            }
            return providers;
        }
    }

    private static ArrayList<Integer> getWidgetIds(Context context) {
        ArrayList<Integer> ids = new ArrayList<>();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        for (AppWidgetProviderInfo info: getProviders(context)) {
            // IDs are gathered per provider, so two providers with 2 and 3 placed widgets yield 5
            // IDs.
            for (int id: widgetManager.getAppWidgetIds(info.provider)) {
                ids.add(id);
            }
        }

        return ids;
    }

    private static void notifyWidgetsDataChanged(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        for (AppWidgetProviderInfo info: getProviders(context)) {
            int[] widgetIds = widgetManager.getAppWidgetIds(info.provider);

            // Providers with no placed widgets are skipped, so no broadcast carries an empty ID
            // array.
            if (widgetIds.length == 0) {
                continue;
            }

            Class providerClass = null;
            try {
                // If the class cannot be loaded, the stack trace is printed and only this provider
                // is skipped; the loop goes on to notify the others.
                providerClass = Class.forName(info.provider.getClassName());
            } catch (ClassNotFoundException exception) {
                exception.printStackTrace();
            }

            if (providerClass == null) {
                continue;
            }

            // The explicit intent targets this provider class and carries only its own widget IDs.
            Intent updateIntent = new Intent(context, providerClass);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);

            context.sendBroadcast(updateIntent);
        }
    }
}
