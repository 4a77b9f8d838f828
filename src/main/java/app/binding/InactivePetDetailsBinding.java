/*
 * Holds typed references to the views in R.layout.fragment_inactive_pet_details, so callers use
 * fields instead of repeated id lookups. inflate creates that layout and hands the new view to
 * bind, and bind can also be called alone on a view that already exists. bind resolves twenty-six
 * ids beneath the root in a fixed order and wraps the bottomCTA view in its own
 * ProgressButtonBinding. It calls the private constructor only when every lookup succeeds, so
 * every public field is non-null on any instance. The first absent id stops the search and is
 * named in a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * All fields are final and set once by the private constructor, which only bind calls, so holding
 * an instance means the whole view set was found.
 */
public final class InactivePetDetailsBinding {
  /**
   * The view that was passed to bind, cast to RelativeLayout rather than looked up, and exposed
   * through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Wraps the view found under R.id.bottomCTA, whose children are reached through this nested
   * binding rather than through fields here. The field's casing differs from the id, so search for
   * bottomCTA when changing the layout.
   */
  @NonNull
  public final ProgressButtonBinding bottomCta;

  @NonNull
  public final LinearLayout containerA;

  @NonNull
  public final LinearLayout containerB;

  @NonNull
  public final TextView petBreed;

  @NonNull
  public final TextView petCardName;

  @NonNull
  public final LinearLayout petCardNameContainer;

  @NonNull
  public final CardView petCardView;

  @NonNull
  public final LinearLayout petCardViewContainer;

  @NonNull
  public final TextView petColor;

  @NonNull
  public final TextView petInsuredChip;

  @NonNull
  public final LinearLayout petLabResults;

  @NonNull
  public final LinearLayout petMedical;

  @NonNull
  public final ImageView petPicture;

  @NonNull
  public final ImageView petPictureEmptyState;

  @NonNull
  public final RelativeLayout petPictureEmptyStateContainer;

  @NonNull
  public final ConstraintLayout petPictureGroup;

  /**
   * Filled from R.id.petRX, so the field spelling differs in case from the id.
   */
  @NonNull
  public final LinearLayout petRx;

  @NonNull
  public final TextView petSex;

  @NonNull
  public final TextView petWeight;

  @NonNull
  public final TextView petsTabEmptyAddPet;

  @NonNull
  public final TextView petsTabEmptyAddPetText;

  @NonNull
  public final LinearLayout petsTabEmptyState;

  /**
   * Filled from R.id.petsTabUI, so the field spelling differs in case from the id.
   */
  @NonNull
  public final LinearLayout petsTabUi;

  @NonNull
  public final ImageView ribbon;

  @NonNull
  public final ImageView ribbonPicture;

  @NonNull
  public final NestedScrollView userDetailsNestedScrollView;

