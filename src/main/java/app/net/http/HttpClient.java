/*
 * Sends one HTTP request with HttpURLConnection and passes the response body to a StreamHandler.
 * execute calls sendRequest, which opens the connection (through an HTTP proxy when ProxyConfig
 * has a host and a nonzero port), applies the headers and lets a subclass write the body through
 * writeBody. It then reads the status and keeps selected response headers; only on status 200 does
 * it parse cookies and call the handler. Each failure inside sendRequest leaves as an ApiException
 * with a numeric code, and setUri and setStreamHandler must be called before execute.
 */
package app.net.http;

import app.crypto.IoUtil;
import app.net.ProxyConfig;
import app.request.RequestConfig;
import app.net.util.ConnectionUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

public class HttpClient implements Transport {
    protected StreamHandler handler;
    protected URI uri;
    /**
     * Both timeouts are in milliseconds.
     */
    protected int connectTimeout = 7500;
    protected int readTimeout = 7500;
    protected boolean https = false;
    private String charset = "UTF-8";
    /**
     * When set, names the response headers that copyResponseHeaders keeps; when null, only "errno"
     * is kept.
     */
    private List<String> cookieNames = null;
    private Map<String, String> requestHeaders;
    /**
     * Created once and never cleared, so values from earlier requests on the same client stay
     * unless a later response overwrites them.
     */
    private Map<String, String> responseHeaders;
    private Map<String, String> responseCookies;

    public HttpClient() {

    }

    public HttpClient(List<String> cookieNames) {
        this.cookieNames = cookieNames;
    }

    private void sendRequest() throws ApiException {
        HttpURLConnection conn = null;
        try {
            URL url = uri.toURL();

            if (ProxyConfig.proxyHost != null && ProxyConfig.proxyPort != 0) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(ProxyConfig.proxyHost, ProxyConfig.proxyPort));

                conn = (HttpURLConnection) url.openConnection(proxy);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            try {
                applyRequestHeaders(conn);
                writeBody(conn);

                // Status and headers are read before the check so that headers such as errno are
                // still kept when the server answers with a non-200 status.
                int responseCode = conn.getResponseCode();
                copyResponseHeaders(conn);

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new ApiException(20105, "server response exception");
                }

                readCookies(conn);
                // The handler must read the whole stream inside onStream, because the finally
                // block closes the connection as soon as it returns.
                handler.onStream(conn.getInputStream());

            } catch (ProtocolException e) {
                // ProtocolException, SocketTimeoutException and SSLException are subclasses of
                // IOException, so they must be caught before the general IOException handler to
                // keep their own codes.
                throw new ApiException(20101, "client protocol exception", e);
            } catch (SocketTimeoutException e) {
                throw new ApiException(20104, "client protocol exception", e);
            } catch (SSLException e) {
                throw new ApiException(20017, "ssl error exception", e);
            } catch (IOException e) {
                throw new ApiException(20102, "receive response data exception", e);
            } catch (ApiException e) {
                // Rethrown unchanged, so the 20105 status error keeps its code instead of falling
                // into the catch-all 20107 handlers below.
                throw e;
            } catch (Exception e) {
                throw new ApiException(20107, "unknow exception", e);
            } catch (Throwable e) {
                throw new ApiException(20107, "unknow exception", e);
            }

        } catch (MalformedURLException e) {
            // Raised by uri.toURL when the URI cannot be turned into a URL.
            throw new ApiException(20107, "unknow exception", e);
        } catch (IOException e) {
            // Reached when openConnection fails, before any headers or body are sent.
            throw new ApiException(20102, "receive response data exception", e);
        } finally {
            // Runs on every path, including success, after the handler has finished reading.
            IoUtil.close(conn);
        }
    }

    @Override
    public void execute() throws ApiException {
        try {
            this.sendRequest();
        } catch (ApiException ex) {
            // Plain http requests get no second attempt; for https, an exception from the second
            // attempt propagates to the caller.
            if (!https)
                throw ex;
            // a failed https request is retried once over https
            this.sendRequest();
        }
    }

    @Override
    public void setStreamHandler(StreamHandler handler) {
        this.handler = handler;
    }

    public void addHeader(String name, String value) {
        // A null value adds nothing, so a config without a cookie leaves the Cookie header out; a
        // repeated name replaces the earlier value.
        if (value == null) return;
        if (requestHeaders == null) {
            requestHeaders = new HashMap<>();
        }
        requestHeaders.put(name, value);
    }

    protected void writeBody(HttpURLConnection conn) {
        // The base class writes no body: throw null raises a NullPointerException, which
        // sendRequest reports as code 20107, so a subclass such as PostHttpClient has to override
        // this.
        throw null;
    }

    public void setUri(URI uri) {
        // The https flag is only ever switched on here, and it decides whether execute retries.
        if ("https".equals(uri.getScheme()))
            https = true;
        this.uri = uri;
    }

    @Override
    public String getCharset() {
        return charset;
    }

    protected void readCookies(HttpURLConnection conn) {
        // Replaces the cookies of any earlier request; sendRequest calls this only for status 200
        // responses.
        responseCookies = ConnectionUtil.parseCookies(conn);
    }

    protected void copyResponseHeaders(HttpURLConnection conn) {
        if (responseHeaders == null) {
            responseHeaders = new HashMap<>();
        }

        Map<String, String> headers = ConnectionUtil.readHeaders(conn);

        // Example: with cookieNames ["errno", "token"] and a response that carries only errno,
        // just errno is copied; with cookieNames null, only errno is looked for.
        if (this.cookieNames != null) {
            for (String name : this.cookieNames) {
                if (headers != null && headers.containsKey(name)) {
                    responseHeaders.put(name, headers.get(name));
                }
            }
        } else {
            if (headers != null && headers.containsKey("errno")) {
                responseHeaders.put("errno", headers.get("errno"));
            }
        }
    }

    public Map<String, String> getResponseCookies() {
        return responseCookies;
    }

    protected void applyRequestHeaders(HttpURLConnection conn) {
        if (requestHeaders != null) {
            for (Map.Entry<String, String> param : requestHeaders.entrySet()) {
                conn.setRequestProperty(param.getKey(), param.getValue());
            }
        }

        // Set after the custom headers, so these two values replace any entries of the same name
        // added through addHeader.
        conn.setRequestProperty("User-Agent", "demoauth andv3.1.2 " + RequestConfig.getInstance().getAppId());
        conn.setRequestProperty("Connection", "close");
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }
}
