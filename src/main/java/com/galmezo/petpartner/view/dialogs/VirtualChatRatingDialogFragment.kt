/*
 * Shows a titleless dialog with a rating bar and an OK button, and hands the chosen rating to the
 * hosting context. The host must implement OnFragmentCommunicationListener. It is captured on
 * attach and dropped on detach. Views are bound with ButterKnife when the view is created, and
 * onResume resizes the window each time the dialog comes back to the foreground.
 */
package com.galmezo.petpartner.view.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.fragment.app.DialogFragment
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.galmezo.petpartner.R

class VirtualChatRatingDialogFragment : DialogFragment() {

    /**
     * Set only in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private var listener: OnFragmentCommunicationListener? = null

    @BindView(R.id.virtual_care_rating_bar)
    @JvmField
    var virtualCareRatingBar: AppCompatRatingBar? = null

    @BindView(R.id.virtual_care_ok_button)
    @JvmField
    var virtualCareOkButton: Button? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        val window: Window? = dialog.getWindow()
        // The title feature must be requested before the dialog's content is set, so it is done
        // here on the freshly created dialog.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentCommunicationListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentCommunicationListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.virtual_chat_rating_dialog_fragment, container, false)
        ButterKnife.bind(this, view)
        return view
    }

    @OnClick(R.id.virtual_care_ok_button)
    fun onVirtualCareOkButtonClicked() {
        // If the host or the rating bar is missing, no rating is sent, but the dialog still
        // closes.
        if (listener != null && virtualCareRatingBar != null) {
            val rating: Float = virtualCareRatingBar!!.getRating()
            listener?.onRatingSubmitted(rating)
        }
        dismiss()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        val dialog: Dialog = getDialog()!!
        val window: Window? = dialog.getWindow()
        val size: Point? = Point()
        window!!.getWindowManager().getDefaultDisplay().getSize(size)
        // Takes 95% of the screen width and truncates it, so a 1080-pixel-wide display gives 1026.
        val width: Int = (size!!.x).toDouble().times(0.95).toInt()
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
    }

    interface OnFragmentCommunicationListener {

        fun onRatingSubmitted(rating: Float)
    }

    companion object {

        @JvmStatic
        fun newInstance(): VirtualChatRatingDialogFragment {
            return VirtualChatRatingDialogFragment()
        }
    }
}
