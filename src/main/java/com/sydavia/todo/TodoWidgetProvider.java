package com.sydavia.todo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class TodoWidgetProvider extends AppWidgetProvider {

    /**
     * Looks up the AppWidgetManager itself, so callers that only hold a Context and a widget id
     * can redraw one widget.
     */
    public static void updateWidget(Context context, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Rebuilds the whole widget each call; the sign-in view shows only when no lists are loaded,
     * since that is the only case where getSelectedList returns null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {
        // Get the layout for the App Widget
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.todo_widget_layout);


        // Find the currently selected list
        TodoList selectedList = TodoWidgetService.getSelectedList(context, appWidgetId);

        // if no list was found then show sign-in view
        if (selectedList == null) {
            // Both visibilities are set in each branch because a widget can switch between sign-in
            // and list states across updates.
            views.setViewVisibility(R.id.todo_widget_view, View.GONE);
            views.setViewVisibility(R.id.todo_widget_sign_in, View.VISIBLE);

            //Intent to show MainActivity
            Intent intent = new Intent(context, MainActivity.class);
            // PendingIntents match on request code and intent but not extras, and
            // FLAG_UPDATE_CURRENT replaces the extras of an existing match.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.todo_widget_sign_in, pendingIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Return early so the list, footer and add-item views are never bound without a
            // selected list.
            return;
        }

        views.setViewVisibility(R.id.todo_widget_sign_in, View.GONE);
        views.setViewVisibility(R.id.todo_widget_view, View.VISIBLE);

        // ListSelect Pending intent
        Intent intent = new Intent(context, ListSelectDialog.class);
        // Carries this widget's id so the chosen list can be stored under this widget's key.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.todo_widget_selected_list, pendingIntent);

        views.setTextViewText(R.id.todo_widget_selected_list_text, selectedList.name);

        // Add task Pending Intent
        Intent addTaskIntent = new Intent(context, MainActivity.class);
        // The action keeps this intent apart from the sign-in intent, which shares request code 1
        // and MainActivity; extras alone would not.
        addTaskIntent.setAction(TodoWidgetService.ACTION_ADD_ENTRY);
        addTaskIntent.putExtra(TodoWidgetService.EXTRA_SELECTED_LIST_KEY, selectedList.key);
        addTaskIntent.setData(Uri.parse(addTaskIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent addTaskPendingIntent = PendingIntent.getActivity(context,
                        1, addTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.todo_widget_add_item, addTaskPendingIntent);

        // Set up the collection
        Intent adapterIntent = new Intent(context, TodoWidgetService.class);
        adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // When intents are compared, the extras are ignored, so we need to embed the extras
        // into the data so that the extras will not be ignored.
        adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.todo_widget_list_view, adapterIntent);

        // The empty view is displayed when the collection has no items. It should be a sibling
        // of the collection view.
        views.setEmptyView(R.id.todo_widget_list_view, R.id.todo_widget_empty_view);

        // Here we setup the a pending intent template. Individuals items of a collection
        // cannot setup their own pending intents, instead, the collection as a whole can
        // setup a pending intent template, and the individual items can set a fillInIntent
        // to create unique behavior on an item to item basis.
        Intent rowTemplateIntent = new Intent(context, MainActivity.class);
        rowTemplateIntent.putExtra(TodoWidgetService.EXTRA_SELECTED_LIST_KEY, selectedList.key);
        rowTemplateIntent.setData(Uri.parse(rowTemplateIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent rowTemplatePendingIntent = PendingIntent.getActivity(context,
                2, rowTemplateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.todo_widget_list_view, rowTemplatePendingIntent);

        // Footer
        Date lastSync = TodoWidgetService.getLastSyncDate();
        // Medium date with short time in the default locale.
        DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

        // Expects getLastSyncDate to return a non-null date.
        views.setTextViewText(R.id.todo_widget_footer, dateFormat.format(lastSync));

        // Footer click opens the selected list in the app
        Intent footerIntent = new Intent(context, MainActivity.class);
        footerIntent.putExtra(TodoWidgetService.EXTRA_SELECTED_LIST_KEY, selectedList.key);
        footerIntent.setData(Uri.parse(footerIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent footerPendingIntent = PendingIntent.getActivity(context,
                3, footerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.todo_widget_footer, footerPendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Must follow updateAppWidget so the collection reloads its rows after the new adapter and
        // selection are in place.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.todo_widget_list_view);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Drops the stored list selection of each removed widget so stale keys do not pile up.
        TodoWidgetService.onWidgetsDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
       super.onUpdate(context, appWidgetManager, appWidgetIds);
        // There may be multiple widgets active, so update all of them
        TodoWidgetService.sync();
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
