package com.sydavia.todo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViewsService;

import com.sydavia.cordova.widget.WidgetService;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RemoteViewsService controlling the data being shown in the todo widget
 */
public class TodoWidgetService extends RemoteViewsService {

    public static final String ACTION_ADD_ENTRY = "SYDAVIA_ADD_ENTRY";
    public static final String ACTION_OPEN_ENTRY = "SYDAVIA_OPEN_ENTRY";
    public static final String ACTION_CHECK_TASK = "SYDAVIA_CHECK_TASK";
    public static final String ACTION_TOGGLE_ENTRY_USER_TAG = "SYDAVIA_TOGGLE_ENTRY_USER_TAG";

    public static final String EXTRA_ENTRY_UUID = "SYDAVIA_ENTRY_UUID";
    public static final String EXTRA_SELECTED_LIST_KEY = "SYDAVIA_SELECTED_LIST_KEY";
    public static final String EXTRA_LIST_ID = "SYDAVIA_LIST_ID";

    /**
     * Shared by every widget and replaced as a whole on each update, never edited in place.
     */
    private static ArrayList<TodoList> lists = new ArrayList<>();
    public static ArrayList<TodoList> getLists() { return lists; }

    private static void update() throws JSONException {
        // Reset first, so null data leaves an empty cache and the provider shows its sign-in view;
        // a parse error partway through keeps only the lists read before it.
        lists = new ArrayList<>();
        JSONObject data = WidgetService.getData();
        if (data == null) {
            return;
        }


        // Throws JSONException when the "lists" key is absent; sync() catches it, leaving the
        // cache empty.
        JSONArray jsonLists = data.getJSONArray("lists");
        Log.d("TodoWidgetService", "set " + jsonLists.length() + " lists");
        for (int i = 0; i < jsonLists.length() ; i ++) {
            JSONObject jsonList = jsonLists.getJSONObject(i);
            TodoList list = new TodoList(jsonList);
            lists.add(list);
        }

    }
    /**
     * An absent attribute and an explicit JSON null both give Java null, so callers need only one
     * check.
     */
    public static  String getStringFromJSON(JSONObject object, String attr) {
        if (!object.has(attr))
            return null;
        else if (object.isNull(attr))
            return null;
        else
            return object.optString(attr,null);
    }

    public static void sync() {

        // Errors are logged and swallowed, so callers never see a failed sync.
        try {
            update();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static Date getLastSyncDate() {
        return WidgetService.getTimestamp();
    }


    private final static String PREFS_NAME = "SYDAVIA_TODO_WIDGET";
    private final static String PREF_SELECTED_LIST_PREFIX = "selected_list_";
    private static SharedPreferences getWidgetPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    /**
     * For example, widget id 42 gives the key "selected_list_42".
     */
    private static String getSelectedListKey(int appWidgetId) {
        return PREF_SELECTED_LIST_PREFIX + appWidgetId;
    }

    /**
     * Returns the selected list for a widget with given appWidgetId
     * @param context Context
     * @param appWidgetId App widget id
     * @return the selected list, the first list if none is selected, or null if there are no lists.
     */
    public static TodoList getSelectedList(Context context, int appWidgetId) {
        // With no lists cached there is nothing to show or fall back to.
        if (lists.size() == 0) {
            return null;
        }

        SharedPreferences prefs = getWidgetPreferences(context);

        String selectedListKey = prefs.getString(getSelectedListKey(appWidgetId), null);
        if (selectedListKey != null) {
            // Matched by key, so a list removed since it was chosen falls through to the first
            // list.
            for (TodoList list : lists) {
                if (selectedListKey.equals(list.key))
                    return list;
            }
        }

        // if no list was selected, or if the selected one doesn't exist anymore, then just return the first list in the list
        return lists.get(0);
    }


    public static void setSelectedList(Context context, int appWidgetId, TodoList list) {
        SharedPreferences.Editor editor = getWidgetPreferences(context).edit();
        editor.putString(getSelectedListKey(appWidgetId), list.key);
        // apply() updates the in-memory preferences at once, so the redraw below already sees the
        // new key.
        editor.apply();
        TodoWidgetProvider.updateWidget(context, appWidgetId);
    }

    public static void onWidgetsDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = getWidgetPreferences(context).edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove(getSelectedListKey(appWidgetId));
        }
        editor.apply();
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Uses the application context so the factory does not hold on to this service.
        return new TodoRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
