/*
 * Saving runs createEncryptCipher, encryptToWrapper and then saveCiphertext; reading back runs
 * loadCiphertext, createDecryptCipher with the stored initialization vector, and then
 * decryptToString.
 */
package com.galmezo.petpartner.utils

import android.content.Context
import javax.crypto.Cipher

/**
 * Encrypts and stores the biometric login credentials. [create] gives the Android Keystore
 * implementation.
 */
interface CipherStore {

    fun loadCiphertext(context: Context, filename: String, mode: Int, prefKey: String): CiphertextWrapper?

    fun createEncryptCipher(keyName: String): Cipher

    fun decryptToString(ciphertext: ByteArray, cipher: Cipher): String

    fun encryptToWrapper(plaintext: String, cipher: Cipher): CiphertextWrapper

    /**
     * Decryption needs the same key name and the initialization vector saved with the ciphertext.
     */
    fun createDecryptCipher(keyName: String, initializationVector: ByteArray, retryOnKeyFailure: Boolean): Cipher

    fun saveCiphertext(ciphertextWrapper: CiphertextWrapper, context: Context, filename: String, mode: Int, prefKey: String)

    companion object {
        fun create(): CipherStore = KeystoreEncryptor()
    }
}
