/*
 * Holds direct references to every view of the activity_appointment_details layout, so callers
 * avoid repeated id lookups. Instances come only from inflate, which builds the view tree from the
 * layout resource, or from bind, which takes an already inflated tree. Both paths end in bind.
 * bind checks twenty-one children one after another and stops at the first one that is absent,
 * throwing with that view's resource name. Only when all are present does it call the private
 * constructor, and every field is final, so the result never changes after creation.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ExpandableTextView;

/**
 * Binding class for the activity_appointment_details layout, whose root is a
 * LinearLayout.
 */
public final class AppointmentDetailsBinding {
  /**
   * The view bind was called with. It is cast to LinearLayout only after every child lookup
   * succeeds, so a root of the wrong type surfaces as a ClassCastException rather than as a
   * missing-id error.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final AppCompatTextView appointmentDateTextView;

  @NonNull
  public final AppCompatTextView appointmentHourTextView;

  @NonNull
  public final AppCompatTextView appointmentNameTextView;

  /**
   * This is a nested binding built by ProgressButtonBinding.bind from the view found under id
   * bottomCTA, so that view's own children are reached through this field.
   */
  @NonNull
  public final ProgressButtonBinding bottomCta;

  @NonNull
  public final AppCompatTextView clinicNameTextView;

  @NonNull
  public final AppCompatTextView contactActionTextView;

  @NonNull
  public final LinearLayout contactLinearLayout;

  @NonNull
  public final LinearLayout contactMessageTextView;

  @NonNull
  public final AppCompatTextView createToDoTextView;

  @NonNull
  public final AppCompatTextView detailTodoMessageTextView;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final LinearLayout notesLinearLayout;

  @NonNull
  public final AppCompatTextView petNameTextView;

  @NonNull
  public final LinearLayout providerNotesLinearLayout;

  @NonNull
  public final ExpandableTextView providerNotesTextView;

  @NonNull
  public final LinearLayout todoLinearLayout;

  @NonNull
  public final LinearLayout todoMessageTextView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout userNotesLinearLayout;

  @NonNull
  public final ExpandableTextView userNotesTextView;

