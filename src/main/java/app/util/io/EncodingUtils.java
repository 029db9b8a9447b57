package app.util.io;

import java.nio.charset.Charset;

/** A charset, or the platform's default when none is given. */
public class EncodingUtils {
    public static Charset toCharset(Charset charset) {
        return charset == null ? Charset.defaultCharset() : charset;
    }

    public static String getCharsetName(Charset charset) {
        return toCharset(charset).name();
    }
}
