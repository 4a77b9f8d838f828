/*
 * Holds a callback and its EmailData, and passes that data to the callback when invoked.
 */
package com.galmezo.petpartner.viewmodel

import com.galmezo.petpartner.utils.EmailData

class InvokeCallbackAction(
  private val callback: (EmailData) -> Unit,
  private val emailData: EmailData,
) {
  operator fun invoke() {
    callback(emailData)
  }
}
