/*
 * Gives typed access to the views of the care credit education screen. inflate and inflateInto
 * both create the tree from R.layout.activity_care_credit_education_layout. They then hand it to
 * bind, the only place where views are looked up. bind finds seven required children below the
 * CoordinatorLayout root and either returns a binding holding all of them or throws before any
 * binding exists. Every field is final and set once in the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galmezo.petpartner.R;

public final class CareCreditEducationBinding {
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBar;

  /**
   * Holds the nested binding for the included layout under R.id.bottomCTA, so that layout's own
   * views are reached through this object rather than as fields here.
   */
  public final ProgressButtonBinding bottomCta;

  public final AppCompatTextView careCreditEducationBody;

  public final AppCompatTextView careCreditEducationFooter;

  public final AppCompatTextView careCreditEducationHeadline;

  public final CardView mainCardView;

  public final Toolbar toolbar;

  private CareCreditEducationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull ProgressButtonBinding bottomCta,
      @NonNull AppCompatTextView careCreditEducationBody,
      @NonNull AppCompatTextView careCreditEducationFooter,
      @NonNull AppCompatTextView careCreditEducationHeadline, @NonNull CardView mainCardView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.bottomCta = bottomCta;
    this.careCreditEducationBody = careCreditEducationBody;
    this.careCreditEducationFooter = careCreditEducationFooter;
    this.careCreditEducationHeadline = careCreditEducationHeadline;
    this.mainCardView = mainCardView;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CareCreditEducationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout params come from no container, and the false flag keeps
    // the tree detached, so the caller decides where getRoot goes.
    return inflateInto(inflater, null, false);
  }

  @NonNull
  public static CareCreditEducationBinding inflateInto(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching
    // happens on the next line instead, so bind always receives the layout's own root and not the
    // parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_care_credit_education_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CareCreditEducationBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, and a miss breaks out of this block past the constructor call,
    // so id still holds the absent view's id. For example, if appbar and bottomCTA resolve but
    // care_credit_education_body does not, the message names the body id and the later lookups
    // never run.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottomCTA;
      // Only presence is checked here, so this is found as a plain View and then passed to
      // ProgressButtonBinding.bind.
      View bottomCTA = ViewBindings.findChildViewById(rootView, id);
      if (bottomCTA == null) {
        break missingId;
      }
      ProgressButtonBinding bottomCta = ProgressButtonBinding.bind(bottomCTA);

      id = R.id.care_credit_education_body;
      AppCompatTextView careCreditEducationBody = ViewBindings.findChildViewById(rootView, id);
      if (careCreditEducationBody == null) {
        break missingId;
      }

      id = R.id.care_credit_education_footer;
      AppCompatTextView careCreditEducationFooter = ViewBindings.findChildViewById(rootView, id);
      if (careCreditEducationFooter == null) {
        break missingId;
      }

      id = R.id.care_credit_education_headline;
      AppCompatTextView careCreditEducationHeadline = ViewBindings.findChildViewById(rootView, id);
      if (careCreditEducationHeadline == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root of another class raises ClassCastException here, and only after all seven lookups
      // have succeeded.
      return new CareCreditEducationBinding((CoordinatorLayout) rootView, appBar, bottomCta,
          careCreditEducationBody, careCreditEducationFooter, careCreditEducationHeadline,
          mainCardView, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
