/*
 * Bridges JavaScript calls from a Cordova web view to the widget code in WidgetService. execute
 * dispatches the "setData" and "getWidgetCount" actions and returns false for any other action,
 * which Cordova treats as unknown. setData requires a JSON object as the first argument, stores it
 * and echoes it back on success. getWidgetCount returns how many widget instances of this package
 * are placed.
 */
package com.sydavia.cordova.widget;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetPlugin extends CordovaPlugin {

    private static final String LOG_TAG = "WidgetPlugin";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Log.d(LOG_TAG, "executing " + action);

        // Returning true only says the action was handled; success or failure reaches JavaScript
        // through the callback context.
        if ("setData".equals(action)) {
            setData(args, callbackContext);
            return true;

        } else if ("getWidgetCount".equals(action)) {
            getWidgetCount(args, callbackContext);
            return true;
        }

        return false;
    }

    private void setData(JSONArray args, CallbackContext context) {
        JSONObject data;

        // An empty args array is rejected here, before getJSONObject(0) would throw on the missing
        // index.
        if (args.length() < 1) {
            Log.d(LOG_TAG, "setData: no data argument received");
            context.error("data argument missing");
            return;
        }

        try {
            // This throws when the first element is not an object, such as a string or array, so
            // such input is reported as an error and never stored.
            data = args.getJSONObject(0);
        } catch (JSONException jsonException) {
            Log.d(LOG_TAG, "setData: failed to parse data argument");
            context.error("data argument is not a json object");
            return;
        }

        // Storing the data also broadcasts a widget update before the success result is sent.
        WidgetService.setData(cordova.getActivity().getApplicationContext(), data);
        context.sendPluginResult(new PluginResult(PluginResult.Status.OK, data));
    }

    private void getWidgetCount(JSONArray args, CallbackContext context) {
        // The count covers every widget provider of this package, and is 0 when none are placed.
        int widgetCount = WidgetService.getWidgetCount(cordova.getActivity().getApplicationContext());
        context.sendPluginResult(new PluginResult(PluginResult.Status.OK, widgetCount));
    }
}
