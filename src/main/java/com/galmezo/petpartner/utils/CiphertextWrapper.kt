package com.galmezo.petpartner.utils

import java.util.Arrays

/**
 * Holds one encrypted payload together with the IV needed to decrypt it. equals and hashCode
 * compare the arrays' contents rather than their references, so two wrappers with the same bytes
 * are equal and hash alike.
 */
class CiphertextWrapper(val ciphertext: ByteArray, val initializationVector: ByteArray) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CiphertextWrapper) return false

    if (!ciphertext.contentEquals(other.ciphertext)) return false
    if (!initializationVector.contentEquals(other.initializationVector)) return false

    return true
  }

  override fun hashCode(): Int {
    return 31 * ciphertext.contentHashCode() + initializationVector.contentHashCode()
  }

  override fun toString(): String {
    return "CiphertextWrapper(ciphertext=" + Arrays.toString(ciphertext) + ", initializationVector=" + Arrays.toString(initializationVector) + ")"
  }
}
