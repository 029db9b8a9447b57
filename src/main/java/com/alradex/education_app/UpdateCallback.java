/*
 * Shows a short toast when an update check fails. The toast is posted through runOnUiThread so it
 * reaches the UI thread whichever thread reports the failure.
 */
package com.alradex.education_app;

import android.widget.Toast;

import app.logging.UpdateLog;

import com.xupdate.OnUpdateFailureListener;
import com.xupdate.UpdateError;

import com.alradex.education.R;

class UpdateCallback implements OnUpdateFailureListener {
    final MainActivity activity;
    UpdateCallback(MainActivity activity) { this.activity = activity; }

    @Override
    public void onFailure(UpdateError error) {
        UpdateLog.info("update callback info " + error.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 2004 shows the "no new version" string, and every other error shows its
                // toString text.
                Toast.makeText(activity,
                        error.getCode() == 2004 ? activity.getString(R.string.xupdate_error_check_no_new_version): error.toString(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
