package cc.garsalio.util.android.crypto

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

import kotlin.jvm.JvmStatic
import kotlin.jvm.Throws
import kotlin.text.Charsets

/**
 * AES(Advanced Encryption Standard)，高级加密标准。
 * 密钥截取或补齐为16个字节。
 */
object AES {
    /**
     * 使用AES加密方式，指定AES密钥对字节数组加密
     * @param input 输入的字节数组
     * @param seed AES密钥
     * @return 加密后的字符串
     * @throws Exception
     */
    @Throws(Exception::class)
    @JvmStatic
    fun encrypt(input: ByteArray, seed: ByteArray): String {
        val aesKey = seed.copyOf(16)
        // 转换AES密钥
        val rawKey = getRawKey(aesKey)
        // 加密
        val result = toEncrypt(rawKey, input)
        return Base64.encodeToString(result, Base64.DEFAULT)
    }

    /**
     * 使用AES加密方式，指定AES密钥对字符串加密
     * @param input 输入的字符串
     * @param seed AES密钥
     * @return 加密后的字符串
     * @throws Exception
     */
    @Throws(Exception::class)
    @JvmStatic
    fun encrypt(input: String, seed: ByteArray): String {
        val aesKey = seed.copyOf(16)
        // 转换AES密钥
        val rawKey = getRawKey(aesKey)
        val input_res = input.toByteArray(Charsets.UTF_8)
        // 加密
        val result = toEncrypt(rawKey, input_res)
        return Base64.encodeToString(result, Base64.DEFAULT)
    }

    /**
     * 使用AES加密方式，指定AES密钥对字节数组加密
     * @param input 输入的字节数组
     * @param seed AES密钥
     * @return 加密后的字符串
     * @throws Exception
     */
    @Throws(Exception::class)
    @JvmStatic
    fun encrypt(input: ByteArray, seed: String): String {
        val aesKey = seed.toByteArray(Charsets.UTF_8).copyOf(16)
        // 转换AES密钥
        val rawKey = getRawKey(aesKey)
        // 加密
        val result = toEncrypt(rawKey, input)
        return Base64.encodeToString(result, Base64.DEFAULT)
    }

    /**
     * 使用AES加密方式，指定AES密钥对字符串加密
     * @param input 输入的字符串
     * @param seed AES密钥
     * @return 加密后的字符串
     * @throws Exception
     */
    @Throws(Exception::class)
    @JvmStatic
    fun encrypt(input: String, seed: String): String {
        val aesKey = seed.toByteArray(Charsets.UTF_8).copyOf(16)
        // 转换AES密钥
        val rawKey = getRawKey(aesKey)
        val input_res = input.toByteArray(Charsets.UTF_8)
        // 加密
        val result = toEncrypt(rawKey, input_res)
        return Base64.encodeToString(result, Base64.DEFAULT)
    }

    /**
     * 使用AES解密方式，指定AES密钥对字节数组解密
     * @param input 输入的字节数组
     * @param seed AES密钥
     * @return 解密后的字符串
     * @throws Exception
     */
    @Throws(Exception::class)
    @JvmStatic
    fun decrypt(input: ByteArray, seed: ByteArray): String {
        val aesKey = seed.copyOf(16)
        // 转换AES密钥
        val rawKey = getRawKey(aesKey)
        val encrypted = Base64.decode(input, Base64.DEFAULT)
        val result = toDecrypt(rawKey, encrypted)
        return String(result, Charsets.UTF_8)
    }

    /**
     * 使用AES解密方式，指定AES密钥对字符串解密
     * @param input 输入的字符串
     * @param seed AES密钥
     * @return 解密后的字符串
     * @throws Exception
     */
    @Throws(Exception::class)
    @JvmStatic
    fun decrypt(input: String, seed: ByteArray): String {
        val aesKey = seed.copyOf(16)
        // 转换AES密钥
        val rawKey = getRawKey(aesKey)
        val encrypted = Base64.decode(input, Base64.DEFAULT)
        val result = toDecrypt(rawKey, encrypted)
        return String(result, Charsets.UTF_8)
    }

    /**
     * 使用AES解密方式，指定AES密钥对字节数组解密
     * @param input 输入的字节数组
     * @param seed AES密钥
     * @return 解密后的字符串
     * @throws Exception
     */
    @Throws(Exception::class)
    @JvmStatic
    fun decrypt(input: ByteArray, seed: String): String {
        val aesKey = seed.toByteArray(Charsets.UTF_8).copyOf(16)
        // 转换AES密钥
        val rawKey = getRawKey(aesKey)
        val encrypted = Base64.decode(input, Base64.DEFAULT)
        val result = toDecrypt(rawKey, encrypted)
        return String(result, Charsets.UTF_8)
    }

    /**
     * 使用AES解密方式，指定AES密钥对字符串解密
     * @param input 输入的字符串
     * @param seed AES密钥
     * @return 解密后的字符串
     * @throws Exception
     */
    @Throws(Exception::class)
    @JvmStatic
    fun decrypt(input: String, seed: String): String {
        val aesKey = seed.toByteArray(Charsets.UTF_8).copyOf(16)
        // 转换AES密钥
        val rawKey = getRawKey(aesKey)
        val encrypted = Base64.decode(input, Base64.DEFAULT)
        val result = toDecrypt(rawKey, encrypted)
        return String(result, Charsets.UTF_8)
    }


    /**
     * 将byte[]转换位安全的SecretKeySpec
     * @param keyBite AES密钥
     * @return 安全的SecretKey
     * @throws Exception
     */
    @Throws(Exception::class)
    private fun getRawKey(keyBite: ByteArray): SecretKey {
        return SecretKeySpec(keyBite, "AES")
    }

    /**
     * 使用SecretKey对字节数组进行加密
     * @param key 安全形式的AES密钥
     * @param input 需要加密的字节数组
     * @return 加密后的字节数组
     * @throws Exception
     */
    @Throws(Exception::class)
    private fun toEncrypt(key: SecretKey, input: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher.doFinal(input)
    }

    /**
     * 使用SecretKey对字节数组进行解密
     * @param key 安全形式的AES密钥
     * @param encrypted 需要解密的字节数组
     * @return 解密后的字节数组
     * @throws Exception
     */
    @Throws(Exception::class)
    private fun toDecrypt(key: SecretKey, encrypted: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.DECRYPT_MODE, key)
        return cipher.doFinal(encrypted)
    }
}
