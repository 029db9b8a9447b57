/*
 * Copies all data from a byte or char source into a sink while counting what moved, and reads
 * whole streams into a byte array or a decoded String. Every path ends in one of the two
 * copyWithBuffer loops, which read until end of stream. The other helpers only pick a buffer:
 * either a fresh 4096-element array or one the caller passes in. Neither stream is ever closed
 * here, so the caller keeps ownership of both.
 */
package app.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import org.apache.commons.io.output.StringBuilderWriter;
import java.nio.charset.Charset;

/**
 * Provides utility methods for {@code InputStream}/{@code Reader}/{@code byte[]}ed operation.
 */
public class InputStreams {

    /**
     * Narrows the long total to int and returns -1 when more than Integer.MAX_VALUE units were
     * copied. For example, a 3,000,000,000-byte stream gives -1, yet all of its data has still
     * been written.
     */
    public static int copyCount(InputStream input, OutputStream output) throws IOException {
        long count = copyDefault(input, output);
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    public static int copyCount(Reader input, Writer output) throws IOException {
        long count = copyDefault(input, output);
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    public static long copyWithBufferSize(InputStream input, OutputStream output, int bufferSize) throws IOException {
        return copyWithBuffer(input, output, new byte[bufferSize]);
    }

    public static long copyWithBuffer(InputStream input, OutputStream output, byte[] buffer) throws IOException {

        long count = 0;
        int n;

        // read returns the count it actually filled, which may be less than the buffer length, so
        // only the first n elements are written. A return of -1 marks end of stream and stops the
        // loop.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    public static long copyWithBuffer(Reader input, Writer output, char[] buffer) throws IOException {

        long count = 0;
        int n;

        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    public static String readString(InputStream input, Charset encoding) throws IOException {
        StringBuilderWriter sw = new StringBuilderWriter();
        copyWithCharset(input, sw, encoding);
        return sw.toString();
    }

    /**
     * Copies bytes from an {@link InputStream} to chars on a
     * {@link Writer} using the specified character encoding.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * {@link java.io.BufferedInputStream}.
     * <p/>
     * This method uses {@link InputStreamReader}.
     *
     * @param input    the {@link InputStream} to read from
     * @param output   the {@link Writer} to write to
     * @param encoding the encoding to use
     * @throws IOException          if an I/O error occurs
     */
    public static void copyWithCharset(InputStream input, Writer output, Charset encoding) throws IOException {
        // The character count from copyCount is dropped; callers such as readString only need the
        // decoded text written to output.
        copyCount(new InputStreamReader(input, EncodingUtils.getCharsetName(encoding)), output);
    }

    public static byte[] readBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyCount(input, output);
        return output.toByteArray();
    }

    public static long copyDefault(InputStream input, OutputStream output) throws IOException {
        return copyWithBufferSize(input, output, 4096);
    }

    public static long copyDefault(Reader input, Writer output) throws IOException {
        return copyWithBuffer(input, output, new char[4096]);
    }

}
