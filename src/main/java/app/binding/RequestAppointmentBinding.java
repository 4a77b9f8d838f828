/*
 * Gives typed access to the fragment_request_appointment form. Its RelativeLayout root holds a
 * nested scroll view and a main card. The form contains a pet selector list, start and end dates,
 * a time range, notes, a doctor preference, rxQuantity and phone inputs, disclaimer cards, place
 * and selected-service labels, and a call-to-action button. inflate builds the tree and hands it
 * to bind, which fetches thirty-two children by id in a fixed order. The private constructor runs
 * only once every child is found, and each public final field is set exactly once there.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class RequestAppointmentBinding {
  /**
   * Private and exposed only through getRoot, typed as the RelativeLayout that bind's final cast
   * requires.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from blockedLunchHoursTextView. Field names here often drop the TextView or ViewGroup
   * suffix of their ids.
   */
  @NonNull
  public final TextView blockedLunchHoursText;

  /**
   * A CardView even though its id, blockedLunchHoursViewGroup, ends in ViewGroup; keep the layout
   * element a CardView or bind throws ClassCastException.
   */
  @NonNull
  public final CardView blockedLunchHoursCard;

  @NonNull
  public final LinearLayout callbackContainer;

  /**
   * Bound from createTodoNestedScrollView; it is a scroll view nested under the RelativeLayout
   * root, not the root itself.
   */
  @NonNull
  public final NestedScrollView createTodoScrollView;

  /**
   * Bound from the short cta id; the custom ShadowButton type is enforced by the cast in bind.
   * ctaContainer comes from ctaViewGroup.
   */
  @NonNull
  public final ShadowButton ctaButton;

  @NonNull
  public final LinearLayout ctaContainer;

  @NonNull
  public final TextView disclaimerText;

  /**
   * Bound from the bare doctorPreference id, which here names an ImageView; the edit text and
   * container come from ids ending in EditText and ViewGroup.
   */
  @NonNull
  public final ImageView doctorPreferenceIcon;

  @NonNull
  public final EditText doctorPreferenceEditText;

  @NonNull
  public final LinearLayout doctorPreferenceContainer;

  /**
   * Typed as TextView although its id is endDateEditText. Any TextView subclass, including
   * EditText, binds, but callers only see TextView methods.
   */
  @NonNull
  public final TextView endDateText;

  @NonNull
  public final LinearLayout endDateContainer;

  /**
   * Bound from mainCardView; mainContainer is a separate LinearLayout with its own id, so each is
   * checked on its own.
   */
  @NonNull
  public final CardView mainCard;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final EditText notesEditText;

  @NonNull
  public final LinearLayout notesContainer;

  /**
   * No adapter is set here; the RecyclerView shows nothing until whoever holds the binding
   * attaches one.
   */
  @NonNull
  public final RecyclerView petSelector;

  /**
   * Bound from phoneNumberDisclaimer, typed as CardView; disclaimerText is a separate TextView
   * from disclaimerTextView.
   */
  @NonNull
  public final CardView phoneNumberDisclaimerCard;

  /**
   * Looked up by its own id rather than through phoneInputLayout, so both must carry ids in the
   * layout; the cast demands the Material TextInputEditText type.
   */
  @NonNull
  public final TextInputEditText phoneNumberEditText;

  @NonNull
  public final TextInputLayout phoneInputLayout;

  /**
   * Bound from the placeName id.
   */
  @NonNull
  public final TextView placeNameText;

  /**
   * The three rxQuantity fields come from ids ending in EditText, ImageView and ViewGroup; only
   * the suffix differs.
   */
  @NonNull
  public final EditText rxQuantityEditText;

  @NonNull
  public final ImageView rxQuantityIcon;

  @NonNull
  public final LinearLayout rxQuantityContainer;

  @NonNull
  public final LinearLayout selectedServicesContainer;

  @NonNull
  public final TextView selectedServicesText;

  /**
   * Bound from start_date_text_view, the only snake_case id in this form; its end-date counterpart
   * is endDateEditText.
   */
  @NonNull
  public final TextView startDateText;

  @NonNull
  public final LinearLayout startDateContainer;

  /**
   * Min, max and title are three independent TextViews; bind checks max before min, then title,
   * then the container.
   */
  @NonNull
  public final TextView timeRangeMaxText;

  @NonNull
  public final TextView timeRangeMinText;

  @NonNull
  public final TextView timeRangeTitleText;

  @NonNull
  public final LinearLayout timeRangeContainer;

  private RequestAppointmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView blockedLunchHoursText, @NonNull CardView blockedLunchHoursCard,
      @NonNull LinearLayout callbackContainer, @NonNull NestedScrollView createTodoScrollView,
      @NonNull ShadowButton ctaButton, @NonNull LinearLayout ctaContainer,
      @NonNull TextView disclaimerText, @NonNull ImageView doctorPreferenceIcon,
      @NonNull EditText doctorPreferenceEditText, @NonNull LinearLayout doctorPreferenceContainer,
      @NonNull TextView endDateText, @NonNull LinearLayout endDateContainer,
      @NonNull CardView mainCard, @NonNull LinearLayout mainContainer,
      @NonNull EditText notesEditText, @NonNull LinearLayout notesContainer,
      @NonNull RecyclerView petSelector, @NonNull CardView phoneNumberDisclaimerCard,
      @NonNull TextInputEditText phoneNumberEditText, @NonNull TextInputLayout phoneInputLayout,
      @NonNull TextView placeNameText, @NonNull EditText rxQuantityEditText,
      @NonNull ImageView rxQuantityIcon, @NonNull LinearLayout rxQuantityContainer,
      @NonNull LinearLayout selectedServicesContainer, @NonNull TextView selectedServicesText,
      @NonNull TextView startDateText, @NonNull LinearLayout startDateContainer,
      @NonNull TextView timeRangeMaxText, @NonNull TextView timeRangeMinText,
      @NonNull TextView timeRangeTitleText, @NonNull LinearLayout timeRangeContainer) {
    this.rootView = rootView;
    this.blockedLunchHoursText = blockedLunchHoursText;
    this.blockedLunchHoursCard = blockedLunchHoursCard;
    this.callbackContainer = callbackContainer;
    this.createTodoScrollView = createTodoScrollView;
    this.ctaButton = ctaButton;
    this.ctaContainer = ctaContainer;
    this.disclaimerText = disclaimerText;
    this.doctorPreferenceIcon = doctorPreferenceIcon;
    this.doctorPreferenceEditText = doctorPreferenceEditText;
    this.doctorPreferenceContainer = doctorPreferenceContainer;
    this.endDateText = endDateText;
    this.endDateContainer = endDateContainer;
    this.mainCard = mainCard;
    this.mainContainer = mainContainer;
    this.notesEditText = notesEditText;
    this.notesContainer = notesContainer;
    this.petSelector = petSelector;
    this.phoneNumberDisclaimerCard = phoneNumberDisclaimerCard;
    this.phoneNumberEditText = phoneNumberEditText;
    this.phoneInputLayout = phoneInputLayout;
    this.placeNameText = placeNameText;
    this.rxQuantityEditText = rxQuantityEditText;
    this.rxQuantityIcon = rxQuantityIcon;
    this.rxQuantityContainer = rxQuantityContainer;
    this.selectedServicesContainer = selectedServicesContainer;
    this.selectedServicesText = selectedServicesText;
    this.startDateText = startDateText;
    this.startDateContainer = startDateContainer;
    this.timeRangeMaxText = timeRangeMaxText;
    this.timeRangeMinText = timeRangeMinText;
    this.timeRangeTitleText = timeRangeTitleText;
    this.timeRangeContainer = timeRangeContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestAppointmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root itself for bind; parent only shapes that root's
    // layout params before the optional addView.
    View root = inflater.inflate(R.layout.fragment_request_appointment, parent, false);
    // When true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestAppointmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The lookups run in the order written here. If several ids are missing, only the earliest
      // is reported; for example, with both notesEditText and phoneNumberEditText absent, the
      // message names notesEditText.
      id = R.id.blockedLunchHoursTextView;
      TextView blockedLunchHoursText = ViewBindings.findChildViewById(rootView, id);
      if (blockedLunchHoursText == null) {
        break missingId;
      }

      id = R.id.blockedLunchHoursViewGroup;
      // The generic result is cast by the assignment, so a LinearLayout under this id throws
      // ClassCastException rather than breaking to the error below.
      CardView blockedLunchHoursCard = ViewBindings.findChildViewById(rootView, id);
      if (blockedLunchHoursCard == null) {
        break missingId;
      }

      id = R.id.callbackContainer;
      LinearLayout callbackContainer = ViewBindings.findChildViewById(rootView, id);
      if (callbackContainer == null) {
        break missingId;
      }

      id = R.id.createTodoNestedScrollView;
      NestedScrollView createTodoScrollView = ViewBindings.findChildViewById(rootView, id);
      if (createTodoScrollView == null) {
        break missingId;
      }

      id = R.id.cta;
      // A plain Button under cta fails this ShadowButton cast with ClassCastException.
      ShadowButton ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.ctaViewGroup;
      LinearLayout ctaContainer = ViewBindings.findChildViewById(rootView, id);
      if (ctaContainer == null) {
        break missingId;
      }

      id = R.id.disclaimerTextView;
      TextView disclaimerText = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerText == null) {
        break missingId;
      }

      id = R.id.doctorPreference;
      ImageView doctorPreferenceIcon = ViewBindings.findChildViewById(rootView, id);
      if (doctorPreferenceIcon == null) {
        break missingId;
      }

      id = R.id.doctorPreferenceEditText;
      EditText doctorPreferenceEditText = ViewBindings.findChildViewById(rootView, id);
      if (doctorPreferenceEditText == null) {
        break missingId;
      }

      id = R.id.doctorPreferenceViewGroup;
      LinearLayout doctorPreferenceContainer = ViewBindings.findChildViewById(rootView, id);
      if (doctorPreferenceContainer == null) {
        break missingId;
      }

      id = R.id.endDateEditText;
      // Any TextView or subclass satisfies this assignment, so an EditText or a plain TextView
      // under endDateEditText both bind.
      TextView endDateText = ViewBindings.findChildViewById(rootView, id);
      if (endDateText == null) {
        break missingId;
      }

      id = R.id.endDateViewGroup;
      LinearLayout endDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (endDateContainer == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCard = ViewBindings.findChildViewById(rootView, id);
      if (mainCard == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.notesEditText;
      EditText notesEditText = ViewBindings.findChildViewById(rootView, id);
      if (notesEditText == null) {
        break missingId;
      }

      id = R.id.notesViewGroup;
      LinearLayout notesContainer = ViewBindings.findChildViewById(rootView, id);
      if (notesContainer == null) {
        break missingId;
      }

      id = R.id.petSelector;
      RecyclerView petSelector = ViewBindings.findChildViewById(rootView, id);
      if (petSelector == null) {
        break missingId;
      }

      id = R.id.phoneNumberDisclaimer;
      CardView phoneNumberDisclaimerCard = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberDisclaimerCard == null) {
        break missingId;
      }

      id = R.id.phoneNumberEditText;
      // Requires the Material TextInputEditText type; a plain EditText under phoneNumberEditText
      // throws ClassCastException here.
      TextInputEditText phoneNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberEditText == null) {
        break missingId;
      }

      id = R.id.phoneTextInputLayout;
      TextInputLayout phoneInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputLayout == null) {
        break missingId;
      }

      id = R.id.placeName;
      TextView placeNameText = ViewBindings.findChildViewById(rootView, id);
      if (placeNameText == null) {
        break missingId;
      }

      id = R.id.rxQuantityEditText;
      EditText rxQuantityEditText = ViewBindings.findChildViewById(rootView, id);
      if (rxQuantityEditText == null) {
        break missingId;
      }

      id = R.id.rxQuantityImageView;
      ImageView rxQuantityIcon = ViewBindings.findChildViewById(rootView, id);
      if (rxQuantityIcon == null) {
        break missingId;
      }

      id = R.id.rxQuantityViewGroup;
      LinearLayout rxQuantityContainer = ViewBindings.findChildViewById(rootView, id);
      if (rxQuantityContainer == null) {
        break missingId;
      }

      id = R.id.selectedServicesContainer;
      LinearLayout selectedServicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectedServicesContainer == null) {
        break missingId;
      }

      id = R.id.selectedServicesTextView;
      TextView selectedServicesText = ViewBindings.findChildViewById(rootView, id);
      if (selectedServicesText == null) {
        break missingId;
      }

      id = R.id.start_date_text_view;
      TextView startDateText = ViewBindings.findChildViewById(rootView, id);
      if (startDateText == null) {
        break missingId;
      }

      id = R.id.startDateViewGroup;
      LinearLayout startDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (startDateContainer == null) {
        break missingId;
      }

      id = R.id.timeRangeMaxTextView;
      TextView timeRangeMaxText = ViewBindings.findChildViewById(rootView, id);
      if (timeRangeMaxText == null) {
        break missingId;
      }

      id = R.id.timeRangeMinTextView;
      TextView timeRangeMinText = ViewBindings.findChildViewById(rootView, id);
      if (timeRangeMinText == null) {
        break missingId;
      }

      id = R.id.timeRangeTitleTextView;
      TextView timeRangeTitleText = ViewBindings.findChildViewById(rootView, id);
      if (timeRangeTitleText == null) {
        break missingId;
      }

      id = R.id.timeRangeViewGroup;
      LinearLayout timeRangeContainer = ViewBindings.findChildViewById(rootView, id);
      if (timeRangeContainer == null) {
        break missingId;
      }

      // Reached only when all thirty-two lookups return non-null. The root must be a
      // RelativeLayout, and the argument order must match the constructor's parameters one for
      // one.
      return new RequestAppointmentBinding((RelativeLayout) rootView, blockedLunchHoursText,
          blockedLunchHoursCard, callbackContainer, createTodoScrollView, ctaButton, ctaContainer,
          disclaimerText, doctorPreferenceIcon, doctorPreferenceEditText, doctorPreferenceContainer,
          endDateText, endDateContainer, mainCard, mainContainer, notesEditText, notesContainer,
          petSelector, phoneNumberDisclaimerCard, phoneNumberEditText, phoneInputLayout,
          placeNameText, rxQuantityEditText, rxQuantityIcon, rxQuantityContainer,
          selectedServicesContainer, selectedServicesText, startDateText, startDateContainer,
          timeRangeMaxText, timeRangeMinText, timeRangeTitleText, timeRangeContainer);
    }
    // Reached only by a break, so id holds the failing lookup; getResourceName gives its
    // package:id/name string, so the message ends with, for example, :id/timeRangeViewGroup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
