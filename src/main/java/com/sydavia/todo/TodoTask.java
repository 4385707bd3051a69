/*
 * Holds one task parsed from a JSON object: uuid, listId, listName and displayString are required
 * and throw JSONException when absent, while overdue and starred default to false.
 */
package com.sydavia.todo;

import org.json.JSONException;
import org.json.JSONObject;

class TodoTask {
	public String uuid;
	public int listId;
	public String listName;
	public String displayString;
	public String dueDateDisplayString;
	public boolean overdue;
	public boolean starred;

	public boolean isStarred()
	{
		return starred;
	}
	public boolean isOverdue() {
		return overdue;
	}
	/**
	 * Treats both a null and an empty due-date string as having no due date.
	 */
	public boolean hasDueDate() {
		return dueDateDisplayString != null && !dueDateDisplayString.isEmpty();
	}

	public TodoTask(JSONObject sourceTask) throws JSONException {
		uuid = sourceTask.getString("uuid");
		listId = sourceTask.getInt("listId");
		listName = sourceTask.getString("listName");
		displayString = sourceTask.getString("displayString");
		overdue = sourceTask.optBoolean("overdue", false);
		starred = sourceTask.optBoolean("starred", false);
		dueDateDisplayString = TodoWidgetService.getStringFromJSON(sourceTask, "dueDateDisplayString");
	}
}
