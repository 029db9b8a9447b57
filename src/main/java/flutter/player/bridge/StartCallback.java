/*
 * Logs the outcome of starting the RTC client under the QhvcSdk tag: the result string on success,
 * and only the error number on failure.
 */
package flutter.player.bridge;

import android.util.Log;

import com.qihoo.videocloud.rtc.QHVCCallback;

public final class StartCallback implements QHVCCallback<String> {
    StartCallback() {
    }

    @Override
    public void onSuccess(String result) {
        Log.i("QhvcSdk", "start rtc result, " + result);
    }

    @Override
    public void onFailed(int errno, String msg) {
        Log.i("QhvcSdk", "start rtc result failed, " + errno);
    }
}
