/*
 * Holds typed references to the views of the onboarding activity layout. inflate builds the view
 * tree from the layout resource and passes its root to bind. bind finds each required child by id
 * and either returns a binding that holds them all or throws an exception naming the first id it
 * could not find. A built binding never changes, and rootView and coordinatorLayout refer to the
 * same CoordinatorLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class ActivityOnboardingBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView continueButton;

  @NonNull
  public final CardView mainCard;

  @NonNull
  public final ImageView onboardingImage;

  @NonNull
  public final TextView onboardingSubtitle;

  /**
   * Not looked up by id: bind assigns the root view itself here, so this is the same object
   * getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final Toolbar toolbar;

  private ActivityOnboardingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView continueButton, @NonNull CardView mainCard,
      @NonNull ImageView onboardingImage, @NonNull TextView onboardingSubtitle,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.mainCard = mainCard;
    this.onboardingImage = onboardingImage;
    this.onboardingSubtitle = onboardingSubtitle;
    this.coordinatorLayout = coordinatorLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout params from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the inflater build layout params
    // from the parent without attaching the view; attaching, if asked for, happens on the next
    // lines.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    // A true attachToParent with a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each lookup stores its id before searching, so leaving this block early leaves id naming the
    // missing view. The lookups run in the order below, so when several views are absent only the
    // first is reported.
    missingId: {
      id = R.id.continueButton;
      TextView continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCard = ViewBindings.findChildViewById(rootView, id);
      if (mainCard == null) {
        break missingId;
      }

      id = R.id.onboardingImageView;
      ImageView onboardingImage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingImage == null) {
        break missingId;
      }

      id = R.id.onboardingSubtitle;
      TextView onboardingSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (onboardingSubtitle == null) {
        break missingId;
      }

      // The cast comes after the first four lookups, so a root that is not a CoordinatorLayout but
      // has those children fails here with ClassCastException rather than the missing-view
      // message.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityOnboardingBinding((CoordinatorLayout) rootView, continueButton, mainCard,
          onboardingImage, onboardingSubtitle, coordinatorLayout, toolbar);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // shows which view is missing instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
