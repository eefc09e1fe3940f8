/*
 * Encrypts strings with an RSA public key using OAEP padding and returns Base64 text. The
 * constructor only creates the cipher. One of the initiate methods, which the Context constructor
 * runs with a raw resource, must load an X.509-encoded public key before encrypt is called.
 * encrypt splits the UTF-8 bytes into chunks of up to 100, encrypts each separately and joins the
 * results with append.
 */
package com.belsavo.iclocker.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.util.IOUtils;
import com.belsavo.iclocker.R;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class CryptEngine {

    /**
     * Shared by every encrypt call. It stays null if the transformation is unavailable, and it is
     * usable only after initiate succeeds.
     */
    private Cipher cipher ;
    public CryptEngine(){
        try{
            cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        }catch (Exception e){

        }
    }

    /**
     * Failures are logged, not thrown, so the new instance may have no usable key.
     */
    public CryptEngine(Context context){
        this();
        try {
            initiate(context.getResources().openRawResource(R.raw.rsapub));
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(),"Unable to create keys: " + e.getMessage());
        }
    }

    /**
     * Initializes the cipher for RSA encryption with the public key read from the stream.
     * The stream is closed afterwards.
     */
    public void initiate(InputStream is) throws Exception{
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            // The stream must hold DER-encoded X.509 key bytes; PEM text makes generatePublic
            // throw.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(IOUtils.toByteArray(is));
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
            if(publicKey == null) throw new Exception("RSA Key is NULL");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(),"Unable to create keys: " + e.getMessage());
            // Rethrown after logging so the caller sees the failure; the finally block still
            // closes the stream.
            throw e;
        }
        finally {
            if(is != null)is.close();
        }
    }

    public void initiate(String path) throws Exception{
        InputStream is = null;
        try {
            // Looks the path up on the classpath through Spring, not in Android resources.
            Resource resource = new ClassPathResource(path);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            is = resource.getInputStream();
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(IOUtils.toByteArray(is));
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
            if(publicKey == null) throw new Exception("RSA Key is NULL");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        } catch (Exception e) {
            System.out.println(e);
            throw e;
        }
        finally {
            // Null when the resource could not be opened, so there is nothing to close.
            if(is != null)is.close();
        }
    }

    public String encrypt(String data){
        try
        {

            // The chunks count UTF-8 bytes, not characters, and a non-ASCII character can take
            // several bytes.
            byte[] plaintext = data.getBytes(Utilities.UTF8_CHARSET);

            byte[] encWrittenData =new byte[0];

            // encrypt in chunks of 100 bytes; the last chunk holds only the remaining bytes
            byte block[] = new byte[Math.min(100, plaintext.length)] ;
            // Example: 250 bytes become chunks of 100, 100 and 50. Each chunk must stay within the
            // OAEP limit of modulus bytes minus 42. Empty input skips the loop, so an empty
            // block is what gets encrypted.
            for (int i = 0; i < plaintext.length; i++) {

                // At index 0 nothing has been copied yet, so the first flush happens at byte 100.
                if (i > 0){
                    if(i % 100 == 0){

                        encWrittenData = append(encWrittenData, cipher.doFinal(block));
                        // Sizing the last block to the remainder keeps zero bytes out of the final
                        // chunk.
                        block =  new byte[(i + 100 > plaintext.length) ? plaintext.length - i : 100];
                    }
                }
                block[i%100] = plaintext[i];
            }

            // Encrypts the last, possibly partial block left after the loop. Each chunk's
            // ciphertext is as long as the key modulus, so with a 2048-bit key, 250 bytes of input
            // give three 256-byte pieces, 768 bytes in all.
            encWrittenData = append(encWrittenData, cipher.doFinal(block));


            // DEFAULT inserts line breaks into long output.
            return Base64.encodeToString(encWrittenData, Base64.DEFAULT);
        }
        catch (IllegalBlockSizeException | BadPaddingException ex) {
            Logger.getLogger(CryptEngine.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Null means a chunk failed to encrypt, for example one too long for the key.
        return null;
    }

    /**
     * Returns a new array holding firstBytes followed by secondBytes; neither input is changed.
     */
    public byte[] append(byte[] firstBytes,byte[] secondBytes){
        byte one[] = new byte[firstBytes.length + secondBytes.length];


        for (int i = 0; i < firstBytes.length; i++) {
            one[i] = firstBytes[i];
        }
        for (int i = 0; i < secondBytes.length; i++) {
            one[firstBytes.length + i] = secondBytes[i];
        }
        return one;
    }
}
