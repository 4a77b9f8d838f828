/*
 * Encrypts strings with AES-GCM under an Android Keystore key named by the caller and stores the
 * result as JSON in SharedPreferences. To write, a caller gets an encrypt cipher, turns the
 * plaintext into a CiphertextWrapper holding ciphertext and IV, and saves it. To read, it loads
 * the wrapper, builds a decrypt cipher from the stored IV, and decrypts. Keys are created on first
 * use of an alias and reused afterwards.
 */
package com.galmezo.petpartner.utils

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import java.nio.charset.Charset
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class KeystoreEncryptor : CipherStore {

  private fun createCipher(): Cipher = Cipher.getInstance("AES/GCM/NoPadding")

  private fun getOrCreateSecretKey(keyName: String): SecretKey {
    val keyStore = KeyStore.getInstance("AndroidKeyStore")
    keyStore.load(null)

    // Reuse an existing key for this alias if there is one
    keyStore.getKey(keyName, null)?.let { return it as SecretKey }

    val specBuilder = KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
    specBuilder.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
    specBuilder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
    specBuilder.setKeySize(256)
    // Keys created here can be used only after the user authenticates, so their ciphers need that
    // step before doFinal.
    specBuilder.setUserAuthenticationRequired(true)

    val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
    keyGenerator.init(specBuilder.build())
    return keyGenerator.generateKey()
  }

  override fun loadCiphertext(context: Context, filename: String, mode: Int, prefKey: String): CiphertextWrapper? {
    val base64Encrypted = context.getSharedPreferences(filename, mode).getString(prefKey, null)
    // Gson returns null for a null string, so a missing entry under prefKey yields null.
    return Gson().fromJson(base64Encrypted, CiphertextWrapper::class.java)
  }

  override fun createEncryptCipher(keyName: String): Cipher {
    val cipher = createCipher()
    val secretKey = getOrCreateSecretKey(keyName)
    // No IV is passed, so the cipher picks a fresh one, which encryptToWrapper reads afterwards
    // from this same cipher.
    cipher.init(Cipher.ENCRYPT_MODE, secretKey)
    return cipher
  }

  override fun decryptToString(ciphertext: ByteArray, cipher: Cipher): String = String(cipher.doFinal(ciphertext), Charset.forName("UTF-8"))


  override fun encryptToWrapper(plaintext: String, cipher: Cipher): CiphertextWrapper {
    val encrypted = cipher.doFinal(plaintext.toByteArray(Charset.forName("UTF-8")))
    val initializationVector = cipher.iv
    return CiphertextWrapper(encrypted, initializationVector)
  }

  override fun createDecryptCipher(keyName: String, initializationVector: ByteArray, retryOnKeyFailure: Boolean): Cipher {
    val cipher = createCipher()
    val secretKey = getOrCreateSecretKey(keyName)
    try {
      // 128 is the GCM tag length in bits; the IV must be the one saved with the ciphertext.
      cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, initializationVector))
    } catch (e: KeyPermanentlyInvalidatedException) {
      val keyStore = KeyStore.getInstance("AndroidKeyStore")
      keyStore.load(null)
      // Deleting the invalidated key lets the retry create a new one under the same alias, but
      // data encrypted with the old key cannot be decrypted with it. Passing false limits this to
      // a single retry.
      keyStore.deleteEntry(keyName)

      if (retryOnKeyFailure) {
        return createDecryptCipher(keyName, initializationVector, false)
      } else {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw e
      }
    }

    return cipher
  }

  override fun saveCiphertext(ciphertextWrapper: CiphertextWrapper, context: Context, filename: String, mode: Int, prefKey: String) {
    val json = Gson().toJson(ciphertextWrapper)
    context.getSharedPreferences(filename, mode).edit().putString(prefKey, json).apply()
  }

  companion object
}
