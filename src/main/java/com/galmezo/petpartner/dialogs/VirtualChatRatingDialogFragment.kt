/*
 * A dialog fragment with a rating bar and an OK button, both bound by ButterKnife when the view is
 * created. The hosting context must implement OnRatingListener: onAttach stores it or throws, and
 * onDetach clears it. Pressing OK sends the bar's rating to the host and then dismisses the
 * dialog. onCreateDialog removes the title bar, and onResume sizes the window to 95% of the screen
 * width, centered.
 */
package com.galmezo.petpartner.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.fragment.app.DialogFragment
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.galmezo.petpartner.R
import java.util.HashMap

class VirtualChatRatingDialogFragment : DialogFragment() {

  @JvmField
  @BindView(R.id.virtual_care_ok_button)
  var virtualCareOkButton: Button? = null

  @JvmField
  @BindView(R.id.virtual_care_rating_bar)
  var virtualCareRatingBar: AppCompatRatingBar? = null

  private var ratingListener: OnRatingListener? = null

  private var viewCache: HashMap<Int, View>? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is OnRatingListener) {
      ratingListener = context
    } else {
      throw RuntimeException(context.toString() + " must implement OnFragmentCommunicationListener")
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.virtual_chat_rating_dialog_fragment, container, false)
    // Assigns both annotated fields and connects onVirtualCareOkButtonClicked to the OK button.
    ButterKnife.bind(this, view)
    return view
  }

  override fun onDetach() {
    super.onDetach()
    ratingListener = null
  }

  override fun onResume() {
    super.onResume()

    // The dialog and its window are assumed to exist by the time the fragment resumes; the !!
    // operators throw otherwise.
    val window = dialog!!.window
    val size = Point()

    // Store dimensions of the screen in `size`
    val display = window!!.windowManager.getDefaultDisplay()
    display.getSize(size)

    // Set the width of the dialog proportional to 95% of the screen width
    window.setLayout((size.x * 0.95).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    window.setGravity(Gravity.CENTER)
  }

  @OnClick(R.id.virtual_care_ok_button)
  fun onVirtualCareOkButtonClicked() {
    // Local copies let the mutable properties smart-cast to non-null. If either is null, no rating
    // is reported, but the dialog is still dismissed.
    val ratingListener = ratingListener;
    val virtualCareRatingBar = virtualCareRatingBar;
    if (ratingListener != null && virtualCareRatingBar != null) {
      ratingListener.onRatingSelected(virtualCareRatingBar.rating)
    }
    dismiss()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    // The feature must be requested before content is set, and the fragment installs its view only
    // after this method returns.
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    return dialog
  }

  fun clearViewCache() {
    viewCache?.clear()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }

  interface OnRatingListener {
    fun onRatingSelected(rating: Float)
  }

  companion object {
    /**
     * Each call returns a new fragment with no arguments, and Java callers can call it as a static
     * method.
     */
    @JvmStatic
    fun newInstance(): VirtualChatRatingDialogFragment = VirtualChatRatingDialogFragment()
  }
}
