/*
 * Gives typed references to the views of the fragment_insurance_section_3b layout. inflate builds
 * the layout detached, adds it to parent only on request, and calls bind. bind looks up nine
 * children by id and casts the root once. It builds the instance only when every lookup found a
 * view; otherwise it throws, naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class InsuranceSection3bBinding {
  /**
   * The same object as rootCoordinatorLayout, both being the root passed to bind.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RadioButton accidentOnly;

  @NonNull
  public final RadioButton accidentsAndIllness;

  /**
   * Must be ShadowButton at runtime. A different view class under R.id.ctaButton makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final ShadowButton ctaButton;

  @NonNull
  public final RelativeLayout ctaContainer;

  @NonNull
  public final TextView disclaimer;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final TextView message;

  @NonNull
  public final CoordinatorLayout rootCoordinatorLayout;

  @NonNull
  public final RadioGroup segmentedGroup;

  /**
   * This is the androidx.appcompat Toolbar, so the layout must use that class rather than
   * android.widget.Toolbar, or bind fails with ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Private and positional. accidentOnly and accidentsAndIllness share a type, as do disclaimer
   * and message, so swapping either pair in bind's call would compile silently.
   */
  private InsuranceSection3bBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RadioButton accidentOnly, @NonNull RadioButton accidentsAndIllness,
      @NonNull ShadowButton ctaButton, @NonNull RelativeLayout ctaContainer,
      @NonNull TextView disclaimer, @NonNull CardView mainCardView, @NonNull TextView message,
      @NonNull CoordinatorLayout rootCoordinatorLayout, @NonNull RadioGroup segmentedGroup,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.accidentOnly = accidentOnly;
    this.accidentsAndIllness = accidentsAndIllness;
    this.ctaButton = ctaButton;
    this.ctaContainer = ctaContainer;
    this.disclaimer = disclaimer;
    this.mainCardView = mainCardView;
    this.message = message;
    this.rootCoordinatorLayout = rootCoordinatorLayout;
    this.segmentedGroup = segmentedGroup;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is called on it.
   */
  @NonNull
  public static InsuranceSection3bBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_insurance_section_3b, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsuranceSection3bBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; breaks out with the id of the first one missing.
    int id;
    // A break jumps past the return to the error code below, leaving id set to the lookup that
    // found nothing.
    missingId: {
      id = R.id.accidentOnly;
      RadioButton accidentOnly = ViewBindings.findChildViewById(rootView, id);
      if (accidentOnly == null) {
        break missingId;
      }

      id = R.id.accidentsAndIllness;
      RadioButton accidentsAndIllness = ViewBindings.findChildViewById(rootView, id);
      if (accidentsAndIllness == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      ShadowButton ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.ctaContainer;
      RelativeLayout ctaContainer = ViewBindings.findChildViewById(rootView, id);
      if (ctaContainer == null) {
        break missingId;
      }

      id = R.id.disclaimer;
      TextView disclaimer = ViewBindings.findChildViewById(rootView, id);
      if (disclaimer == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The cast sits between lookups. A root that is not a CoordinatorLayout passes the first
      // seven checks, then fails here with ClassCastException before segmentedGroup and toolbar
      // are checked.
      CoordinatorLayout rootCoordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.segmentedGroup;
      RadioGroup segmentedGroup = ViewBindings.findChildViewById(rootView, id);
      if (segmentedGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new InsuranceSection3bBinding((CoordinatorLayout) rootView, accidentOnly,
          accidentsAndIllness, ctaButton, ctaContainer, disclaimer, mainCardView, message,
          rootCoordinatorLayout, segmentedGroup, toolbar);
    }
    // Example: if only toolbar is absent, every earlier lookup succeeds and id holds R.id.toolbar.
    // The message then ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
