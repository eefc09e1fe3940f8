/*
 * Encrypts strings with an RSA public key read from a raw resource, using OAEP padding with SHA-1
 * and MGF1, and returns Base64 text. The constructor registers BouncyCastle and gets the cipher.
 * initiate loads the key and puts the cipher into encrypt mode, and it must run before encrypt.
 * Both methods are synchronized because they share one Cipher instance.
 */
package com.belsavo.iclocker.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.belsavo.iclocker.R;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RSAUtil {
    private static final String logTag = RSAUtil.class.getSimpleName();
    private Context context;
    private Cipher cipher;

    public RSAUtil(Context context) {
        this.context = context;
        try {
            // addProvider leaves an already-installed provider in place, so constructing this more
            // than once does not register it twice.
            Security.addProvider(new BouncyCastleProvider());
            // If the transformation is not available, the exception is only logged and cipher
            // stays null.
            cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            Log.e(logTag, "Exception: " + e.getMessage());
        }
    }

    /**
     * Loads the X.509 public key from the raw resource and prepares the cipher for encryption.
     */
    public synchronized void initiate() {
        try {
            // The resource bytes must be a DER-encoded X.509 SubjectPublicKeyInfo, which is the
            // format X509EncodedKeySpec expects.
            InputStream inputStream = context.getResources().openRawResource(R.raw.bupasr);
            byte[] publicKeyBytes;
            try {
                publicKeyBytes = IOUtils.toByteArray(inputStream);
            } finally {
                // The finally block closes the stream even if reading it fails.
                inputStream.close();
            }
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            RSAPublicKey rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
        }  catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "initiate: Exception: Unable to create keys: " + e.getMessage());
        }
    }

    public synchronized String encrypt(String toBeEncrypted) {
        try {

            // OAEP with SHA-1 limits the input to the key size in bytes minus 42. For a 2048-bit
            // key that is 214 UTF-8 bytes. Longer input throws IllegalBlockSizeException, and the
            // method then returns null.
            byte[] encryptedText = cipher.doFinal(toBeEncrypted.getBytes(Charset.forName("UTF-8")));

            // Base64.DEFAULT breaks lines every 76 characters and adds a trailing newline to the
            // output.
            return Base64.encodeToString(encryptedText, Base64.DEFAULT);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            Log.e(logTag, "encrypt: Exception: " + e.getMessage());
        }
        // Reached only when encryption fails.
        return null;

    }

    private String removeNullBytes(byte[] toBeParsed) {
        String result = "";
        for (int i = 0; i < toBeParsed.length; i++) {
            if (toBeParsed[i] != 0) {
                char character = (char) toBeParsed[i];
                result = result + character;
            }
        }
        return result;
    }
}
