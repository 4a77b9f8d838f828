/*
 * Wraps the views of the add_provider_by_referral_dialog layout so callers get typed references
 * instead of repeated lookups. inflate builds the view tree, attaches it only if asked, and hands
 * the root to bind. bind finds all seven required children, casts the root to ScrollView and
 * stores everything in final fields. A missing child stops binding with a NullPointerException
 * naming that child's id, so a returned binding has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

public final class AddProviderByReferralDialogBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object that was passed to bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView dialogImage;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final AppCompatButton negativeButton;

  @NonNull
  public final AppCompatButton positiveButton;

  @NonNull
  public final TextInputEditText referralCode;

  @NonNull
  public final TextInputLayout referralCodeInputLayout;

  private AddProviderByReferralDialogBinding(@NonNull ScrollView rootView,
      @NonNull ImageView dialogImage, @NonNull TextView dialogMessage, @NonNull TextView dialogTitle,
      @NonNull AppCompatButton negativeButton, @NonNull AppCompatButton positiveButton,
      @NonNull TextInputEditText referralCode, @NonNull TextInputLayout referralCodeInputLayout) {
    this.rootView = rootView;
    this.dialogImage = dialogImage;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.referralCode = referralCode;
    this.referralCodeInputLayout = referralCodeInputLayout;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * The inflater always gets attachToParent false, so parent only supplies layout params;
   * attaching is done by hand with addView, so a true attachToParent needs a non-null parent.
   */
  @NonNull
  public static AddProviderByReferralDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.add_provider_by_referral_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up children in a fixed order and stops at the first one that is absent, so only that one
   * is reported even if several are missing.
   */
  @NonNull
  public static AddProviderByReferralDialogBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that after a break it still holds the id of the view that was
    // not found.
    int id;
    missingId: {
      id = R.id.dialog_image;
      ImageView dialogImage = ViewBindings.findChildViewById(rootView, id);
      if (dialogImage == null) {
        break missingId;
      }

      id = R.id.dialog_message;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.negativeButton;
      AppCompatButton negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      AppCompatButton positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.referralCode;
      TextInputEditText referralCode = ViewBindings.findChildViewById(rootView, id);
      if (referralCode == null) {
        break missingId;
      }

      id = R.id.referralCodeInputLayout;
      TextInputLayout referralCodeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (referralCodeInputLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ScrollView; it runs only
      // after all seven lookups have succeeded.
      return new AddProviderByReferralDialogBinding((ScrollView) rootView, dialogImage, dialogMessage,
          dialogTitle, negativeButton, positiveButton, referralCode, referralCodeInputLayout);
    }
    // Reached only through a break. For example, if dialog_message is absent, the message ends
    // with a readable name such as package:id/dialog_message rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
