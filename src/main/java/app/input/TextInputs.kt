/*
 * Adds an extension to a Material text field that strips every space as it is typed or pasted, and
 * shows a short toast with the given message each time it does so.
 */
package app.input

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText

fun TextInputEditText.restrictSpaces(context: Context, errorMessage: String) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val input = s.toString()

            // Prüft, ob mindestens ein Leerzeichen vorhanden ist
            if (input.matches(".* .*".toRegex())) {
                val sanitized = input.replace(" ".toRegex(), "")
                // Clearing and re-appending edits s in place, which runs afterTextChanged again;
                // that second pass finds no space, so the loop ends.
                s.clear()
                s.append(sanitized)
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
            }
        }
    })
}
