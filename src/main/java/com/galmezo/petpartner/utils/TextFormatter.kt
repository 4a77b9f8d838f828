/*
 * Null-tolerant string helpers for display text. Most of them return an empty string for null or
 * empty input, while toPossessive and removeLastChar can return null.
 */
package com.galmezo.petpartner.utils

import android.telephony.PhoneNumberUtils
import java.util.Locale

object TextFormatter {

  fun toPossessive(name: String?): String?  = when {
    name.isNullOrEmpty() -> name
    // "James" becomes "James'" and "Max" becomes "Max's".
    name.endsWith("s", ignoreCase = true) -> "$name'"
    else -> "$name's"
  }

  fun appendForIfAbsent(base: String?, append: String?): String  = when {
    base.isNullOrEmpty() || append.isNullOrEmpty() -> ""
    // Base comes back unchanged when any whitespace-separated word already equals append, ignoring
    // case; otherwise "Checkup" and "Max" give "Checkup for Max".
    base.split("\\s+".toRegex()).any { it.equals(append, ignoreCase = true) } -> base
    else -> "$base for $append"
  }

  fun capitalizeFirst(input: String?): String = when {
    input.isNullOrEmpty() -> ""
    input[0].isUpperCase() -> input
    else -> input[0].uppercaseChar() + input.substring(1)
  }

  fun splitCommaList(src: String?): List<String> = if (src.isNullOrEmpty()) emptyList() else src.split(",").map { it.trim() }

  fun formatPhoneNumber(phoneNumber: String?): String = PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().country) ?: phoneNumber ?: ""

  fun isNullOrEmpty(s: String?) = s == null || s.isEmpty()

  fun removeLastChar(s: String?): String? = if ((s != null) && s.isNotEmpty()) s.substring(0, s.length - 1) else null

  /**
   * "12.500" gives "12.5" and "3.00" gives "3"; values without a dot keep their zeros.
   */
  fun stripTrailingZeros(value: String) = if (value.contains(".")) value.replace("0*$".toRegex(), "").replace("\\.$".toRegex(), "") else value

  fun toSentenceCase(input: String?): String {
    if (input.isNullOrBlank()) return ""

    return input.trim().lowercase(Locale.ROOT).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
  }
}
