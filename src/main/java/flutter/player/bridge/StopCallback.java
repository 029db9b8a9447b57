/*
 * Logs the outcome of stopping the RTC client under the QhvcSdk tag, with the result string or
 * just the error number.
 */
package flutter.player.bridge;

import android.util.Log;

import com.qihoo.videocloud.rtc.QHVCCallback;

public final class StopCallback implements QHVCCallback<String> {

    StopCallback() {
    }

    @Override
    public void onSuccess(String result) {
        Log.i("QhvcSdk", "stop rtc result, " + result);
    }

    @Override
    public void onFailed(int errno, String msg) {
        Log.i("QhvcSdk", "stop rtc result failed, " + errno);
    }
}
