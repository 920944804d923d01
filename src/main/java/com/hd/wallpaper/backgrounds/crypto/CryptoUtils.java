/*
 * Encrypts bytes with DES in ECB mode with PKCS5 padding. createKey wraps raw key bytes, and
 * encrypt runs them through a fresh Cipher for each call.
 */
package com.hd.wallpaper.backgrounds.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) for the feedback's device info.
 */
public class CryptoUtils {

    public static Key createKey(byte[] raw) {
        // The bytes are not checked here. A length DES cannot use makes cipher.init throw
        // InvalidKeyException.
        return new SecretKeySpec(raw, "DES");
    }

    public static byte[] encrypt(byte[] data, Key key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Padding always adds 1 to 8 bytes, so 13 bytes of input give 16 bytes of output and 16
        // give 24.
        return cipher.doFinal(data);
    }
}
