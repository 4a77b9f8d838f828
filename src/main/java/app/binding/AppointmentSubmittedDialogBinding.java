/*
 * Holds the views of the appointment-submitted dialog layout, whose root is a ScrollView, so
 * callers can reach fifteen child views through final fields instead of looking each one up by id.
 * inflate builds the layout and hands its root to bind. bind finds every required child and, if
 * one is absent, fails with that view's resource name; only when all are present does it build the
 * holder. The private constructor is called only from bind after every null check, so a bound
 * instance never holds a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class AppointmentSubmittedDialogBinding {
  /**
   * Private and reached through getRoot; it is the same object that bind received, cast to
   * ScrollView.
   */
  private final ScrollView rootView;

  /**
   * The field names of the credit group differ from their layout ids (this one is
   * dialog_care_credit_dont_show_checkbox), so search the layout by the ids used in bind, not by
   * these names.
   */
  public final AppCompatCheckBox dialogDontShowCheckBox;

  public final LinearLayout dialogCreditGroup;

  public final ImageView dialogCreditImage;

  public final TextView dialogCreditMessage;

  public final AppCompatButton dialogDoneButton;

  public final ImageView dialogImage;

  public final TextView dialogLearnMoreLink;

  public final TextView dialogMessage;

  public final TextView dialogTitle;

  public final AppCompatCheckBox insuranceCheckBox;

  public final LinearLayout insuranceGroup;

  public final ImageView insuranceImage;

  public final TextView insuranceMessage;

  public final TextView insuranceSeePlansButton;

  /**
   * Looked up as a plain View, so a view of any type carrying the separator id satisfies the
   * binding.
   */
  public final View separator;

  private AppointmentSubmittedDialogBinding(ScrollView rootView,
      AppCompatCheckBox dialogDontShowCheckBox, LinearLayout dialogCreditGroup,
      ImageView dialogCreditImage, TextView dialogCreditMessage,
      AppCompatButton dialogDoneButton, ImageView dialogImage,
      TextView dialogLearnMoreLink, TextView dialogMessage,
      TextView dialogTitle, AppCompatCheckBox insuranceCheckBox,
      LinearLayout insuranceGroup, ImageView insuranceImage,
      TextView insuranceMessage, TextView insuranceSeePlansButton,
      View separator) {
    this.rootView = rootView;
    this.dialogDontShowCheckBox = dialogDontShowCheckBox;
    this.dialogCreditGroup = dialogCreditGroup;
    this.dialogCreditImage = dialogCreditImage;
    this.dialogCreditMessage = dialogCreditMessage;
    this.dialogDoneButton = dialogDoneButton;
    this.dialogImage = dialogImage;
    this.dialogLearnMoreLink = dialogLearnMoreLink;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
    this.insuranceCheckBox = insuranceCheckBox;
    this.insuranceGroup = insuranceGroup;
    this.insuranceImage = insuranceImage;
    this.insuranceMessage = insuranceMessage;
    this.insuranceSeePlansButton = insuranceSeePlansButton;
    this.separator = separator;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static AppointmentSubmittedDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so it returns the layout's own root rather than the parent;
    // a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.appointment_submitted_dialog, parent, false);
    // Attaching is done by hand after inflation. If attachToParent is true and parent is null,
    // this call throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AppointmentSubmittedDialogBinding bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Each step stores the id before its lookup, so after a break id still names the view that was
    // not found. Checks run in field order and stop at the first miss; for example, if only
    // dialog_image and dialog_title were absent, the error would name dialog_image.
    missingId: {
      id = R.id.dialog_care_credit_dont_show_checkbox;
      AppCompatCheckBox dialogDontShowCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (dialogDontShowCheckBox == null) {
        break missingId;
      }

      id = R.id.dialog_care_credit_group;
      LinearLayout dialogCreditGroup = ViewBindings.findChildViewById(rootView, id);
      if (dialogCreditGroup == null) {
        break missingId;
      }

      id = R.id.dialog_care_credit_image;
      ImageView dialogCreditImage = ViewBindings.findChildViewById(rootView, id);
      if (dialogCreditImage == null) {
        break missingId;
      }

      id = R.id.dialog_care_credit_message;
      TextView dialogCreditMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogCreditMessage == null) {
        break missingId;
      }

      id = R.id.dialog_done_button;
      AppCompatButton dialogDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogDoneButton == null) {
        break missingId;
      }

      id = R.id.dialog_image;
      ImageView dialogImage = ViewBindings.findChildViewById(rootView, id);
      if (dialogImage == null) {
        break missingId;
      }

      id = R.id.dialog_learn_more_link;
      TextView dialogLearnMoreLink = ViewBindings.findChildViewById(rootView, id);
      if (dialogLearnMoreLink == null) {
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

      id = R.id.insuranceCheckBox;
      AppCompatCheckBox insuranceCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (insuranceCheckBox == null) {
        break missingId;
      }

      id = R.id.insuranceGroup;
      LinearLayout insuranceGroup = ViewBindings.findChildViewById(rootView, id);
      if (insuranceGroup == null) {
        break missingId;
      }

      id = R.id.insuranceImage;
      ImageView insuranceImage = ViewBindings.findChildViewById(rootView, id);
      if (insuranceImage == null) {
        break missingId;
      }

      id = R.id.insuranceMessage;
      TextView insuranceMessage = ViewBindings.findChildViewById(rootView, id);
      if (insuranceMessage == null) {
        break missingId;
      }

      id = R.id.insuranceSeePlansButton;
      TextView insuranceSeePlansButton = ViewBindings.findChildViewById(rootView, id);
      if (insuranceSeePlansButton == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all fifteen lookups succeed. A root of another type
      // throws ClassCastException here, not the missing-view error.
      return new AppointmentSubmittedDialogBinding((ScrollView) rootView, dialogDontShowCheckBox,
          dialogCreditGroup, dialogCreditImage, dialogCreditMessage, dialogDoneButton, dialogImage,
          dialogLearnMoreLink, dialogMessage, dialogTitle, insuranceCheckBox, insuranceGroup,
          insuranceImage, insuranceMessage, insuranceSeePlansButton, separator);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view surfaces to callers as this NullPointerException, not as
    // a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
