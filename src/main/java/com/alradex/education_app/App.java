package com.alradex.education_app;

import android.app.Application;
import android.util.Log;

import b.c.c.a_2;
import app.resources.b_2;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("education", "App onCreate");
        b.d.a.b.c.q.c_2.a("YOUR_APP_ID", "");
        a_2.a(getApplicationContext());
        b_2.a(this, "");
    }
}
