/*
 * Wraps the views of R.layout.appointment_card_item in one object that holds a typed, non-null
 * reference to each child it looks up, so callers avoid repeated findViewById calls. inflate
 * builds the view tree and hands its root to bind. bind looks up each child ID in a fixed order
 * and either builds the holder through the private constructor or throws, naming the first ID it
 * could not find. The root must be a LinearLayout, and the binding keeps references to the views
 * of that one tree for as long as it lives.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galmezo.petpartner.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Instances come only from inflate or bind, because the constructor is private. Every public field
 * is final and set once, so a binding always points at the same views of one tree.
 */
public final class AppointmentCardItemBinding {

  /**
   * Kept private and exposed through getRoot. It is typed LinearLayout because bind casts the root
   * to that class.
   */
  private final LinearLayout rootView;

  public final FrameLayout frameLayout;

  public final RelativeLayout topBanner;

  public final AppCompatCheckBox bizNotesCheckBox;

  public final TextView bizNotesText;

  public final TextView bizNotesTitle;

  public final CircleImageView callImage;

  /**
   * Several fields named as buttons, such as this one, confirmPickupButton, iCanMakeItButton and
   * markCompletedButton, are typed TextView, so callers style them and attach click listeners to
   * them as text views. holdToCancelButton further down is a LinearLayout.
   */
  public final TextView cancelButton;

  public final TextView confirmPickupButton;

  public final RelativeLayout cardContainer;

  public final TextView detailsText;

  public final TextView iCanMakeItButton;

  public final TextView markCompletedButton;

  public final TextView newIntervalButton;

  public final LinearLayout notesLayout;

  public final CircleImageView petImage;

  public final TextView petName;

  public final LinearLayout placeDataLayout;

  public final CircleImageView placeImage;

  public final TextView placeNameText;

  public final TextView readyPickupButton;

  public final LinearLayout reconfirmationButtons;

  public final RelativeLayout servicesLayout;

  public final ImageView statusImage;

  public final LinearLayout statusTextContainer;

  public final TextView titleText;

  public final TextView typeText;

  public final TextView userNotesText;

  public final CardView apptCardView;

  public final MaterialCardView editBookingBanner;

  public final TextView editBookingText;

  public final LinearLayout holdToCancelButton;

  public final TextView holdToCancelLabel;

  public final LinearLayout genericItemLayout;

  public final RelativeLayout petImageContainer;

