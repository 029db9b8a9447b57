/*
 * Decrypts and encrypts RSA data with a public key, using PKCS#1 v1.5 padding and splitting data
 * into fixed-size blocks, with Base64 text on the outside. Both directions build their key through
 * createPublicKey, which accepts either a bare Base64 X.509 key or a PEM block. decrypt splits the
 * decoded input into 128-byte cipher blocks, which is the block size of a 1024-bit key. encrypt
 * feeds 117-byte plaintext blocks, which is 128 minus the 11 bytes of padding overhead. Each block
 * is a separate doFinal call, so the Cipher object is reused across blocks without being
 * initialised again.
 */
package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import android.util.Base64;

import javax.crypto.Cipher;

public class RsaUtils {
    public static String decrypt(String data, String publicKey) {
        InputStream inputStream = null;
        try {
            PublicKey key = createPublicKey("RSA", publicKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 2 is Cipher.DECRYPT_MODE, so this decrypts with a public key, undoing data that
            // was encrypted with the matching private key.
            cipher.init(2, key);
            // Flag 3 is NO_PADDING | NO_WRAP, the same flags encrypt uses, so its output decodes
            // here.
            inputStream = new ByteArrayInputStream(Base64.decode(data, 3));
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            // Each 128-byte read is one cipher block. A 256-byte input gives two doFinal calls,
            // and their plaintexts are appended in order.
            byte[] buf = new byte[128];
            while (true) {
                int read = inputStream.read(buf);
                if (read != -1) {
                    byte[] temp;
                    // Only a short final read needs copying, because doFinal must see exactly the
                    // bytes that were read, not stale bytes left in the buffer.
                    if (buf.length == read) {
                        temp = buf;
                    } else {
                        byte[] chunk = new byte[read];
                        for (int i = 0; i < read; i++) {
                            chunk[i] = buf[i];
                        }
                        temp = chunk;
                    }
                    o.write(cipher.doFinal(temp));
                } else {
                    // The block plaintexts are joined before decoding, so a multi-byte UTF-8
                    // character split across two blocks still decodes intact.
                    String ret = new String(o.toByteArray(), "utf-8");
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return ret;
                }
            }
        } catch (Exception e) {
            // Any failure in key parsing, Base64 decoding or a block's doFinal ends with a null
            // result rather than an exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            return null;
        } catch (Throwable throwable) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            // Non-Exception throwables, such as Errors, are rethrown once the stream is closed.
            throw throwable;
        }
    }

    public static String encrypt(String data, String publicKey) {
        try {
            PublicKey key = createPublicKey("RSA", publicKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, key);
            byte[] bytes = data.getBytes("UTF-8");
            // plaintext is split into 117-byte blocks, each producing a 128-byte cipher block
            byte[] encrypted = new byte[(((bytes.length / 117) + (bytes.length % 117 == 0 ? 0 : 1)) * 128)];
            for (int offset = 0; offset < bytes.length; offset += 117) {
                int length = 117;
                // The last block holds only the remaining bytes. With 250 bytes, offset 234 gets
                // length 16.
                if (offset + 117 > bytes.length) {
                    length = bytes.length - offset;
                }
                byte[] temp = new byte[length];
                System.arraycopy(bytes, offset, temp, 0, length);
                byte[] encryptedData = cipher.doFinal(temp);
                // The block index offset / 117 places each 128-byte result at its own slot. Offset
                // 234 writes at 2 * 128 = 256.
                System.arraycopy(encryptedData, 0, encrypted, (offset / 117) * 128, encryptedData.length);
            }
            return new String(Base64.encode(encrypted, 3));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static PublicKey createPublicKey(String algorithm, String publicKeyStr) throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (publicKeyStr != null && publicKeyStr.contains("-BEGIN")) {
            // strip the PEM header and footer lines
            publicKeyStr = publicKeyStr.substring(publicKeyStr.indexOf("\n") + 1, publicKeyStr.lastIndexOf("\n"));
            // For "-----BEGIN…-----\nAAA\nBBB\n-----END…-----\n", the previous line leaves
            // "AAA\nBBB\n-----END…-----", and this cut leaves "AAA\nBBB". The input is therefore
            // expected to end with a newline after the footer.
            publicKeyStr = publicKeyStr.substring(0, publicKeyStr.lastIndexOf("\n"));
        }
        // Flag 0 is Base64.DEFAULT. The remaining text must be the DER encoding of an X.509
        // SubjectPublicKeyInfo structure.
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64.decode(publicKeyStr, 0));
        return KeyFactory.getInstance(algorithm).generatePublic(publicKeySpec);
    }
}
