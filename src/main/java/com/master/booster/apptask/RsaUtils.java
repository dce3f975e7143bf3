package com.master.booster.apptask;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtils {
    /**
     * The key is Base64 of an X.509 SubjectPublicKeyInfo. The result is single-line Base64, or ""
     * on any failure, including a null argument.
     */
    public static String encryptRsaBase64(String src, String publicKeyContent) {
        try {
            byte[] decodedKey = Base64.decode(publicKeyContent.getBytes(), Base64.DEFAULT);
            byte[] output = rsaEncrypt(src.getBytes("UTF8"), decodedKey);
            return Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] rsaEncrypt(byte[] srcBytes, byte[] publicKey) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(publicKey);
        PublicKey key = keyFactory.generatePublic(encodedKeySpec);
        // largest plaintext chunk encrypted per RSA operation
        int blockSize = 53;
        // The bare algorithm name leaves mode and padding to the provider's defaults.
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, key);

        // Input up to one block is encrypted in a single call.
        if(srcBytes.length <= blockSize) {
            return cipher.doFinal(srcBytes);
        }

        // If the data is larger than block size, so we have to split the data into multiple chunks
        ByteArrayInputStream bais = new ByteArrayInputStream(srcBytes);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int inputLength = srcBytes.length;
        int offset = 0;
        byte[] cache;

        // Input is cut into blockSize chunks with a shorter last one, and each chunk is encrypted
        // separately and concatenated. For example, 120 bytes become chunks of 53, 53 and 14,
        // giving three cipher blocks.
        while(inputLength - offset > 0) {
            if(inputLength - offset < blockSize) {
                cache = new byte[inputLength - offset];
                offset += (inputLength - offset);
            } else {
                cache = new byte[blockSize];
                offset += blockSize;
            }
            // The chunk is always filled in full, since the offset tracks the bytes left in the
            // stream.
            bais.read(cache);
            baos.write(cipher.doFinal(cache));
        }

        bais.close();
        baos.close();

        return baos.toByteArray();
    }
}
