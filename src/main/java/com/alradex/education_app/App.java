/*
 * Sets up the request config, the context holder and the assets reader once at process start,
 * before any activity runs.
 */
package com.alradex.education_app;

import android.app.Application;
import android.util.Log;

import app.context.ContextHolder;
import app.request.RequestConfig;
import app.resources.AssetsReader;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("education", "App onCreate");
        RequestConfig.init("YOUR_APP_ID", "");
        ContextHolder.init(getApplicationContext());
        AssetsReader.init(this, "");
    }
}
