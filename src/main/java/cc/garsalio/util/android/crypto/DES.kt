/*
 * Encrypts bytes or UTF-8 text with DES and returns Base64 text, and turns such Base64 text back
 * into a string. Each public overload makes its key exactly 16 bytes, then calls toEncrypt or
 * toDecrypt, which build a new key factory and cipher on every call, so calls share no state.
 * Decryption needs the same key bytes that were used to encrypt.
 */
package cc.garsalio.util.android.crypto

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

import kotlin.jvm.JvmStatic
import kotlin.jvm.Throws
import kotlin.text.Charsets

/**
 * DES加密，DESKeySpec只使用密钥的前8个字节
 */
object DES {
    @Throws(Exception::class)
    @JvmStatic
    fun encrypt(input: ByteArray, key: ByteArray): String {
        // copyOf(16) cuts longer keys and pads shorter ones with zero bytes, e.g. a 3-byte key
        // becomes those 3 bytes plus 13 zeros. DESKeySpec reads only the first 8 bytes, so bytes 9
        // to 16 never change the result.
        val desKey = key.copyOf(16)
        val result = toEncrypt(input, desKey)
        // Base64.DEFAULT puts line breaks into the output, and decrypt's Base64.decode accepts
        // them.
        return Base64.encodeToString(result, Base64.DEFAULT)
    }

    @Throws(Exception::class)
    @JvmStatic
    fun encrypt(input: ByteArray, key: String): String {
        val desKey = key.toByteArray(Charsets.UTF_8).copyOf(16)
        val result = toEncrypt(input, desKey)
        return Base64.encodeToString(result, Base64.DEFAULT)
    }

    @Throws(Exception::class)
    @JvmStatic
    fun encrypt(input: String, key: ByteArray): String {
        val desKey = key.copyOf(16)
        // Encrypt encodes text as UTF-8 and decrypt decodes the result as UTF-8, so strings
        // round-trip.
        val input_String = input.toByteArray(Charsets.UTF_8)
        val result = toEncrypt(input_String, desKey)
        return Base64.encodeToString(result, Base64.DEFAULT)
    }

    @Throws(Exception::class)
    @JvmStatic
    fun encrypt(input: String, key: String): String {
        val desKey = key.toByteArray(Charsets.UTF_8).copyOf(16)
        val input_String = input.toByteArray(Charsets.UTF_8)
        val result = toEncrypt(input_String, desKey)
        return Base64.encodeToString(result, Base64.DEFAULT)
    }


    @Throws(Exception::class)
    @JvmStatic
    fun decrypt(input: String, key: ByteArray): String {
        val desKey = key.copyOf(16)
        // Malformed Base64 makes decode throw IllegalArgumentException before any decryption.
        val input_Array = Base64.decode(input, Base64.DEFAULT)
        val result = toDecrypt(input_Array, desKey)
        return String(result, Charsets.UTF_8)
    }

    @Throws(Exception::class)
    @JvmStatic
    fun decrypt(input: String, key: String): String {
        val desKey = key.toByteArray(Charsets.UTF_8).copyOf(16)
        val input_Array = Base64.decode(input, Base64.DEFAULT)
        val result = toDecrypt(input_Array, desKey)
        return String(result, Charsets.UTF_8)
    }


    @Throws(Exception::class)
    private fun toEncrypt(data: ByteArray, key: ByteArray): ByteArray {
        // The array is always 16 bytes long, so DESKeySpec never rejects it as too short.
        val desKey = DESKeySpec(key)
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成 一个SecretKey对象
        val keyFactory = SecretKeyFactory.getInstance("DES")
        val secretKey = keyFactory.generateSecret(desKey)

        // 加密对象
        val cipher = Cipher.getInstance("DES")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)

        return cipher.doFinal(data)
    }


    @Throws(Exception::class)
    private fun toDecrypt(data: ByteArray, key: ByteArray): ByteArray {
        val desKey = DESKeySpec(key)
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成 一个SecretKey对象
        val keyFactory = SecretKeyFactory.getInstance("DES")
        val secretKey = keyFactory.generateSecret(desKey)

        // 解密对象
        val cipher = Cipher.getInstance("DES")
        cipher.init(Cipher.DECRYPT_MODE, secretKey)

        // With a different key, doFinal may throw a padding exception or return unreadable bytes.
        return cipher.doFinal(data)
    }
}
