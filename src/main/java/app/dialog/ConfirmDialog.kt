/*
 * Shows a confirmation dialog whose title, message, two button labels and optional image come from
 * an argument bundle that newInstance fills. The view is inflated in onCreateView, then
 * onViewCreated wires the button listeners and copies the arguments onto the views, and onResume
 * styles the window. Button taps report to the ActionCallback given to the constructor before
 * dismissing. Each dismissal reports onDismissed through the same callback until onDetach clears
 * it.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import app.binding.PrinotecDialogBinding
import com.galmezo.petpartner.R

class ConfirmDialog(
    private var callback: ActionCallback? = null
) : BaseDialogFragment() {
    /**
     * Receives the user's choice: a button tap calls onPositive or onNegative, and the dismissal
     * that follows calls onDismissed.
     */
    interface ActionCallback {
        fun onPositive()

        fun onNegative()

        fun onDismissed()
    }

    private var binding: PrinotecDialogBinding? = null

    /**
     * Throws if called before onCreateView has set the binding.
     */
    private fun getBinding(): PrinotecDialogBinding = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PrinotecDialogBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    private fun bindArguments() {
        // Without arguments nothing is bound, and the layout's own texts, buttons and image stay
        // as inflated.
        val arguments = arguments ?: return

        arguments.getString(KEY_TITLE)?.let { title ->
            getBinding().dialogTitle.text = title
        }

        arguments.getString(KEY_MESSAGE)?.let { message ->
            getBinding().dialogMessage.text = message
        }

        // A null or empty label hides the button with GONE, so calling newInstance with no
        // negativeButton gives a one-button dialog.
        arguments.getString(KEY_POSITIVE_BUTTON).let { positive ->
            if (!positive.isNullOrEmpty()) {
                getBinding().positiveButton.visibility = View.VISIBLE
                getBinding().positiveButton.text = positive
            } else {
                getBinding().positiveButton.visibility = View.GONE
            }
        }

        arguments.getString(KEY_NEGATIVE_BUTTON).let { negative ->
            if (!negative.isNullOrEmpty()) {
                getBinding().negativeButton.visibility = View.VISIBLE
                getBinding().negativeButton.text = negative
            } else {
                getBinding().negativeButton.visibility = View.GONE
            }
        }

        // 0 is the default when newInstance got no imageViewResource, and any value that is not
        // positive leaves the layout's image untouched.
        val resource = arguments.getInt(KEY_IMAGE_VIEW_RESOURCE, 0)
        if (resource > 0) {
            getBinding().dialogImage.setImageResource(resource)
        }
    }

    private fun bindListeners() {
        // The callback fires before dismiss, so a positive tap yields onPositive followed by
        // onDismissed from onDismiss.
        getBinding().positiveButton.setOnClickListener { view ->
            callback?.onPositive()
            dismiss()
        }

        getBinding().negativeButton.setOnClickListener { view ->
            callback?.onNegative()
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()

        // Applied in onResume, when the dialog window exists, with a transparent window background
        // behind the inflated layout.
        dialog?.window?.let { dw ->
            dw.attributes.windowAnimations = R.style.DialogAnimation
            dw.setGravity(Gravity.CENTER)
            dw.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindListeners()
        bindArguments()
    }

    override fun onDetach() {
        super.onDetach()
        // Once this is cleared, later taps and dismissals reach no callback.
        callback = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.onDismissed()
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_POSITIVE_BUTTON = "positive_button"
        private const val KEY_NEGATIVE_BUTTON = "negative_button"

        // Resource of the image to show in the dialog
        private const val KEY_IMAGE_VIEW_RESOURCE = "image_view_resource"

        /**
         * Every text argument is stored even when null, which hides the matching button or leaves
         * the title and message as inflated. The image key is added only when a resource is given.
         */
        fun newInstance(callback: ActionCallback? = null, title: String? = null, message: String? = null,
                        positiveButton: String? = null, negativeButton: String? = null,
                        @DrawableRes imageViewResource: Int? = null): ConfirmDialog {
            val dialog = ConfirmDialog(callback)
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            args.putString(KEY_MESSAGE, message)
            args.putString(KEY_POSITIVE_BUTTON, positiveButton)
            args.putString(KEY_NEGATIVE_BUTTON, negativeButton)

            imageViewResource?.let {
                args.putInt(KEY_IMAGE_VIEW_RESOURCE, it)
            }

            dialog.arguments = args
            return dialog
        }
    }
}
