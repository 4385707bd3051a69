package com.sydavia.todo;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The Cordova app's start: loads the launch page that res/xml/config.xml names.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
