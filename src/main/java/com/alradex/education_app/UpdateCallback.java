package com.alradex.education_app;

import android.widget.Toast;

import b.f.g;
import b.f.i;
import b.f.j.c_2;

import com.alradex.education.R;

class UpdateCallback implements i {
    final MainActivity activity;
    UpdateCallback(MainActivity activity) { this.activity = activity; }

    @Override
    public void a(g error) {
        c_2.c("update callback info " + error.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,
                        error.a() == 2004 ? activity.getString(R.string.xupdate_error_check_no_new_version): error.toString(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