  /**
   * Stores the arguments unchanged with no checks, because the non-null guarantee comes from bind.
   * Many parameters share a type, such as the LinearLayout and TextView groups. A swapped argument
   * in the bind call would still compile and point a field at the wrong view.
   */
  private InactivePetDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressButtonBinding bottomCta, @NonNull LinearLayout containerA,
      @NonNull LinearLayout containerB, @NonNull TextView petBreed,
      @NonNull TextView petCardName, @NonNull LinearLayout petCardNameContainer,
      @NonNull CardView petCardView, @NonNull LinearLayout petCardViewContainer,
      @NonNull TextView petColor, @NonNull TextView petInsuredChip,
      @NonNull LinearLayout petLabResults, @NonNull LinearLayout petMedical,
      @NonNull ImageView petPicture, @NonNull ImageView petPictureEmptyState,
      @NonNull RelativeLayout petPictureEmptyStateContainer,
      @NonNull ConstraintLayout petPictureGroup, @NonNull LinearLayout petRx,
      @NonNull TextView petSex, @NonNull TextView petWeight,
      @NonNull TextView petsTabEmptyAddPet, @NonNull TextView petsTabEmptyAddPetText,
      @NonNull LinearLayout petsTabEmptyState, @NonNull LinearLayout petsTabUi,
      @NonNull ImageView ribbon, @NonNull ImageView ribbonPicture,
      @NonNull NestedScrollView userDetailsNestedScrollView) {
    this.rootView = rootView;
    this.bottomCta = bottomCta;
    this.containerA = containerA;
    this.containerB = containerB;
    this.petBreed = petBreed;
    this.petCardName = petCardName;
    this.petCardNameContainer = petCardNameContainer;
    this.petCardView = petCardView;
    this.petCardViewContainer = petCardViewContainer;
    this.petColor = petColor;
    this.petInsuredChip = petInsuredChip;
    this.petLabResults = petLabResults;
    this.petMedical = petMedical;
    this.petPicture = petPicture;
    this.petPictureEmptyState = petPictureEmptyState;
    this.petPictureEmptyStateContainer = petPictureEmptyStateContainer;
    this.petPictureGroup = petPictureGroup;
    this.petRx = petRx;
    this.petSex = petSex;
    this.petWeight = petWeight;
    this.petsTabEmptyAddPet = petsTabEmptyAddPet;
    this.petsTabEmptyAddPetText = petsTabEmptyAddPetText;
    this.petsTabEmptyState = petsTabEmptyState;
    this.petsTabUi = petsTabUi;
    this.ribbon = ribbon;
    this.ribbonPicture = ribbonPicture;
    this.userDetailsNestedScrollView = userDetailsNestedScrollView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must not be null, because addView is called on it
   * directly.
   */
  @NonNull
  public static InactivePetDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true LayoutInflater.inflate would return parent
    // instead of the new layout, and bind would then search and cast the wrong view. Passing
    // parent still lets the inflater build layout params for it.
    View root = inflater.inflate(R.layout.fragment_inactive_pet_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, since the final cast would otherwise throw
   * ClassCastException after all lookups have already passed.
   */
  @NonNull
  public static InactivePetDetailsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each break skips the return and lands on the throw below, with id still holding the id being
    // searched. For example, if the layout lacked petBreed, the lookups for bottomCTA, containerA
    // and containerB pass, id becomes R.id.petBreed, and that id is reported.
    missingId: {
      id = R.id.bottomCTA;
      // findChildViewById searches below rootView, not rootView itself, and returns null when
      // nothing matches. A view of the wrong class under an id throws ClassCastException at the
      // assignment instead of taking the missing-id path.
      View bottomCTA = ViewBindings.findChildViewById(rootView, id);
      if (bottomCTA == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before the remaining ids are
      // checked.
      ProgressButtonBinding bottomCTABinding = ProgressButtonBinding.bind(bottomCTA);

      id = R.id.containerA;
      LinearLayout containerA = ViewBindings.findChildViewById(rootView, id);
      if (containerA == null) {
        break missingId;
      }

      id = R.id.containerB;
      LinearLayout containerB = ViewBindings.findChildViewById(rootView, id);
      if (containerB == null) {
        break missingId;
      }

      id = R.id.petBreed;
      TextView petBreed = ViewBindings.findChildViewById(rootView, id);
      if (petBreed == null) {
        break missingId;
      }

      id = R.id.petCardName;
      TextView petCardName = ViewBindings.findChildViewById(rootView, id);
      if (petCardName == null) {
        break missingId;
      }

      id = R.id.petCardNameContainer;
      LinearLayout petCardNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (petCardNameContainer == null) {
        break missingId;
      }

      id = R.id.petCardView;
      CardView petCardView = ViewBindings.findChildViewById(rootView, id);
      if (petCardView == null) {
        break missingId;
      }

      id = R.id.petCardViewContainer;
      LinearLayout petCardViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (petCardViewContainer == null) {
        break missingId;
      }

      id = R.id.petColor;
      TextView petColor = ViewBindings.findChildViewById(rootView, id);
      if (petColor == null) {
        break missingId;
      }

      id = R.id.petInsuredChip;
      TextView petInsuredChip = ViewBindings.findChildViewById(rootView, id);
      if (petInsuredChip == null) {
        break missingId;
      }

      id = R.id.petLabResults;
      LinearLayout petLabResults = ViewBindings.findChildViewById(rootView, id);
      if (petLabResults == null) {
        break missingId;
      }

      id = R.id.petMedical;
      LinearLayout petMedical = ViewBindings.findChildViewById(rootView, id);
      if (petMedical == null) {
        break missingId;
      }

      id = R.id.petPicture;
      ImageView petPicture = ViewBindings.findChildViewById(rootView, id);
      if (petPicture == null) {
        break missingId;
      }

      id = R.id.petPictureEmptyState;
      ImageView petPictureEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (petPictureEmptyState == null) {
        break missingId;
      }

      id = R.id.petPictureEmptyStateContainer;
      RelativeLayout petPictureEmptyStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (petPictureEmptyStateContainer == null) {
        break missingId;
      }

      id = R.id.petPictureGroup;
      ConstraintLayout petPictureGroup = ViewBindings.findChildViewById(rootView, id);
      if (petPictureGroup == null) {
        break missingId;
      }

      id = R.id.petRX;
      LinearLayout petRX = ViewBindings.findChildViewById(rootView, id);
      if (petRX == null) {
        break missingId;
      }

      id = R.id.petSex;
      TextView petSex = ViewBindings.findChildViewById(rootView, id);
      if (petSex == null) {
        break missingId;
      }

      id = R.id.petWeight;
      TextView petWeight = ViewBindings.findChildViewById(rootView, id);
      if (petWeight == null) {
        break missingId;
      }

      id = R.id.petsTabEmptyAddPet;
      TextView petsTabEmptyAddPet = ViewBindings.findChildViewById(rootView, id);
      if (petsTabEmptyAddPet == null) {
        break missingId;
      }

      id = R.id.petsTabEmptyAddPetText;
      TextView petsTabEmptyAddPetText = ViewBindings.findChildViewById(rootView, id);
      if (petsTabEmptyAddPetText == null) {
        break missingId;
      }

      id = R.id.petsTabEmptyState;
      LinearLayout petsTabEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (petsTabEmptyState == null) {
        break missingId;
      }

      id = R.id.petsTabUI;
      LinearLayout petsTabUI = ViewBindings.findChildViewById(rootView, id);
      if (petsTabUI == null) {
        break missingId;
      }

      id = R.id.ribbon;
      ImageView ribbon = ViewBindings.findChildViewById(rootView, id);
      if (ribbon == null) {
        break missingId;
      }

      id = R.id.ribbonPicture;
      ImageView ribbonPicture = ViewBindings.findChildViewById(rootView, id);
      if (ribbonPicture == null) {
        break missingId;
      }

      id = R.id.userDetailsNestedScrollView;
      NestedScrollView userDetailsNestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (userDetailsNestedScrollView == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly. The locals petRX and
      // petsTabUI feed the fields petRx and petsTabUi.
      return new InactivePetDetailsBinding((RelativeLayout) rootView, bottomCTABinding, containerA,
          containerB, petBreed, petCardName, petCardNameContainer, petCardView,
          petCardViewContainer, petColor, petInsuredChip, petLabResults, petMedical, petPicture,
          petPictureEmptyState, petPictureEmptyStateContainer, petPictureGroup, petRX, petSex,
          petWeight, petsTabEmptyAddPet, petsTabEmptyAddPetText, petsTabEmptyState, petsTabUI,
          ribbon, ribbonPicture, userDetailsNestedScrollView);
    }
    // getResourceName turns the numeric id into its full resource name, ending for example in
    // id/petBreed, so the message names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view therefore fails here at bind time rather than through a
    // null field at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
