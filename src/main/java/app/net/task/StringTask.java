/*
 * Android AsyncTask that POSTs a request described by a RequestConfig and delivers the decoded,
 * parsed response text. Unlike BinaryTask, it builds the client inside doInBackground, and it
 * builds a fresh client for the one repeat request. onPostExecute routes the Result to onSuccess,
 * or to ErrorReporter and onError. Every callback is skipped once the weakly held Context is gone.
 */
package app.net.task;

import android.content.Context;
import android.os.AsyncTask;

import app.net.common.ErrorReporter;
import app.net.http.PostHttpClient;
import app.net.http.RequestConfig;
import app.net.http.StringFetcher;
import app.net.result.Result;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;
import java.util.Map;

public abstract class StringTask extends AsyncTask<Void, Integer, Result<String>> {
	private final WeakReference<Context> contextRef;
	private final RequestConfig config;
	private PostHttpClient client;
    private List<String> cookieNames;

	public StringTask(Context context, RequestConfig config){
        // With no cookie names, the client keeps only the errno response header.
        this(context, config, null);
	}

    public StringTask(Context context, RequestConfig config, List<String> cookieNames){
        this.contextRef = new WeakReference<>(context);
        this.config = config;
        this.cookieNames = cookieNames;
    }

	@Override
	protected Result<String> doInBackground(Void... params) {
		Result<String> result = new Result<>();
		try {
            // prepare runs here on the background thread, so client stays null until the task has
            // started working.
            prepare();
			StringFetcher fetcher = new StringFetcher(client);
			result.data = fetcher.fetchString();
			// The comparison below is made against the output of parseResponse, not against the
			// raw text.
			result.data = config.parseResponse(result.data);
            // the request is sent once more when the server reports an RSA decryption error
            if ("{\"errno\":\"1021001\",\"errmsg\":\"RSA解密错误\"}".equals(result.data)) {
                // A new client is built, so the repeat request starts with empty response headers
                // and cookies, and the getters then report the second response.
                prepare();
                StringFetcher fetcher1 = new StringFetcher(client);
                result.data = fetcher1.fetchString();
                result.data = config.parseResponse(result.data);
            }
		} catch (Exception e) {
			// Any failure, including one in the repeat request, yields status 0; a failure in the
			// repeat discards the first response.
			result.status = 0;
			result.error = e;
		}

		return result;
	}

    public Map<String, String> getCookies() {
        // Null before doInBackground has called prepare. Afterwards it returns the cookies of the
        // last client, which stay null unless that response had status 200.
        return client.getResponseCookies();
    }

	@Override
	protected void onPostExecute(Result<String> result) {
		if (contextRef.get() == null) return;
		super.onPostExecute(result);
		// Exceptions from the callbacks or from the reporter are caught and printed, so they never
		// leave onPostExecute.
		try {
			if (result.status == 1)
				onSuccess(result.data);
			else {
				ErrorReporter.report(contextRef.get(), config.getTag(), config.getHeaders(), result.error);
				onError(result.error);
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	protected abstract void onSuccess(String result);

	public abstract void onError(Exception ex);

    public Map<String, String> getHeaders() {
        return client.getResponseHeaders();
    }

	protected void prepare() {
		client = new PostHttpClient(this.cookieNames);
		URI uri = config.getUri();
		client.setUri(uri);
		client.addHeader("Cookie", config.getCookie());
		// The config's header map becomes the POST form body; only the cookie is sent as a request
		// header.
		client.setPostParams(config.getHeaders());
	}

	@Override
	protected void onCancelled() {
		if (contextRef.get() == null)
			return;
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		if (contextRef.get() == null)
			return;

		super.onPreExecute();
	}
}
