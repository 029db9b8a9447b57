/*
 * Runs a Transport once and returns the whole response body as a byte array. fetch installs a
 * private handler on the transport. That handler is called during execute and stores what it reads
 * in the shared data field, which fetch then returns.
 */
package app.net.http;

import app.net.util.ConnectionUtil;

import java.io.InputStream;

public class ByteFetcher {
    protected final Transport client;
    private byte[] data = null;

    public ByteFetcher(Transport client) {
        this.client = client;
    }

    public byte[] fetch() throws ApiException {
        client.setStreamHandler(new ByteCollector());
        client.execute();

        return data;
    }

    private class ByteCollector implements StreamHandler {

        @Override
        public void onStream(InputStream stream) {
            // Null when ConnectionUtil.readBytes fails partway through the stream.
            data = ConnectionUtil.readBytes(stream);
        }
    }
}
