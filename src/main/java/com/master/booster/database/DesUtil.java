/*
 * Encrypts and decrypts strings with AES-GCM under a key hashed from a string, carrying the result
 * as Base64 text. encrypt and decrypt both go through crypt, and each returns an empty string
 * instead of throwing when any step fails.
 */
package com.master.booster.database;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
    public static String encrypt(String text, String key) {
        String ret = "";
        try {
            // The UTF-8 plaintext is sealed first; Base64.DEFAULT then wraps long output onto
            // several lines.
            ret = Base64.encodeToString(crypt(text.getBytes("UTF8"), Cipher.ENCRYPT_MODE, key), Base64.DEFAULT);
        } catch (Exception e) {
        }
        return ret;
    }

    private static SecretKey createKey(String key) throws GeneralSecurityException {
        // SHA-256 always yields 32 bytes, so any key string becomes a 256-bit AES key. The string
        // is encoded with the platform default charset.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes()), "AES");
    }

    // mode 1 encrypts, anything else decrypts; returns null on failure.
    // AES-GCM: the encrypted bytes are a random 12-byte IV followed by the ciphertext and its tag
    private static byte[] crypt(byte[] data, int mode, String key) {
        byte[] ret = null;
        try {
            SecretKey secretKey = createKey(key);
            if (secretKey == null) return data;
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
                byte[] sealed = cipher.doFinal(data);
                // For a 5-byte plaintext, sealed holds 5 ciphertext bytes plus a 16-byte tag, so
                // ret is 12 + 21 = 33 bytes.
                ret = new byte[iv.length + sealed.length];
                System.arraycopy(iv, 0, ret, 0, iv.length);
                System.arraycopy(sealed, 0, ret, iv.length, sealed.length);
            } else {
                // The first 12 bytes are read back as the IV. Input shorter than that throws, so
                // crypt returns null.
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(data, 0, 12));
                ret = cipher.doFinal(data, 12, data.length - 12);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public static String decrypt(String text, String key) {
        String ret = "";
        try {
            // A null result from crypt makes the String constructor throw, which lands in the
            // catch and yields the empty string.
            ret = new String(crypt(Base64.decode(text, Base64.DEFAULT), Cipher.DECRYPT_MODE, key), "UTF8");
        } catch (Exception e) {
        }
        return ret;
    }
}
