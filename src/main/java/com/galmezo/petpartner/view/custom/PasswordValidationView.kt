/*
 * Shows a checklist of password rules (length, upper-case letter, digit, special character and
 * matching confirmation), with each row painted green with a pass icon or red with a fail icon.
 * Callers pass the typed text to validatePassword, or to validateNewPassword when there is a
 * confirmation field. Each call repaints the affected rows from scratch, so no result carries over
 * between calls. setMatchVisible hides the confirmation row on screens that have none, and fadeIn
 * reveals the whole view.
 */
package com.galmezo.petpartner.view.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.binding.PasswordValidationBinding
import com.galmezo.petpartner.R
import kotlin.text.Regex

class PasswordValidationView : LinearLayout {
    /**
     * Property initializers run after the superclass constructor, so context is available here.
     * Each icon is loaded once, and the same Drawable instance is shared by every row.
     */
    private val invalidIcon: Drawable? = ContextCompat.getDrawable(
        context,
        R.drawable.ic_password_fail,
    )
    private val validIcon: Drawable? = ContextCompat.getDrawable(
        context,
        R.drawable.ic_password_pass,
    )

    /**
     * Inflated and attached as this layout's child during construction, so every public method can
     * use binding immediately.
     */
    private var binding: PasswordValidationBinding = PasswordValidationBinding.inflate(
        LayoutInflater.from(context),
        this,
        true,
    )

    /**
     * Generates the one-, two- and three-argument constructors that XML inflation and Java callers
     * need.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle,
    )

    fun setMatchVisible(isVisible: Boolean) {
        // GONE also removes the row's space from the layout, unlike INVISIBLE.
        if (isVisible) binding.matchingPasswords.visibility = VISIBLE else binding.matchingPasswords.visibility = GONE
    }

    fun fadeIn() {
        // Starts transparent before becoming visible, so the view does not appear at full opacity
        // before the animation begins.
        this@PasswordValidationView.alpha = 0f
        this@PasswordValidationView.visibility = VISIBLE

        // setListener(null) clears any listener that an earlier animation left on the view's
        // shared animator.
        animate()
            .alpha(1f)
            .setDuration(250)
            .setListener(null)
    }

    fun validatePassword(password: String) {
        // matches needs the whole string to match, hence the .* wrappers. Because . does not match
        // line terminators, a password containing a newline fails all three checks. [A-Z] covers
        // ASCII only, so an accented capital such as É does not count.
        val containsCapital = password.matches(Regex(".*[A-Z].*"))
        // Without Unicode flags, \d matches only the ASCII digits 0-9.
        val containsNumber = password.matches(Regex(".*\\d.*"))
        val containsSpecial = password.matches(Regex(".*[@!#\$%^&*~+\\-={|}'?.()\\[\\],<>_:;`/].*"))

        // Length is counted in UTF-16 chars. For example, "petpartner1!" has 12 chars and passes
        // this row; it also passes the number and special rows but fails the upper-case row.
        if (password.length >= 8) {
            binding.lengthRequirement.setTextColor(
                ContextCompat.getColor(context, R.color.positive400),
            )
            binding.lengthRequirement.setCompoundDrawablesWithIntrinsicBounds(
                validIcon,
                null,
                null,
                null,
            )
        } else {
            binding.lengthRequirement.setTextColor(
                ContextCompat.getColor(context, R.color.negative400),
            )
            binding.lengthRequirement.setCompoundDrawablesWithIntrinsicBounds(
                invalidIcon,
                null,
                null,
                null,
            )
        }

        if (containsCapital) {
            binding.upperCaseRequirement.setTextColor(
                ContextCompat.getColor(context, R.color.positive400),
            )
            binding.upperCaseRequirement.setCompoundDrawablesWithIntrinsicBounds(
                validIcon,
                null,
                null,
                null,
            )
        } else {
            binding.upperCaseRequirement.setTextColor(
                ContextCompat.getColor(context, R.color.negative400),
            )
            binding.upperCaseRequirement.setCompoundDrawablesWithIntrinsicBounds(
                invalidIcon,
                null,
                null,
                null,
            )
        }

        if (containsNumber) {
            binding.numberRequirement.setTextColor(
                ContextCompat.getColor(context, R.color.positive400),
            )
            binding.numberRequirement.setCompoundDrawablesWithIntrinsicBounds(
                validIcon,
                null,
                null,
                null,
            )
        } else {
            binding.numberRequirement.setTextColor(
                ContextCompat.getColor(context, R.color.negative400),
            )
            binding.numberRequirement.setCompoundDrawablesWithIntrinsicBounds(
                invalidIcon,
                null,
                null,
                null,
            )
        }

        if (containsSpecial) {
            binding.specialCharRequirement.setTextColor(
                ContextCompat.getColor(context, R.color.positive400),
            )
            binding.specialCharRequirement.setCompoundDrawablesWithIntrinsicBounds(
                validIcon,
                null,
                null,
                null,
            )
        } else {
            binding.specialCharRequirement.setTextColor(
                ContextCompat.getColor(context, R.color.negative400),
            )
            binding.specialCharRequirement.setCompoundDrawablesWithIntrinsicBounds(
                invalidIcon,
                null,
                null,
                null,
            )
        }
    }

    /**
     * Updates the four rule rows first, then the match row; the match row's visibility is left to
     * setMatchVisible.
     */
    fun validateNewPassword(newPassword: String, confirmPassword: String) {
        validatePassword(newPassword)

        // An exact, case-sensitive comparison, so two empty strings count as matching.
        if (newPassword == confirmPassword) {
            binding.matchingPasswords.setTextColor(
                ContextCompat.getColor(context, R.color.positive400),
            )
            binding.matchingPasswords.setCompoundDrawablesWithIntrinsicBounds(
                validIcon,
                null,
                null,
                null,
            )
        } else {
            binding.matchingPasswords.setTextColor(
                ContextCompat.getColor(context, R.color.negative400),
            )
            binding.matchingPasswords.setCompoundDrawablesWithIntrinsicBounds(
                invalidIcon,
                null,
                null,
                null,
            )
        }
    }
}
