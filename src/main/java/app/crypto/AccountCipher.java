/*
 * Encrypts a string with AES in CBC mode under the given key, and decrypts it again. encrypt
 * returns a random 16-byte IV followed by the ciphertext, and decrypt splits its input at that
 * same offset, so each reads only what the other writes.
 */
package app.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts the saved account with AES/CBC; each text gets a random IV, kept before it.
 */
public class AccountCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static byte[] encrypt(SecretKey key, String text) throws GeneralSecurityException {
        // CBC needs an IV of one AES block, which is 16 bytes; a fresh one for each call makes
        // equal texts encrypt differently.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    public static String decrypt(SecretKey key, byte[] data) throws GeneralSecurityException {
        // Input shorter than 16 bytes cannot even hold the IV, so it fails before the cipher is
        // set up.
        if (data.length < 16) {
            throw new GeneralSecurityException("too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
        // Decrypts from byte 16 to the end; a wrong key or altered bytes usually fail the padding
        // check with a GeneralSecurityException.
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
