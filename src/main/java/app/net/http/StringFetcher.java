/*
 * Fetches the response the same way ByteFetcher does and decodes the bytes with the transport
 * charset, returning an empty string when no bytes were read.
 */
package app.net.http;

import java.io.UnsupportedEncodingException;

public class StringFetcher extends ByteFetcher {

	public StringFetcher(Transport client) {
		super(client);
	}

	public String fetchString() throws ApiException, UnsupportedEncodingException {
		byte result[] = super.fetch();
        String string = "";
        if (result != null) {
            // Throws UnsupportedEncodingException when the charset name is unknown.
            string = new String(result, client.getCharset());
        }

        return string;
	}
}
