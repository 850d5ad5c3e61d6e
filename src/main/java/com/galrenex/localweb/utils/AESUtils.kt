/*
 * Encrypts and decrypts text in the salted layout that OpenSSL and CryptoJS passphrase mode share:
 * the 8-byte "Salted__" marker, an 8-byte salt, then AES-CBC ciphertext, all Base64-encoded. Both
 * public methods turn the passphrase's UTF-8 bytes and the salt into a 32-byte key and a 16-byte
 * IV through evpBytesToKey. Decryption therefore needs the same passphrase, and it reads the salt
 * back from bytes 8 to 15. No state is kept between calls.
 */
package com.galrenex.localweb.utils

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtils {

    // 加密方法：兼容 CryptoJS 的 OpenSSL 格式（Salted__ 头 + 8字节 salt + 密文）
    fun encryptCryptoJS(plainText: String, passphrase: String): String {
        // A fresh random salt on each call makes two encryptions of the same text with the same
        // passphrase give different output.
        val salt = ByteArray(8)
        SecureRandom().nextBytes(salt)

        // 生成 32 字节 key + 16 字节 iv（MD5 派生）
        val (key, iv) = evpBytesToKey(passphrase.toByteArray(Charsets.UTF_8), salt, 32, 16)

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))

        val cipherText = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))


        // 前缀 "Salted__" + salt + 密文
        val resultBytes = ByteArray(16 + cipherText.size)
        val prefix = "Salted__".toByteArray(Charsets.US_ASCII)
        // The header fills bytes 0 to 15. For example, a 5-byte plaintext pads to one 16-byte
        // block, giving 32 bytes, which NO_WRAP encodes as 44 Base64 characters with no line
        // breaks.
        System.arraycopy(prefix, 0, resultBytes, 0, 8)
        System.arraycopy(salt, 0, resultBytes, 8, 8)
        System.arraycopy(cipherText, 0, resultBytes, 16, cipherText.size)

        return Base64.encodeToString(resultBytes, Base64.NO_WRAP)
    }

    // 解密方法：兼容 CryptoJS OpenSSL 格式
    fun decryptCryptoJS(encryptedBase64: String, passphrase: String): String {
        // Input shorter than 8 bytes makes the prefix copyOfRange throw instead of raising the
        // format error below.
        val data = Base64.decode(encryptedBase64, Base64.DEFAULT)

        // 检查是否有 "Salted__" 前缀
        if (String(data.copyOfRange(0, 8), Charsets.UTF_8) != "Salted__") {
            throw IllegalArgumentException("Not a CryptoJS OpenSSL format")
        }

        val salt = data.copyOfRange(8, 16)
        val cipherText = data.copyOfRange(16, data.size)

        val (key, iv) = evpBytesToKey(passphrase.toByteArray(Charsets.UTF_8), salt, 32, 16)

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))

        // A wrong passphrase usually fails the PKCS5 padding check here and throws.
        val plainBytes = cipher.doFinal(cipherText)
        return String(plainBytes, Charsets.UTF_8)
    }

    /**
     * 从 passphrase 和 salt 派生 key 和 iv
     * 模拟 OpenSSL 的 EVP_BytesToKey(MD5) 的行为
     */
    private fun evpBytesToKey(password: ByteArray, salt: ByteArray, keyLen: Int, ivLen: Int): Pair<ByteArray, ByteArray> {
        val md5 = MessageDigest.getInstance("MD5")
        var block = ByteArray(0)
        val total = mutableListOf<Byte>()

        // Each MD5 round adds 16 bytes, so 48 bytes take three rounds: D1 = MD5(password+salt), D2
        // = MD5(D1+password+salt), D3 = MD5(D2+password+salt). The key is D1+D2 and the IV is D3.
        while (total.size < keyLen + ivLen) {
            md5.reset()
            md5.update(block)
            md5.update(password)
            md5.update(salt)
            block = md5.digest()
            total.addAll(block.toList())
        }

        val derivedBytes = total.toByteArray()
        return Pair(derivedBytes.copyOfRange(0, keyLen), derivedBytes.copyOfRange(keyLen, keyLen + ivLen))
    }
}
