package com.pelvora.arrowdev.commonclasses

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Wire encoding of every request and reply field: AES/CBC/PKCS5Padding with a key derived from
 * PASSPHRASE and a fresh random salt (PBKDF2WithHmacSHA1), and a fresh random IV. The result is
 * hex: salt and IV in lowercase, then the ciphertext in uppercase.
 */
object Encrypted {
    /**
     * The salt makes each call derive a different key from this passphrase; decryptData reads the
     * salt back from the value to derive the same key.
     */
    private const val PASSPHRASE = "ArrowDevFleetPassphrase"
    private const val ITERATIONS = 1000
    private const val KEY_BITS = 128
    private const val BLOCK = 16

    /**
     * Two calls with the same text give different results because salt and IV are fresh each time.
     */
    fun encryptData(plain: String): String {
        val random = SecureRandom()
        val salt = ByteArray(BLOCK).also { random.nextBytes(it) }
        val iv = ByteArray(BLOCK).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key(salt), IvParameterSpec(iv))
        val data = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
        // The salt and IV are 16 bytes, so 32 hex chars each; ciphertext starts at char 64.
        // Example: "abc" pads to one 16-byte block, giving 32 + 32 + 32 = 96 chars. Empty text
        // still gives one block of padding.
        return hex(salt) + hex(iv) + hex(data).toUpperCase()
    }

    /** Gives "" for anything that is not a value encryptData made. */
    fun decryptData(data: String): String {
        // Input too short, odd-length, non-hex or with bad padding throws here and comes back as
        // "".
        return try {
            // Chars 0 to 31 are the salt and 32 to 63 are the IV. Case does not matter because
            // toInt(16) reads either.
            val salt = unhex(data.substring(0, 2 * BLOCK))
            val iv = unhex(data.substring(2 * BLOCK, 4 * BLOCK))
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, key(salt), IvParameterSpec(iv))
            String(cipher.doFinal(unhex(data.substring(4 * BLOCK))), Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }

    private fun key(salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(PASSPHRASE.toCharArray(), salt, ITERATIONS, KEY_BITS)
        val bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
        return SecretKeySpec(bytes, "AES")
    }

    /**
     * For a negative byte, %02x prints it unsigned, so every byte is exactly two chars. Example:
     * -1 becomes "ff".
     */
    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02x", it) }

    private fun unhex(text: String): ByteArray {
        // An odd length throws IllegalArgumentException, which decryptData turns into "".
        require(text.length % 2 == 0)
        return ByteArray(text.length / 2) { text.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
    }
}
