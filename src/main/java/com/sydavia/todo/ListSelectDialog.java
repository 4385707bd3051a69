package com.sydavia.todo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class ListSelectDialog extends Activity {

    private int widgetId;

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);

        // Setting the canceled result first means every early finish or dismissal reports
        // cancellation unless a pick replaces it.
        setResult(RESULT_CANCELED);
        // A transparent window leaves only the dialog visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A missing extra defaults to INVALID_APPWIDGET_ID, so the activity finishes.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        ArrayList<TodoList> lists = TodoWidgetService.getLists();
        // With no lists there is nothing to choose, so the activity ends with the canceled result.
        if (lists.size() == 0) {
            finish();
            return;
        }

        createSelectDialog(lists).show();
    }

    public Dialog createSelectDialog(ArrayList<TodoList> lists) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builder.setTitle("Select List");

        CharSequence[] items = new CharSequence[lists.size()];
        for (int i = 0; i < lists.size(); i++) items[i] = lists.get(i).name;

        builder.setItems(items, (dialog, index) -> {
            TodoList list = lists.get(index);
            Log.d("ListSelectActivity", "Selected item " + list.name + " at index " + index);
            TodoWidgetService.setSelectedList(this, widgetId, list);
            // A pick reports success with the widget's id, so a host that started this to place
            // the widget keeps it.
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
            finish();
        });

        // Leaving the dialog without a pick, such as with back or a tap outside it, also finishes
        // the activity, so no empty window stays open.
        builder.setOnDismissListener(dialog -> {
            Log.d("ListSelectActivity", "Dismissed");
            finish();
        });

        return builder.create();
    }
}
