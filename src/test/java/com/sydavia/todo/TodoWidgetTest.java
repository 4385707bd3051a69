package com.sydavia.todo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.sydavia.cordova.widget.WidgetService;

import java.text.DateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5 to 8: the widget draws itself and its rows, picks its list, and is removed. */
@RunWith(RobolectricTestRunner.class)
public class TodoWidgetTest {

    /**
     * Already wrapped in the argument array that exec passes on. The first Inbox task has a due
     * date and is overdue and starred, and the second has only a title and list name. The one Work
     * task is just as bare; the rows test relies on these differences.
     */
    static final String DATA = "[{\"lists\":["
            + "{\"key\":\"inbox\",\"name\":\"Inbox\",\"tasks\":["
            + "{\"uuid\":\"u1\",\"listId\":1,\"listName\":\"Inbox\",\"displayString\":\"Milk\","
            + "\"dueDateDisplayString\":\"Yesterday\",\"overdue\":true,\"starred\":true},"
            + "{\"uuid\":\"u2\",\"listId\":1,\"listName\":\"Inbox\",\"displayString\":\"Bread\"}]},"
            + "{\"key\":\"list_2\",\"name\":\"Work\",\"tasks\":["
            + "{\"uuid\":\"u3\",\"listId\":2,\"listName\":\"Work\",\"displayString\":\"Report\"}]}]}]";

    private final Application context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private TestApp app;

    @Before
    public void startApp() {
        // Each test starts as a new process does, before any data.
        WidgetService.setData(context, null);
        app = new TestApp();
    }

    @After
    public void closeApp() {
        app.close();
    }

    @Test
    public void widgetShowsSignInUntilListsArriveThenTheFirstList() {
        // Before any setData the widget shows only its sign-in view, and a tap on it starts
        // MainActivity.
        int widget = TestApp.placeWidgets(1)[0];
        assertEquals(View.VISIBLE, view(widget, R.id.todo_widget_sign_in).getVisibility());
        assertEquals(View.GONE, view(widget, R.id.todo_widget_view).getVisibility());
        assertEquals(MainActivity.class.getName(), tap(widget, R.id.todo_widget_sign_in).getComponent().getClassName());

        app.exec("setData", DATA);

        assertEquals(View.GONE, view(widget, R.id.todo_widget_sign_in).getVisibility());
        assertEquals(View.VISIBLE, view(widget, R.id.todo_widget_view).getVisibility());
        assertEquals("Inbox", text(widget, R.id.todo_widget_selected_list_text));
        // The footer must show WidgetService's sync time formatted with medium date and short
        // time; formatting the stored timestamp here keeps the check independent of the clock.
        String syncTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(WidgetService.getTimestamp());
        assertEquals(syncTime, text(widget, R.id.todo_widget_footer));
    }

    @Test
    public void aListMissingItsTasksKeepsTheListsBeforeIt() {
        TestApp.placeWidgets(1);
        // The middle list has no tasks array, and the result keeps only Inbox: list_3 after it is
        // dropped as well.
        app.exec("setData", "[{\"lists\":[{\"key\":\"inbox\",\"name\":\"Inbox\",\"tasks\":[]},"
                + "{\"key\":\"list_2\",\"name\":\"Work\"},{\"key\":\"list_3\",\"name\":\"Home\",\"tasks\":[]}]}]");

        assertEquals(1, TodoWidgetService.getLists().size());
        assertEquals("Inbox", TodoWidgetService.getLists().get(0).name);
    }

    @Test
    public void rowsShowTheTasksOfEachWidgetsList() {
        int[] widgets = TestApp.placeWidgets(2);
        app.exec("setData", DATA);
        // The second widget is pinned to Work directly, without the dialog; the first keeps the
        // default first list.
        TodoWidgetService.setSelectedList(context, widgets[1], TodoWidgetService.getLists().get(1));

        RemoteViewsService.RemoteViewsFactory inbox = factory(widgets[0]);
        assertEquals(2, inbox.getCount());
        // Applying the RemoteViews into a throwaway FrameLayout inflates a real row whose child
        // views can be read.
        View overdue = inbox.getViewAt(0).apply(context, new FrameLayout(context));
        assertEquals("Milk", ((TextView) overdue.findViewById(R.id.todo_widget_item_title)).getText().toString());
        assertEquals(context.getColor(R.color.overdue),
                ((TextView) overdue.findViewById(R.id.todo_widget_item_due_date)).getCurrentTextColor());
        // The dated row shows its subtitle divider and the undated one does not, each with the
        // filled or outlined star that its starred flag selects.
        assertEquals(View.VISIBLE, overdue.findViewById(R.id.todo_widget_item_subtitle_divider).getVisibility());
        assertEquals(R.drawable.ic_star, star(overdue));
        View undated = inbox.getViewAt(1).apply(context, new FrameLayout(context));
        assertEquals(View.GONE, undated.findViewById(R.id.todo_widget_item_due_date).getVisibility());
        assertEquals("Inbox", ((TextView) undated.findViewById(R.id.todo_widget_item_list_name)).getText().toString());
        assertEquals(View.GONE, undated.findViewById(R.id.todo_widget_item_subtitle_divider).getVisibility());
        assertEquals(R.drawable.ic_star_border, star(undated));

        RemoteViewsService.RemoteViewsFactory work = factory(widgets[1]);
        assertEquals(1, work.getCount());
        View plain = work.getViewAt(0).apply(context, new FrameLayout(context));
        // The Work row's whole subtitle is gone, while the undated Inbox row still showed its list
        // name.
        assertEquals(View.GONE, plain.findViewById(R.id.todo_widget_item_subtitle).getVisibility());
    }

