/*
 * Binds a food-survey screen whose CoordinatorLayout root has an app bar, a toolbar, a background
 * image, a call-to-action text view, a radio group and five radio buttons among its descendants.
 * inflate builds the tree detached, optionally adds it to a parent and passes it to bind. bind
 * resolves ten child ids in sequence, casts the root, and stores everything in public final
 * fields, throwing on the first id that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galmezo.petpartner.R;

public final class FragmentFoodSurveyBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RadioButton aMisxOfKibbleAndFresh;

  @NonNull
  public final AppBarLayout appbar;

  /**
   * Typed as TextView because findChildViewById returns whatever type the assignment infers. A
   * layout element under this id that is not a TextView would fail with ClassCastException at the
   * assignment in bind.
   */
  @NonNull
  public final TextView ctaButton;

  @NonNull
  public final ImageView foodDogBackground;

  @NonNull
  public final RadioButton fresh;

  @NonNull
  public final RadioButton homemade;

  @NonNull
  public final RadioButton kibble;

  /**
   * Same object as rootView, obtained by casting the root in bind.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final RadioGroup surveyRadioGroup;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RadioButton wetOrCanned;

  private FragmentFoodSurveyBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RadioButton aMisxOfKibbleAndFresh, @NonNull AppBarLayout appbar,
      @NonNull TextView ctaButton, @NonNull ImageView foodDogBackground,
      @NonNull RadioButton fresh, @NonNull RadioButton homemade, @NonNull RadioButton kibble,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull RadioGroup surveyRadioGroup,
      @NonNull Toolbar toolbar, @NonNull RadioButton wetOrCanned) {
    this.rootView = rootView;
    this.aMisxOfKibbleAndFresh = aMisxOfKibbleAndFresh;
    this.appbar = appbar;
    this.ctaButton = ctaButton;
    this.foodDogBackground = foodDogBackground;
    this.fresh = fresh;
    this.homemade = homemade;
    this.kibble = kibble;
    this.coordinatorLayout = coordinatorLayout;
    this.surveyRadioGroup = surveyRadioGroup;
    this.toolbar = toolbar;
    this.wetOrCanned = wetOrCanned;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFoodSurveyBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id still set.
    int id;
    // Ten ids are checked in this order, and only the first absent one is reported. Fixing one
    // missing id in the layout may therefore surface a later missing id on the next run.
    missingId: {
      id = R.id.aMisxOfKibbleAndFresh;
      RadioButton aMisxOfKibbleAndFresh = ViewBindings.findChildViewById(rootView, id);
      if (aMisxOfKibbleAndFresh == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      TextView ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.foodDogBackground;
      ImageView foodDogBackground = ViewBindings.findChildViewById(rootView, id);
      if (foodDogBackground == null) {
        break missingId;
      }

      id = R.id.fresh;
      RadioButton fresh = ViewBindings.findChildViewById(rootView, id);
      if (fresh == null) {
        break missingId;
      }

      id = R.id.homemade;
      RadioButton homemade = ViewBindings.findChildViewById(rootView, id);
      if (homemade == null) {
        break missingId;
      }

      id = R.id.kibble;
      RadioButton kibble = ViewBindings.findChildViewById(rootView, id);
      if (kibble == null) {
        break missingId;
      }

      // Taken from the root by cast, because the child search never matches the root itself. Any
      // non-CoordinatorLayout root throws ClassCastException here, after seven lookups have
      // already succeeded.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.surveyRadioGroup;
      RadioGroup surveyRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (surveyRadioGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.wetOrCanned;
      RadioButton wetOrCanned = ViewBindings.findChildViewById(rootView, id);
      if (wetOrCanned == null) {
        break missingId;
      }

      return new FragmentFoodSurveyBinding((CoordinatorLayout) rootView, aMisxOfKibbleAndFresh,
          appbar, ctaButton, foodDogBackground, fresh, homemade, kibble, coordinatorLayout,
          surveyRadioGroup, toolbar, wetOrCanned);
    }
    // Only reached by break. For example, if the layout lacks wetOrCanned, every earlier lookup
    // succeeds and id still equals R.id.wetOrCanned when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static FragmentFoodSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater does not attach, while a given parent still provides layout params.
    // Attaching happens explicitly below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_food_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
