/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, exchanging them as Base64
 * text. encrypt puts a fresh random IV in front of the ciphertext, and decrypt splits it off
 * again. The two methods share that layout and the same key derivation: the first 16 bytes of a
 * SHA-512 hash of the key string.
 */
package com.belsavo.iclocker.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCBCCrypter {

    // AES block size in bytes, used for both the IV and the derived key
    private static final int BLOCK_SIZE = 16;

    public static String encrypt(String plainText, String key)
            throws GeneralSecurityException,UnsupportedEncodingException{

        byte[] message = plainText.getBytes();

        byte[] ivBytes = new byte[BLOCK_SIZE];
        // A new random IV on each call means the same text and key give different output each
        // time.
        new SecureRandom().nextBytes(ivBytes);
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        digest.update(key.getBytes("UTF-8"));
        byte[] keyBytes = (new byte[BLOCK_SIZE]);
        byte[] keySource = digest.digest();
        // Keeping the first 16 of the digest's 64 bytes yields a 128-bit AES key.
        System.arraycopy(keySource, 0, keyBytes, 0, keyBytes.length);
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
        byte[] encryptedMessage = cipher.doFinal(message);

        // Example: a 20-byte message pads to 32 bytes of ciphertext, giving 48 bytes with the IV
        // and 64 Base64 characters.
        byte[] finalMessageBytes = new byte[BLOCK_SIZE + encryptedMessage.length];
        System.arraycopy(ivBytes, 0, finalMessageBytes, 0, BLOCK_SIZE);
        System.arraycopy(encryptedMessage, 0, finalMessageBytes, BLOCK_SIZE, encryptedMessage.length);

        return Base64.encodeToString(finalMessageBytes, Base64.NO_WRAP);
    }

    public static String decrypt(String encryptedMessage, String key) throws GeneralSecurityException {

        byte[] messageBytes = Base64.decode(encryptedMessage, Base64.NO_WRAP);
        byte[] ivBytes = new byte[BLOCK_SIZE];
        // Input that decodes to fewer than 16 bytes makes this copy throw an index exception.
        System.arraycopy(messageBytes, 0, ivBytes, 0, ivBytes.length);
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        byte[] cipherTextBytes = new byte[messageBytes.length - ivBytes.length];
        System.arraycopy(messageBytes, ivBytes.length, cipherTextBytes, 0, cipherTextBytes.length);

        byte[] keyBytes = (new byte[BLOCK_SIZE]);
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        md.update(key.getBytes());
        byte[] keySource = md.digest();
        System.arraycopy(keySource, 0, keyBytes, 0, keyBytes.length);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] clearText = cipher.doFinal(cipherTextBytes);
        return new String(clearText);
    }
}