    @Test
    public void eachWidgetPicksItsOwnListAndKeepsItsOwnTaps() {
        int[] widgets = TestApp.placeWidgets(2);
        app.exec("setData", DATA);

        // Tapping the list header starts a pick intent carrying this widget's id; the dialog is
        // then started with exactly that intent.
        Intent pick = tap(widgets[0], R.id.todo_widget_selected_list);
        assertEquals(widgets[0], pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        ActivityController<ListSelectDialog> dialog = Robolectric.buildActivity(ListSelectDialog.class, pick).setup();
        ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {"Inbox", "Work"}, shown.getItems());
        // Index 1 is Work. The dialog must finish with RESULT_OK and echo the widget id, and only
        // the first widget switches to Work.
        shown.clickOnItem(1);

        assertTrue(dialog.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog.get()).getResultCode());
        assertEquals(widgets[0], shadowOf(dialog.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Work", text(widgets[0], R.id.todo_widget_selected_list_text));
        assertEquals("Inbox", text(widgets[1], R.id.todo_widget_selected_list_text));
        // After the redraw each widget's header tap still carries its own id, not the other
        // widget's.
        for (int widget : widgets) {
            assertEquals(widget, tap(widget, R.id.todo_widget_selected_list).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
        // Add and footer taps carry the key of the list each widget shows: list_2 for the first,
        // inbox for the second.
        Intent add = tap(widgets[0], R.id.todo_widget_add_item);
        assertEquals(TodoWidgetService.ACTION_ADD_ENTRY, add.getAction());
        assertEquals("list_2", add.getStringExtra(TodoWidgetService.EXTRA_SELECTED_LIST_KEY));
        assertEquals("inbox", tap(widgets[1], R.id.todo_widget_add_item).getStringExtra(TodoWidgetService.EXTRA_SELECTED_LIST_KEY));
        assertEquals("list_2", tap(widgets[0], R.id.todo_widget_footer).getStringExtra(TodoWidgetService.EXTRA_SELECTED_LIST_KEY));
        assertEquals("inbox", tap(widgets[1], R.id.todo_widget_footer).getStringExtra(TodoWidgetService.EXTRA_SELECTED_LIST_KEY));
    }

    @Test
    public void listSelectDialogClosesCanceledWithoutAPick() {
        int widget = TestApp.placeWidgets(1)[0];
        Intent pick = new Intent(context, ListSelectDialog.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        // With no lists stored yet the dialog cancels at once, as it does when started without a
        // widget id.
        assertCanceled(Robolectric.buildActivity(ListSelectDialog.class, pick).setup().get());
        assertCanceled(Robolectric.buildActivity(ListSelectDialog.class).setup().get());

        app.exec("setData", DATA);
        ActivityController<ListSelectDialog> dialog = Robolectric.buildActivity(ListSelectDialog.class, pick).setup();
        // Dismissing without a pick must cancel; idling the main looper lets queued work from the
        // dismissal run before the check, and the widget keeps Inbox.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertCanceled(dialog.get());
        assertEquals("Inbox", text(widget, R.id.todo_widget_selected_list_text));
    }

    @Test
    public void removingAWidgetDropsOnlyItsPick() {
        int[] widgets = TestApp.placeWidgets(2);
        app.exec("setData", DATA);
        TodoList work = TodoWidgetService.getLists().get(1);
        for (int widget : widgets) TodoWidgetService.setSelectedList(context, widget, work);

        // onDeleted is called on the provider for the first widget only; its pick falls back to
        // inbox, the first list, while the second keeps list_2.
        shadowOf(manager).getAppWidgetProviderFor(widgets[0]).onDeleted(context, new int[] {widgets[0]});

        assertEquals("inbox", TodoWidgetService.getSelectedList(context, widgets[0]).key);
        assertEquals("list_2", TodoWidgetService.getSelectedList(context, widgets[1]).key);
    }

    private View view(int widget, int id) {
        return shadowOf(manager).getViewFor(widget).findViewById(id);
    }

    private String text(int widget, int id) {
        return ((TextView) view(widget, id)).getText().toString();
    }

    /** The launcher's part: a tap on a widget's view, and the activity that it started. */
    private Intent tap(int widget, int id) {
        view(widget, id).performClick();
        // getNextStartedActivity removes the intent it returns from Robolectric's record, so each
        // tap is read once and in order.
        return shadowOf(context).getNextStartedActivity();
    }

    private RemoteViewsService.RemoteViewsFactory factory(int widget) {
        Intent intent = new Intent(context, TodoWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        // setupService creates the service; the factory is chosen by the widget id in the intent's
        // extra.
        return Robolectric.setupService(TodoWidgetService.class).onGetViewFactory(intent);
    }

    private static int star(View row) {
        // The star is identified by the drawable resource it was created from, ic_star or
        // ic_star_border.
        return shadowOf(((ImageView) row.findViewById(R.id.todo_widget_item_star)).getDrawable()).getCreatedFromResId();
    }

    private static void assertCanceled(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
