/*
 * encrypt and decrypt are inverses that share the lazily built key and the PREFIX plus IV_SIZE
 * layout. Each call makes its own Cipher, so calls from several threads share no cipher state.
 */
package com.evvolia.app.util

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Local credential encryption (AuthManager's "enc1:" values): AES-256-GCM with a fresh 12-byte IV
 * per value, stored as "enc1:" + Base64(IV + ciphertext + tag). The key is derived from an app
 * constant, so it keeps the prefs file unreadable as plain text but is no secret from someone who
 * has the app itself. A tampered or foreign value makes decrypt throw.
 */
object CredentialCipher {
    private const val PREFIX = "enc1:"
    private const val IV_SIZE = 12

    /**
     * Built once on first use; the SHA-256 digest is 32 bytes, which is what selects the 256-bit
     * key size.
     */
    private val key by lazy {
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("com.evvolia.app/evvolia_auth/enc1".toByteArray()), "AES")
    }

    @JvmStatic
    fun encrypt(plain: String): String {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        // For a 5-byte UTF-8 input the packed data is 12 IV bytes + 5 + 16 tag bytes = 33, which
        // Base64 makes 44 characters, 49 with the prefix.
        return PREFIX + Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(value: String): String {
        // A value without the prefix throws IllegalArgumentException here, before any decoding.
        require(value.startsWith(PREFIX)) { "not an enc1 value" }
        val data = Base64.decode(value.substring(PREFIX.length), Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, data, 0, IV_SIZE))
        return String(cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE), Charsets.UTF_8)
    }
}
