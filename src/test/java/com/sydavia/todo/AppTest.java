/*
 * Robolectric tests that start MainActivity through TestApp and drive WidgetPlugin as the page's
 * JavaScript would. Each checks the reply message of an exec call, the data WidgetService holds
 * afterwards, or the views the launcher gets for placed widgets. Each test gets a fresh TestApp in
 * startApp and closes it in closeApp, so callback ids restart at WidgetPlugin1 in every test.
 */
package com.sydavia.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import com.sydavia.cordova.widget.WidgetPlugin;
import com.sydavia.cordova.widget.WidgetService;

import org.apache.cordova.engine.SystemWebView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 to 4: the app starts and its JavaScript reaches WidgetPlugin through Cordova. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static final String DATA = "{\"lists\":["
            + "{\"key\":\"inbox\",\"name\":\"Inbox\",\"tasks\":[]},"
            + "{\"key\":\"list_2\",\"name\":\"Work\",\"tasks\":[]}]}";

    private TestApp app;

    @Before
    public void startApp() {
        app = new TestApp();
    }

    @After
    public void closeApp() {
        app.close();
    }

    @Test
    public void appStartsOnItsLaunchPageWithWidgetPlugin() {
        assertEquals(TestApp.PAGE, shadowOf(app.webView).getLastLoadedUrl());
        assertTrue(((SystemWebView) app.webView).getCordovaWebView().getPluginManager()
                .getPlugin("WidgetPlugin") instanceof WidgetPlugin);
    }

    @Test
    public void setDataStoresEchoesAndRedrawsEveryWidget() throws Exception {
        int[] widgets = TestApp.placeWidgets(2);

        // The echo is compared with JSONObject's own serialisation of DATA rather than the
        // literal, since key order and spacing follow JSONObject.
        assertEquals("S01 WidgetPlugin1 " + new JSONObject(DATA), app.exec("setData", "[" + DATA + "]"));

        assertEquals(new JSONObject(DATA).toString(), WidgetService.getData().toString());
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        for (int widget : widgets) {
            // Both widgets show Inbox, the first list, because exec idles the main looper so the
            // update broadcasts reach the provider before this read.
            TextView name = shadowOf(manager).getViewFor(widget).findViewById(R.id.todo_widget_selected_list_text);
            assertEquals("Inbox", name.getText().toString());
        }
    }

    @Test
    public void setDataWithoutAnObjectErrorsAndStoresNothing() {
        JSONObject before = WidgetService.getData();

        assertEquals("F09 WidgetPlugin1 sdata argument missing", app.exec("setData", "[]"));
        // The second call in the same TestApp gets callback id WidgetPlugin2, since exec
        // increments the id before each call.
        assertEquals("F09 WidgetPlugin2 sdata argument is not a json object", app.exec("setData", "[\"lists\"]"));

        // Same reference, not just equal content: neither bad call replaced the stored object.
        assertSame(before, WidgetService.getData());
    }

    @Test
    public void getWidgetCountCountsPlacedWidgets() {
        // Only placed widgets count: zero before placeWidgets, two after.
        assertEquals("S01 WidgetPlugin1 n0", app.exec("getWidgetCount", "[]"));
        TestApp.placeWidgets(2);
        assertEquals("S01 WidgetPlugin2 n2", app.exec("getWidgetCount", "[]"));
    }

    @Test
    public void unknownActionIsInvalid() {
        assertEquals("F07 WidgetPlugin1 sInvalid action", app.exec("refresh", "[]"));
    }
}
