package com.sydavia.todo;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

class TodoRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private Context context;
	private int widgetId;

	TodoRemoteViewsFactory(Context context, Intent intent) {
		this.context = context;
		// Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public void onCreate() {
		// nothing to do here
	}

	private TodoList getList()
	{
		// Looked up again on every call and may return null, which callers treat as no data.
		return TodoWidgetService.getSelectedList(context, widgetId);
	}

	@Override
	public void onDataSetChanged() {
		// nothing to do here either
	}

	@Override
	public void onDestroy() {
		// nothing to do here either
	}

	@Override
	public int getCount() {
		TodoList list = getList();
		// A null list yields zero rows.
		return list == null ? 0 : list.tasks.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		TodoList list = getList();
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.todo_widget_list_item);
		if (list == null || position >= list.tasks.size())
		{
			// The list is fetched again here, so it can be null or shorter even after getCount
			// reported rows.
			return row; // we have no data
		}

		TodoTask task = list.tasks.get(position);
		row.setTextViewText(R.id.todo_widget_item_title, task.displayString);

		// configure the subtitle view
		boolean showListName = list.showListName();
		boolean hasDueDate = task.hasDueDate();

		// the subtitle is usually visible, but if neither the task has a due date nor we show the list name, don't show it
		boolean showSubtitle = showListName || hasDueDate;
		row.setViewVisibility(R.id.todo_widget_item_subtitle, showSubtitle ? View.VISIBLE : View.GONE);
		if (showSubtitle) {
			// only show the due date if this task has one
			row.setViewVisibility(R.id.todo_widget_item_due_date, hasDueDate ? View.VISIBLE : View.GONE);
			if (hasDueDate)
			{
				// color the due date red if the item is overdue
				@ColorRes int colorResId = task.isOverdue() ? R.color.overdue : R.color.subtitle;
				int textColor = ContextCompat.getColor(context, colorResId);
				row.setTextColor(R.id.todo_widget_item_due_date, textColor);
				row.setTextViewText(R.id.todo_widget_item_due_date, task.dueDateDisplayString);
			}

			// only show the list name if the list key does not start with "list_"
			row.setViewVisibility(R.id.todo_widget_item_list_name, showListName ? View.VISIBLE : View.GONE);
			if (showListName) {
				row.setTextViewText(R.id.todo_widget_item_list_name, task.listName);
			}

			// the divider between the due date and list name is only shown if both of them
			// are visible
			row.setViewVisibility(R.id.todo_widget_item_subtitle_divider, showListName && hasDueDate ? View.VISIBLE : View.GONE);
		}

		// configure the star
		boolean isStarred = task.isStarred();
		row.setImageViewResource(R.id.todo_widget_item_star, isStarred ? R.drawable.ic_star : R.drawable.ic_star_border);

		// set up the click handlers for the whole entry string and the checkmark
		Intent openIntent = new Intent(TodoWidgetService.ACTION_OPEN_ENTRY);
		openIntent.putExtra(TodoWidgetService.EXTRA_LIST_ID, task.listId);
		openIntent.putExtra(TodoWidgetService.EXTRA_ENTRY_UUID, task.uuid);
		// Fill-in intents only carry extras; the platform merges them into the pending intent
		// template set on the collection view.
		row.setOnClickFillInIntent(R.id.todo_widget_item_content, openIntent);

		Intent checkIntent = new Intent(TodoWidgetService.ACTION_CHECK_TASK);
		checkIntent.putExtra(TodoWidgetService.EXTRA_LIST_ID, task.listId);
		checkIntent.putExtra(TodoWidgetService.EXTRA_ENTRY_UUID, task.uuid);
		row.setOnClickFillInIntent(R.id.todo_widget_item_checkbox, checkIntent);

		// set up the click handler for the star
		Intent starIntent = new Intent(TodoWidgetService.ACTION_TOGGLE_ENTRY_USER_TAG);
		starIntent.putExtra(TodoWidgetService.EXTRA_LIST_ID, task.listId);
		starIntent.putExtra(TodoWidgetService.EXTRA_ENTRY_UUID, task.uuid);
		row.setOnClickFillInIntent(R.id.todo_widget_item_star, starIntent);

		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Null lets the platform show its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions that shift when tasks move, hence hasStableIds returns false.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
