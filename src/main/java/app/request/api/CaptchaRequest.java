package app.request.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import app.callback.ResultListener;
import app.model.BinaryResult;
import app.net.http.ApiException;
import app.net.task.BinaryTask;
import app.request.ApiRequest;
import app.request.RequestConfig;

/**
 * Fetches a captcha image (CommonAccount.getCaptcha): the result's data is the image, its name the
 * captcha id from the "sc" response header, sent back with the answer. A failure, or an errno in the
 * response headers, gives onStatus with the code.
 */
public class CaptchaRequest {
    private final Context context;
    private final RequestConfig config;
    private final ResultListener listener;

    public CaptchaRequest(Context context, RequestConfig config, ResultListener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    public void request() {
        ApiRequest call = new ApiRequest(context, config, "CommonAccount.getCaptcha");
        new BinaryTask(context, call, new ArrayList<String>(Arrays.asList("sc", "errno"))) {
            @Override
            protected void onSuccess(byte[] data) {
                Map<String, String> headers = getHeaders();
                String errno = headers == null ? null : headers.get("errno");
                String id = headers == null ? null : headers.get("sc");
                if (!TextUtils.isEmpty(errno) && !"0".equals(errno)) {
                    listener.onStatus(Integer.parseInt(errno));
                } else if (TextUtils.isEmpty(id) || data == null || data.length == 0) {
                    listener.onStatus(20001);
                } else {
                    BinaryResult result = new BinaryResult();
                    result.name = id;
                    result.data = data;
                    listener.onResult(result);
                }
            }

            @Override
            public void onError(Exception ex) {
                listener.onStatus(ex instanceof ApiException ? ((ApiException) ex).getCode() : 20107);
            }
        }.execute();
    }
}
