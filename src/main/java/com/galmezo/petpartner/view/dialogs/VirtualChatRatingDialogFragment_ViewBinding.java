/*
 * Binds the rating bar and OK button of a VirtualChatRatingDialogFragment to its layout and sends
 * debounced OK taps to onVirtualCareOkButtonClicked. unbind clears both fields and the button's
 * listener, and throws if it is called a second time.
 */
package com.galmezo.petpartner.view.dialogs;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatRatingBar;

import butterknife.Unbinder;

import com.galmezo.petpartner.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class VirtualChatRatingDialogFragment_ViewBinding implements Unbinder {
  private VirtualChatRatingDialogFragment target;

  /**
   * Kept only so that unbind can detach the OK button's listener.
   */
  private View viewVirtualCareOkButton;

  public VirtualChatRatingDialogFragment_ViewBinding(final VirtualChatRatingDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.virtualCareRatingBar = Utils.findRequiredViewAsType(source, R.id.virtual_care_rating_bar, "field 'virtualCareRatingBar'", AppCompatRatingBar.class);
    // The button is stored in a field and also given a click handler, even though the lookup
    // description names only the method.
    view = Utils.findRequiredView(source, R.id.virtual_care_ok_button, "method 'onVirtualCareOkButtonClicked'");
    target.virtualCareOkButton = Utils.castView(view, R.id.virtual_care_ok_button, "field 'virtualCareOkButton'", Button.class);
    viewVirtualCareOkButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVirtualCareOkButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    VirtualChatRatingDialogFragment target = this.target;
    // A null target means unbind already ran, so it fails instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.virtualCareRatingBar = null;
    target.virtualCareOkButton = null;

    viewVirtualCareOkButton.setOnClickListener(null);
    viewVirtualCareOkButton = null;
  }
}
