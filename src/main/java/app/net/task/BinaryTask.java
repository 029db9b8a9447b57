/*
 * Android AsyncTask that POSTs a request described by a RequestConfig and delivers the raw
 * response bytes. onPreExecute builds the PostHttpClient, doInBackground fetches through a
 * ByteFetcher into a Result, and onPostExecute routes that Result to onSuccess, or to
 * ErrorReporter and onError. The Context is held weakly, and both callbacks do nothing once it has
 * been collected.
 */
package app.net.task;

import android.content.Context;
import android.os.AsyncTask;

import app.net.common.ErrorReporter;
import app.net.http.ByteFetcher;
import app.net.http.PostHttpClient;
import app.net.http.RequestConfig;
import app.net.result.Result;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BinaryTask extends AsyncTask<Void, Integer, Result<byte[]>> {
	private final WeakReference<Context> contextRef;
	private final RequestConfig config;
	private PostHttpClient client;
    private List<String> cookieNames;

	public BinaryTask(Context context, RequestConfig config, ArrayList<String> cookieNames){
		this.contextRef = new WeakReference<>(context);
        this.cookieNames = cookieNames;
		this.config = config;
	}

	@Override
	protected Result<byte[]> doInBackground(Void... params) {
		Result<byte[]> result = new Result<>();
		try {
			// If onPreExecute returned early, client is still null here; the failed fetch then
			// becomes a status 0 Result.
			ByteFetcher fetcher = new ByteFetcher(client);
			result.data = fetcher.fetch();
		} catch (Exception e) {
			result.status = 0;
			result.error = e;
		}

		return result;
	}

    public Map<String, String> getHeaders() {
        // Only valid after prepare has created the client; returns the headers the client kept
        // from the response.
        return client.getResponseHeaders();
    }

	@Override
	protected void onPostExecute(Result<byte[]> result) {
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

	protected abstract void onSuccess(byte[] result);

	public abstract void onError(Exception ex);

	protected void prepare() {
		client = new PostHttpClient(this.cookieNames);
		URI uri = config.getUri();
		client.setUri(uri);
		client.addHeader("Cookie", config.getCookie());
		// The config's header map is sent as POST form parameters, while the cookie goes out as a
		// real Cookie header.
		client.setPostParams(config.getHeaders());
	}

	@Override
	protected void onPreExecute() {
		if (contextRef.get() == null) return;
		super.onPreExecute();
		prepare();
	}
}
