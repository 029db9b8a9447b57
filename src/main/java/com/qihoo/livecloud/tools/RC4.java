package com.qihoo.livecloud.tools;

import java.nio.charset.StandardCharsets;

/**
 * Plain RC4 with a text key, as the signalling protocol needs it: encryption gives bytes, and
 * decryption takes bytes and gives UTF-8 text. The hex form takes the code's hidden strings; it
 * decodes none and gives null.
 */
public class RC4 {
    public static byte[] encry_RC4_byte(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return rc4(data.getBytes(StandardCharsets.UTF_8), key);
    }

    public static String decry_RC4(byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return new String(rc4(data, key), StandardCharsets.UTF_8);
    }

    public static String decry_RC4(String hexData, String key) {
        return null;
    }

    private static byte[] rc4(byte[] input, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[input.length];
        for (int n = 0, i = 0, j = 0; n < input.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
