/*
 * HttpClient whose request body is the POST parameter map, encoded by ParamEncoder with the client
 * charset. setPostParams must be called before execute, because writeBody builds the body during
 * sendRequest.
 */
package app.net.http;

import app.net.util.ParamEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

public class PostHttpClient extends HttpClient {
	protected Map<String, String> postParams = null;

	public PostHttpClient() {
		super();
	}

	public PostHttpClient(List<String> cookieNames) {
		super(cookieNames);
	}
	
	private String buildBody() {
		return ParamEncoder.encode(postParams, getCharset());
	}

	@Override
	protected void writeBody(HttpURLConnection conn) {
		try {
			// The method and the output flags must be set before getOutputStream opens the request
			// body.
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			try (OutputStream os = conn.getOutputStream()) {
				// getBytes() without a charset converts the built body using the platform default
				// charset.
				os.write(buildBody().getBytes());
				os.flush();

			} catch (IOException e) {
				e.printStackTrace();
				// Rethrows the original IOException, so sendRequest maps it to 20102, or to its
				// own code for a timeout or SSL error.
				throw sneakyThrow(e);
			}
		} catch (ProtocolException protocolexception) {
			// passed on unchecked so the caller reports it as a protocol error
			throw sneakyThrow(protocolexception);
		}
	}

	public void setPostParams(Map<String, String> params) {
		postParams = params;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