  /**
   * Private so that instances only come from bind, which has already checked every argument for
   * null before calling it; the constructor only stores references and does no lookups.
   */
  private AppointmentDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull AppCompatTextView appointmentDateTextView,
      @NonNull AppCompatTextView appointmentHourTextView,
      @NonNull AppCompatTextView appointmentNameTextView,
      @NonNull ProgressButtonBinding bottomCta,
      @NonNull AppCompatTextView clinicNameTextView,
      @NonNull AppCompatTextView contactActionTextView,
      @NonNull LinearLayout contactLinearLayout,
      @NonNull LinearLayout contactMessageTextView,
      @NonNull AppCompatTextView createToDoTextView,
      @NonNull AppCompatTextView detailTodoMessageTextView, @NonNull CardView mainCardView,
      @NonNull LinearLayout notesLinearLayout, @NonNull AppCompatTextView petNameTextView,
      @NonNull LinearLayout providerNotesLinearLayout,
      @NonNull ExpandableTextView providerNotesTextView,
      @NonNull LinearLayout todoLinearLayout, @NonNull LinearLayout todoMessageTextView,
      @NonNull Toolbar toolbar, @NonNull LinearLayout userNotesLinearLayout,
      @NonNull ExpandableTextView userNotesTextView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.appointmentDateTextView = appointmentDateTextView;
    this.appointmentHourTextView = appointmentHourTextView;
    this.appointmentNameTextView = appointmentNameTextView;
    this.bottomCta = bottomCta;
    this.clinicNameTextView = clinicNameTextView;
    this.contactActionTextView = contactActionTextView;
    this.contactLinearLayout = contactLinearLayout;
    this.contactMessageTextView = contactMessageTextView;
    this.createToDoTextView = createToDoTextView;
    this.detailTodoMessageTextView = detailTodoMessageTextView;
    this.mainCardView = mainCardView;
    this.notesLinearLayout = notesLinearLayout;
    this.petNameTextView = petNameTextView;
    this.providerNotesLinearLayout = providerNotesLinearLayout;
    this.providerNotesTextView = providerNotesTextView;
    this.todoLinearLayout = todoLinearLayout;
    this.todoMessageTextView = todoMessageTextView;
    this.toolbar = toolbar;
    this.userNotesLinearLayout = userNotesLinearLayout;
    this.userNotesTextView = userNotesTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    // Returns the same object that was passed to bind, which after inflate is the freshly inflated
    // tree.
    return rootView;
  }

  @NonNull
  public static AppointmentDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppointmentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true: passing parent still
    // lets the inflater create matching layout params, while false makes inflate return the
    // layout's own root instead of parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.activity_appointment_details, parent, false);
    // Attaching by hand afterwards has the same effect as attaching during inflation, but keeps
    // root, not parent, as the view handed to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppointmentDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any break leaves this labeled block and skips the return, landing on the throw below with id
    // still holding the view that was not found; the block never ends by falling off its end,
    // because its last statement is a return.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.appointment_date_textview;
      AppCompatTextView appointmentDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (appointmentDateTextView == null) {
        break missingId;
      }

      id = R.id.appointment_hour_textview;
      AppCompatTextView appointmentHourTextView = ViewBindings.findChildViewById(rootView, id);
      if (appointmentHourTextView == null) {
        break missingId;
      }

      id = R.id.appointment_name_textview;
      AppCompatTextView appointmentNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (appointmentNameTextView == null) {
        break missingId;
      }

      // bottomCTA is looked up as a plain View because only the nested binding needs it; the null
      // check comes before ProgressButtonBinding.bind so that a missing view is reported under
      // this layout's id.
      id = R.id.bottomCTA;
      View bottomCTA = ViewBindings.findChildViewById(rootView, id);
      if (bottomCTA == null) {
        break missingId;
      }
      ProgressButtonBinding bottomCta = ProgressButtonBinding.bind(bottomCTA);

      id = R.id.clinic_name_textview;
      AppCompatTextView clinicNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (clinicNameTextView == null) {
        break missingId;
      }

      id = R.id.contact_action_textview;
      AppCompatTextView contactActionTextView = ViewBindings.findChildViewById(rootView, id);
      if (contactActionTextView == null) {
        break missingId;
      }

      id = R.id.contact_linear_layout;
      LinearLayout contactLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactLinearLayout == null) {
        break missingId;
      }

      id = R.id.contact_message_textview;
      LinearLayout contactMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (contactMessageTextView == null) {
        break missingId;
      }

      id = R.id.create_to_do_textview;
      AppCompatTextView createToDoTextView = ViewBindings.findChildViewById(rootView, id);
      if (createToDoTextView == null) {
        break missingId;
      }

      id = R.id.detail_todo_message_textview;
      AppCompatTextView detailTodoMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (detailTodoMessageTextView == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      id = R.id.notes_linear_layout;
      LinearLayout notesLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (notesLinearLayout == null) {
        break missingId;
      }

      id = R.id.pet_name_textview;
      AppCompatTextView petNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (petNameTextView == null) {
        break missingId;
      }

      id = R.id.provider_notes_linear_layout;
      LinearLayout providerNotesLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (providerNotesLinearLayout == null) {
        break missingId;
      }

      id = R.id.provider_notes_textview;
      ExpandableTextView providerNotesTextView = ViewBindings.findChildViewById(rootView, id);
      if (providerNotesTextView == null) {
        break missingId;
      }

      id = R.id.todo_linear_layout;
      LinearLayout todoLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (todoLinearLayout == null) {
        break missingId;
      }

      id = R.id.todo_message_textview;
      LinearLayout todoMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (todoMessageTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_notes_linear_layout;
      LinearLayout userNotesLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (userNotesLinearLayout == null) {
        break missingId;
      }

      id = R.id.user_notes_textview;
      ExpandableTextView userNotesTextView = ViewBindings.findChildViewById(rootView, id);
      if (userNotesTextView == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null; the root is cast here and
      // becomes rootView.
      return new AppointmentDetailsBinding((LinearLayout) rootView, appBar,
          appointmentDateTextView, appointmentHourTextView, appointmentNameTextView, bottomCta,
          clinicNameTextView, contactActionTextView, contactLinearLayout, contactMessageTextView,
          createToDoTextView, detailTodoMessageTextView, mainCardView, notesLinearLayout,
          petNameTextView, providerNotesLinearLayout, providerNotesTextView, todoLinearLayout,
          todoMessageTextView, toolbar, userNotesLinearLayout, userNotesTextView);
    }
    // Turns the recorded id into its full resource name in the package:type/entry form Resources
    // uses. For example, if appbar is found but the date view is missing, the message ends with
    // the name of appointment_date_textview. getResourceName itself throws NotFoundException if
    // the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // When several views are absent, only the first one in the lookup order above is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
