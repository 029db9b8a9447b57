package app.net;

/** The HTTP proxy that HttpClient goes through when both are set; none by default. */
public class ProxyConfig {
    public static String proxyHost = null;
    public static int proxyPort = 0;
}
