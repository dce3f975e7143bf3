package com.master.booster.database;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {
    public static String encrypt(String text, String key) {
        String ret = "";
        try {
            ret = Base64.encodeToString(crypt(text.getBytes("UTF8"), 1, key), Base64.DEFAULT);
        } catch (Exception e) {
        }
        return ret;
    }

    private static SecretKey createKey(String key) throws GeneralSecurityException {
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes()));
    }

    // mode 1 encrypts, anything else decrypts; returns null on failure
    private static byte[] crypt(byte[] data, int mode, String key) {
        byte[] ret = null;
        try {
            SecretKey des = createKey(key);
            if (des == null) return data;
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(mode == 1 ? 1 : 2, des);
            ret = cipher.doFinal(data);
        } catch (Exception e) {
        }
        return ret;
    }

    public static String decrypt(String text, String key) {
        String ret = "";
        try {
            ret = new String(crypt(Base64.decode(text, Base64.DEFAULT), 2, key), "UTF8");
        } catch (Exception e) {
        }
        return ret;
    }
}
