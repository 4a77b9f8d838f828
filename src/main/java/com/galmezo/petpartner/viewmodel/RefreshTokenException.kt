/*
 * Unchecked exception that carries only a message string.
 */
package com.galmezo.petpartner.viewmodel

class RefreshTokenException(msg: String) : RuntimeException(msg)