  /**
   * Takes the root and every child in the order bind resolves them. bind is the only caller, so
   * every argument has already passed its null check.
   */
  private AppointmentCardItemBinding(
      @NonNull LinearLayout rootView,
      @NonNull FrameLayout frameLayout,
      @NonNull RelativeLayout topBanner,
      @NonNull AppCompatCheckBox bizNotesCheckBox,
      @NonNull TextView bizNotesText,
      @NonNull TextView bizNotesTitle,
      @NonNull CircleImageView callImage,
      @NonNull TextView cancelButton,
      @NonNull TextView confirmPickupButton,
      @NonNull RelativeLayout cardContainer,
      @NonNull TextView detailsText,
      @NonNull TextView iCanMakeItButton,
      @NonNull TextView markCompletedButton,
      @NonNull TextView newIntervalButton,
      @NonNull LinearLayout notesLayout,
      @NonNull CircleImageView petImage,
      @NonNull TextView petName,
      @NonNull LinearLayout placeDataLayout,
      @NonNull CircleImageView placeImage,
      @NonNull TextView placeNameText,
      @NonNull TextView readyPickupButton,
      @NonNull LinearLayout reconfirmationButtons,
      @NonNull RelativeLayout servicesLayout,
      @NonNull ImageView statusImage,
      @NonNull LinearLayout statusTextContainer,
      @NonNull TextView titleText,
      @NonNull TextView typeText,
      @NonNull TextView userNotesText,
      @NonNull CardView apptCardView,
      @NonNull MaterialCardView editBookingBanner,
      @NonNull TextView editBookingText,
      @NonNull LinearLayout holdToCancelButton,
      @NonNull TextView holdToCancelLabel,
      @NonNull LinearLayout genericItemLayout,
      @NonNull RelativeLayout petImageContainer) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.topBanner = topBanner;
    this.bizNotesCheckBox = bizNotesCheckBox;
    this.bizNotesText = bizNotesText;
    this.bizNotesTitle = bizNotesTitle;
    this.callImage = callImage;
    this.cancelButton = cancelButton;
    this.confirmPickupButton = confirmPickupButton;
    this.cardContainer = cardContainer;
    this.detailsText = detailsText;
    this.iCanMakeItButton = iCanMakeItButton;
    this.markCompletedButton = markCompletedButton;
    this.newIntervalButton = newIntervalButton;
    this.notesLayout = notesLayout;
    this.petImage = petImage;
    this.petName = petName;
    this.placeDataLayout = placeDataLayout;
    this.placeImage = placeImage;
    this.placeNameText = placeNameText;
    this.readyPickupButton = readyPickupButton;
    this.reconfirmationButtons = reconfirmationButtons;
    this.servicesLayout = servicesLayout;
    this.statusImage = statusImage;
    this.statusTextContainer = statusTextContainer;
    this.titleText = titleText;
    this.typeText = typeText;
    this.userNotesText = userNotesText;
    this.apptCardView = apptCardView;
    this.editBookingBanner = editBookingBanner;
    this.editBookingText = editBookingText;
    this.holdToCancelButton = holdToCancelButton;
    this.holdToCancelLabel = holdToCancelLabel;
    this.genericItemLayout = genericItemLayout;
    this.petImageContainer = petImageContainer;
  }

  /**
   * Returns the same view that was passed to bind, so a caller can add it to a parent or hand it
   * on.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppointmentCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent forced to false, so the inflater returns the layout's own root
    // rather than the parent, which is what bind needs. Passing parent still lets the root's
    // layout_* attributes be resolved against it.
    View root = inflater.inflate(R.layout.appointment_card_item, parent, false);
    // Attaching is done by hand after inflation. When attachToParent is true, parent must be
    // non-null because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind throws if any required child is absent, so a returned binding always has every field
    // set.
    return bind(root);
  }

  @NonNull
  public static AppointmentCardItemBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block and set before each lookup, so when a break leaves
    // the block it still holds the ID that failed.
    int id;
    // The labeled block gives one exit for every failed lookup: each break jumps past the return
    // to the error code after the block. The checks run in a fixed order, so only the first
    // missing ID is reported. For example, if every lookup up to apptCardPetName succeeds and that
    // one returns null, id holds R.id.apptCardPetName when the exception is thrown.
    missingId: {
      id = R.id.FrameLayout1;
      // findChildViewById searches below rootView and returns null when no view matches. Its
      // result is assigned through a generic type parameter, so a view of the wrong class under
      // this ID fails here with a ClassCastException rather than a null.
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.appCardTopBanner;
      RelativeLayout topBanner = ViewBindings.findChildViewById(rootView, id);
      if (topBanner == null) {
        break missingId;
      }

      id = R.id.apptCardBizNotesCheckBox;
      AppCompatCheckBox bizNotesCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (bizNotesCheckBox == null) {
        break missingId;
      }

      id = R.id.apptCardBizNotesTextView;
      TextView bizNotesText = ViewBindings.findChildViewById(rootView, id);
      if (bizNotesText == null) {
        break missingId;
      }

      id = R.id.apptCardBizNotesTitleTextView;
      TextView bizNotesTitle = ViewBindings.findChildViewById(rootView, id);
      if (bizNotesTitle == null) {
        break missingId;
      }

      id = R.id.apptCardCallImage;
      CircleImageView callImage = ViewBindings.findChildViewById(rootView, id);
      if (callImage == null) {
        break missingId;
      }

      id = R.id.apptCardCancelButton;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.apptCardConfirmPickupButton;
      TextView confirmPickupButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmPickupButton == null) {
        break missingId;
      }

      id = R.id.apptCardContainer;
      RelativeLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.apptCardDetailsTextView;
      TextView detailsText = ViewBindings.findChildViewById(rootView, id);
      if (detailsText == null) {
        break missingId;
      }

      id = R.id.apptCardICanMakeItButton;
      TextView iCanMakeItButton = ViewBindings.findChildViewById(rootView, id);
      if (iCanMakeItButton == null) {
        break missingId;
      }

      id = R.id.apptCardMarkCompletedButton;
      TextView markCompletedButton = ViewBindings.findChildViewById(rootView, id);
      if (markCompletedButton == null) {
        break missingId;
      }

      id = R.id.apptCardNewIntervalButton;
      TextView newIntervalButton = ViewBindings.findChildViewById(rootView, id);
      if (newIntervalButton == null) {
        break missingId;
      }

      id = R.id.apptCardNotesLinearLayout;
      LinearLayout notesLayout = ViewBindings.findChildViewById(rootView, id);
      if (notesLayout == null) {
        break missingId;
      }

      id = R.id.apptCardPetImage;
      CircleImageView petImage = ViewBindings.findChildViewById(rootView, id);
      if (petImage == null) {
        break missingId;
      }

      id = R.id.apptCardPetName;
      TextView petName = ViewBindings.findChildViewById(rootView, id);
      if (petName == null) {
        break missingId;
      }

      id = R.id.apptCardPlaceDataLinearLayout;
      LinearLayout placeDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (placeDataLayout == null) {
        break missingId;
      }

      id = R.id.apptCardPlaceImage;
      CircleImageView placeImage = ViewBindings.findChildViewById(rootView, id);
      if (placeImage == null) {
        break missingId;
      }

      id = R.id.apptCardPlaceNameTextView;
      TextView placeNameText = ViewBindings.findChildViewById(rootView, id);
      if (placeNameText == null) {
        break missingId;
      }

      id = R.id.apptCardReadyPickupButton;
      TextView readyPickupButton = ViewBindings.findChildViewById(rootView, id);
      if (readyPickupButton == null) {
        break missingId;
      }

      id = R.id.apptCardReconfirmationButtons;
      LinearLayout reconfirmationButtons = ViewBindings.findChildViewById(rootView, id);
      if (reconfirmationButtons == null) {
        break missingId;
      }

      id = R.id.apptCardServicesLinearLayout;
      RelativeLayout servicesLayout = ViewBindings.findChildViewById(rootView, id);
      if (servicesLayout == null) {
        break missingId;
      }

      id = R.id.apptCardStatusImage;
      ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = R.id.apptCardStatusTextContainer;
      LinearLayout statusTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusTextContainer == null) {
        break missingId;
      }

      id = R.id.apptCardTitleTextView;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.apptCardTypeTextView;
      TextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      id = R.id.apptCardUserNotesTextView;
      TextView userNotesText = ViewBindings.findChildViewById(rootView, id);
      if (userNotesText == null) {
        break missingId;
      }

      // Field names and resource IDs differ in several places, such as apptCardView for
      // appt_cardview and genericItemLayout for linearLayout_genericItem. Search the layout by the
      // ID on this kind of line, not by the field name.
      id = R.id.appt_cardview;
      CardView apptCardView = ViewBindings.findChildViewById(rootView, id);
      if (apptCardView == null) {
        break missingId;
      }

      id = R.id.editBookingBanner;
      MaterialCardView editBookingBanner = ViewBindings.findChildViewById(rootView, id);
      if (editBookingBanner == null) {
        break missingId;
      }

      id = R.id.editBookingText;
      TextView editBookingText = ViewBindings.findChildViewById(rootView, id);
      if (editBookingText == null) {
        break missingId;
      }

      id = R.id.holdToCancelButton;
      LinearLayout holdToCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (holdToCancelButton == null) {
        break missingId;
      }

      id = R.id.holdToCancelLabel;
      TextView holdToCancelLabel = ViewBindings.findChildViewById(rootView, id);
      if (holdToCancelLabel == null) {
        break missingId;
      }

      id = R.id.linearLayout_genericItem;
      LinearLayout genericItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (genericItemLayout == null) {
        break missingId;
      }

      id = R.id.pet_image_container;
      RelativeLayout petImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (petImageContainer == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The root is cast to LinearLayout here, after the
      // child checks, so a root of another class fails with ClassCastException rather than the
      // missing-ID exception. Arguments must stay in the constructor's parameter order: many
      // neighbours share the TextView type, and a swap would still compile.
      return new AppointmentCardItemBinding((LinearLayout) rootView, frameLayout, topBanner,
          bizNotesCheckBox, bizNotesText, bizNotesTitle, callImage, cancelButton,
          confirmPickupButton, cardContainer, detailsText, iCanMakeItButton, markCompletedButton,
          newIntervalButton, notesLayout, petImage, petName, placeDataLayout, placeImage,
          placeNameText, readyPickupButton, reconfirmationButtons, servicesLayout, statusImage,
          statusTextContainer, titleText, typeText, userNotesText, apptCardView, editBookingBanner,
          editBookingText, holdToCancelButton, holdToCancelLabel, genericItemLayout,
          petImageContainer);
    }
    // The String missingId is a local variable and does not clash with the label of the same name,
    // because labels live in their own namespace. getResourceName turns the integer ID into a
    // readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound card. The
    // NullPointerException carries the name of the first absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
