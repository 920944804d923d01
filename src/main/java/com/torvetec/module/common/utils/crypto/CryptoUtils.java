/*
 * Concatenates the two strings, hashes their UTF-8 bytes and writes each hash byte as two hex
 * digits.
 */
package com.torvetec.module.common.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {

    /**
     * MD5 of the two parts joined, as 32 upper-case hex digits.
     */
    public static String digest(String first, String second) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("MD5").digest((first + second).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // A negative byte such as -1 is formatted as if 256 were added to it, giving FF.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
