/*
 * Binds the request-appointment options layout to typed fields. It has a CoordinatorLayout root
 * with a toolbar, a scrolling card, a pets list and tab area, a shadow button, and two included
 * service cards. inflate builds the tree from R.layout.activity_request_appointment_options and
 * passes it to bind. bind finds eleven children by ID in a fixed order, wraps each service-card
 * include in its own ServicesCardBinding, and builds a binding with final fields. The first
 * missing ID stops the search and is reported through a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class RequestAppointmentOptionsBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final NestedScrollView createTodoNestedScrollView;

  @NonNull
  public final LinearLayout cta;

  @NonNull
  public final LinearLayout editPetButtonContainer;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final TextView orTextView;

  /**
   * This is the same object as rootView, so the root is exposed both through this field and
   * through getRoot.
   */
  @NonNull
  public final CoordinatorLayout petAppointmentLayout;

  @NonNull
  public final RecyclerView petsRecyclerView;

  @NonNull
  public final LinearLayout petsTabUI;

  /**
   * This is one of two ServicesCardBinding fields; each wraps a separately found included view, so
   * they share a type but not views.
   */
  @NonNull
  public final ServicesCardBinding placeServicesButton;

  @NonNull
  public final Toolbar serviceOptionsToolbar;

  @NonNull
  public final ShadowButton shadowButton;

  @NonNull
  public final ServicesCardBinding vetstoriaServicesButton;

  private RequestAppointmentOptionsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull NestedScrollView createTodoNestedScrollView, @NonNull LinearLayout cta,
      @NonNull LinearLayout editPetButtonContainer, @NonNull CardView mainCardView,
      @NonNull TextView orTextView, @NonNull CoordinatorLayout petAppointmentLayout,
      @NonNull RecyclerView petsRecyclerView, @NonNull LinearLayout petsTabUI,
      @NonNull ServicesCardBinding placeServicesButton, @NonNull Toolbar serviceOptionsToolbar,
      @NonNull ShadowButton shadowButton, @NonNull ServicesCardBinding vetstoriaServicesButton) {
    this.rootView = rootView;
    this.createTodoNestedScrollView = createTodoNestedScrollView;
    this.cta = cta;
    this.editPetButtonContainer = editPetButtonContainer;
    this.mainCardView = mainCardView;
    this.orTextView = orTextView;
    this.petAppointmentLayout = petAppointmentLayout;
    this.petsRecyclerView = petsRecyclerView;
    this.petsTabUI = petsTabUI;
    this.placeServicesButton = placeServicesButton;
    this.serviceOptionsToolbar = serviceOptionsToolbar;
    this.shadowButton = shadowButton;
    this.vetstoriaServicesButton = vetstoriaServicesButton;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestAppointmentOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestAppointmentOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done below with addView, not by the inflater, so the view handed to bind is
    // this layout's root; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_request_appointment_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestAppointmentOptionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Before each lookup id takes the next ID, and a null result breaks to the throw with id
    // unchanged. For example, if shadowButton is absent, the message names R.id.shadowButton and
    // the service card after it is never looked up.
    missingId: {
      id = R.id.createTodoNestedScrollView;
      NestedScrollView createTodoNestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (createTodoNestedScrollView == null) {
        break missingId;
      }

      id = R.id.cta;
      LinearLayout cta = ViewBindings.findChildViewById(rootView, id);
      if (cta == null) {
        break missingId;
      }

      id = R.id.editPetButtonContainer;
      LinearLayout editPetButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetButtonContainer == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      id = R.id.orTextView;
      TextView orTextView = ViewBindings.findChildViewById(rootView, id);
      if (orTextView == null) {
        break missingId;
      }

      // The root is cast between lookups. If the first five children exist but the root is not a
      // CoordinatorLayout, a ClassCastException is thrown here instead of a missing-view error.
      CoordinatorLayout petAppointmentLayout = (CoordinatorLayout) rootView;

      id = R.id.petsRecyclerView;
      RecyclerView petsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (petsRecyclerView == null) {
        break missingId;
      }

      id = R.id.petsTabUI;
      LinearLayout petsTabUI = ViewBindings.findChildViewById(rootView, id);
      if (petsTabUI == null) {
        break missingId;
      }

      id = R.id.place_services_button;
      View placeServicesButton = ViewBindings.findChildViewById(rootView, id);
      if (placeServicesButton == null) {
        break missingId;
      }
      // The include is wrapped only after its null check; the raw View keeps the plain name while
      // the binding takes the suffixed one.
      ServicesCardBinding placeServicesButton1 = ServicesCardBinding.bind(placeServicesButton);

      id = R.id.serviceOptionsToolbar;
      Toolbar serviceOptionsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (serviceOptionsToolbar == null) {
        break missingId;
      }

      id = R.id.shadowButton;
      ShadowButton shadowButton = ViewBindings.findChildViewById(rootView, id);
      if (shadowButton == null) {
        break missingId;
      }

      id = R.id.vetstoriaServicesButton;
      View vetstoriaServicesButton = ViewBindings.findChildViewById(rootView, id);
      if (vetstoriaServicesButton == null) {
        break missingId;
      }
      ServicesCardBinding vetstoriaServicesButton1 = ServicesCardBinding.bind(vetstoriaServicesButton);

      // rootView is cast again for the private field and is the same object as
      // petAppointmentLayout.
      return new RequestAppointmentOptionsBinding((CoordinatorLayout) rootView,
          createTodoNestedScrollView, cta, editPetButtonContainer, mainCardView, orTextView,
          petAppointmentLayout, petsRecyclerView, petsTabUI, placeServicesButton1,
          serviceOptionsToolbar, shadowButton, vetstoriaServicesButton1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
