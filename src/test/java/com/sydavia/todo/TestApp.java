package com.sydavia.todo;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts MainActivity and plays its JavaScript page's part: it calls plugins through the web
 * view's prompt bridge, as cordova.js does, and reads the messages that the bridge returns.
 */
class TestApp {

    static final String PAGE = "file:///android_asset/www/index.html";

    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    // CordovaActivity gives its web view the id 100.
    final WebView webView = controller.get().findViewById(100);
    private final String secret = prompt("", "gap_init:0");
    private int callbackId;

    /**
     * Calls a WidgetPlugin action and returns the first message it queued, without its length:
     * e.g. "S01 WidgetPlugin1 n2" (OK, number 2) or "F09 WidgetPlugin2 s..." (ERROR, string).
     */
    String exec(String action, String jsonArgs) {
        String reply = prompt(jsonArgs, "gap:[" + secret + ",\"WidgetPlugin\",\"" + action
                + "\",\"WidgetPlugin" + ++callbackId + "\"]");
        // The update broadcasts of setData reach the widget provider once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return reply.substring(reply.indexOf(' ') + 1);
    }

    void close() {
        controller.pause().stop().destroy();
    }

    private String prompt(String message, String defaultValue) {
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, PAGE, message, defaultValue, result);
        return result.getStringResult();
    }

    /** The launcher's part: installs this package's widget provider and places count widgets. */
    static int[] placeWidgets(int count) {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, TodoWidgetProvider.class);
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(context));
        launcher.addInstalledProvidersForProfile(null, info);
        return launcher.createWidgets(TodoWidgetProvider.class, R.layout.todo_widget_layout, count);
    }
}
