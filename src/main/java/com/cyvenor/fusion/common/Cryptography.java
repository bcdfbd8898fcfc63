/*
 * Turns text into AES ciphertext and back, and hashes text to MD5 hex. The AES key is rebuilt on
 * every call from the AppKey that MangoMiddleware holds at that moment, so both sides must use the
 * same AppKey. decrypt and convert turn any failure into null or "", while O00oo00oOOo0 lets its
 * exception through to the caller.
 */
package com.cyvenor.fusion.common;

import com.cyvenor.fusion.MangoMiddleware;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding keyed with the MD5 bytes of the AppKey, Base64 text; and MD5 hex.
 */
public class Cryptography {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Encrypts the UTF-8 bytes of plain and returns Base64 text; a null plain or a failing key
     * throws instead of returning a value.
     */
    public static String O00oo00oOOo0(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key());
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String data) {
        // Empty input, bad Base64, a wrong key or bad padding all give null, so callers cannot
        // tell these cases apart.
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key());
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null text gives "" rather than a hash; any other text gives 32 lowercase hex characters,
     * two per digest byte.
     */
    public static String convert(String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : md5(text)) {
                // Masking with 0xff keeps negative bytes from sign-extending, so byte -1 prints as
                // "ff" and not as eight hex digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec key() throws Exception {
        // MD5 always yields 16 bytes, so the key is a 128-bit AES key whatever the length of the
        // AppKey.
        return new SecretKeySpec(md5(MangoMiddleware.getInstance().getAppKey()), "AES");
    }

    private static byte[] md5(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }

}
