package com.belsavo.iclocker.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a password as stored in User.password and queried by the offline sign-in.
 */
public final class MD5EncryptHelper {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5EncryptHelper() {
    }

    /**
     * Returns the MD5 of the UTF-8 bytes of value as 32 lower-case hex characters, or null when
     * value is null.
     */
    public static String generateMD5Hash(String value) {
        if (value == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(value.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                out[i * 2] = HEX[(hash[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX[hash[i] & 0x0F];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime is required to provide MD5.
            throw new IllegalStateException(e);
        }
    }
}
