package com.sydavia.todo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TodoList {
	public String key;
	public String name;
	public ArrayList<TodoTask> tasks;

	public TodoList(JSONObject source) throws JSONException {
		tasks = new ArrayList<TodoTask>();
		key = source.getString("key");
		name = source.getString("name");
		JSONArray jsonTasks = source.getJSONArray("tasks");
		for (int i = 0; i < jsonTasks.length(); i++) {
			JSONObject sourceTask = jsonTasks.getJSONObject(i);
			tasks.add(new TodoTask(sourceTask));
		}
	}

	/**
	 * True for any key without the "list_" prefix; a key such as "list_5" gives false, so rows
	 * hide the list name.
	 */
	public boolean showListName() {
		return !key.startsWith("list_");
	}
}
