/*
 * Gives typed access to the views of the pets_fragment layout, whose root is a MotionLayout.
 * inflate builds the tree and passes it to bind, which finds twenty-seven child views by id in a
 * fixed order. A single id variable tracks the current lookup, so the first absent view is named
 * in a NullPointerException. The root is stored twice, as the private rootView returned by getRoot
 * and as the public motionLayout field, both taken from the same view. Only when every lookup
 * succeeds does the private constructor run, so each field of a built instance refers to a view.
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
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.Banner;
import com.galmezo.petpartner.view.custom.CustomSwipeToRefresh;

public final class PetsFragmentBinding {
  /**
   * Same object as motionLayout; kept private and exposed through getRoot.
   */
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final LinearLayout containerA;

  @NonNull
  public final LinearLayout containerB;

  /**
   * Declared as the custom Banner type; the view with id insurance_banner must be that class or a
   * subclass, or bind throws ClassCastException at its lookup.
   */
  @NonNull
  public final Banner insuranceBanner;

  @NonNull
  public final TextView insuranceCardTextView;

  @NonNull
  public final TextView petAge;

  @NonNull
  public final TextView petBreed;

  @NonNull
  public final TextView petCTA;

  @NonNull
  public final LinearLayout petCardInsurance;

  @NonNull
  public final TextView petCardName;

  @NonNull
  public final LinearLayout petCardNameContainer;

  @NonNull
  public final CardView petCardView;

  @NonNull
  public final LinearLayout petCardViewContainer;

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
  public final LinearLayout petRX;

  @NonNull
  public final TextView petSex;

  @NonNull
  public final TextView petWeight;

  @NonNull
  public final RecyclerView petsRecyclerView;

  /**
   * Not looked up by id: bind fills it with the root itself, so it is the same view that getRoot
   * returns.
   */
  @NonNull
  public final MotionLayout motionLayout;

  /**
   * The view with id petsSwipeToRefresh must be a CustomSwipeToRefresh or subclass; a plain swipe
   * layout with that id fails the cast in bind.
   */
  @NonNull
  public final CustomSwipeToRefresh petsSwipeToRefresh;

  @NonNull
  public final TextView petsTabEmptyAddPet;

  @NonNull
  public final TextView petsTabEmptyAddPetText;

  @NonNull
  public final LinearLayout petsTabEmptyState;

  @NonNull
  public final LinearLayout petsTabUI;

  /**
   * Private, so instances come only from bind, which has already checked that each looked-up
   * argument is non-null; it only stores references and does no lookups of its own.
   */
  private PetsFragmentBinding(@NonNull MotionLayout rootView, @NonNull LinearLayout containerA,
      @NonNull LinearLayout containerB, @NonNull Banner insuranceBanner,
      @NonNull TextView insuranceCardTextView, @NonNull TextView petAge,
      @NonNull TextView petBreed, @NonNull TextView petCTA,
      @NonNull LinearLayout petCardInsurance, @NonNull TextView petCardName,
      @NonNull LinearLayout petCardNameContainer, @NonNull CardView petCardView,
      @NonNull LinearLayout petCardViewContainer, @NonNull TextView petInsuredChip,
      @NonNull LinearLayout petLabResults, @NonNull LinearLayout petMedical,
      @NonNull ImageView petPicture, @NonNull ImageView petPictureEmptyState,
      @NonNull RelativeLayout petPictureEmptyStateContainer, @NonNull LinearLayout petRX,
      @NonNull TextView petSex, @NonNull TextView petWeight, @NonNull RecyclerView petsRecyclerView,
      @NonNull MotionLayout motionLayout, @NonNull CustomSwipeToRefresh petsSwipeToRefresh,
      @NonNull TextView petsTabEmptyAddPet, @NonNull TextView petsTabEmptyAddPetText,
      @NonNull LinearLayout petsTabEmptyState, @NonNull LinearLayout petsTabUI) {
    this.rootView = rootView;
    this.containerA = containerA;
    this.containerB = containerB;
    this.insuranceBanner = insuranceBanner;
    this.insuranceCardTextView = insuranceCardTextView;
    this.petAge = petAge;
    this.petBreed = petBreed;
    this.petCTA = petCTA;
    this.petCardInsurance = petCardInsurance;
    this.petCardName = petCardName;
    this.petCardNameContainer = petCardNameContainer;
    this.petCardView = petCardView;
    this.petCardViewContainer = petCardViewContainer;
    this.petInsuredChip = petInsuredChip;
    this.petLabResults = petLabResults;
    this.petMedical = petMedical;
    this.petPicture = petPicture;
    this.petPictureEmptyState = petPictureEmptyState;
    this.petPictureEmptyStateContainer = petPictureEmptyStateContainer;
    this.petRX = petRX;
    this.petSex = petSex;
    this.petWeight = petWeight;
    this.petsRecyclerView = petsRecyclerView;
    this.motionLayout = motionLayout;
    this.petsSwipeToRefresh = petsSwipeToRefresh;
    this.petsTabEmptyAddPet = petsTabEmptyAddPet;
    this.petsTabEmptyAddPetText = petsTabEmptyAddPetText;
    this.petsTabEmptyState = petsTabEmptyState;
    this.petsTabUI = petsTabUI;
  }

  /**
   * Returns the same instance as the motionLayout field, typed as MotionLayout so callers need no
   * cast.
   */
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PetsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so bind always receives the layout root even when a parent is
    // passed, then attaches by hand; a true attachToParent requires a non-null parent, or addView
    // throws.
    View root = inflater.inflate(R.layout.pets_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PetsFragmentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so that its id can be reported below.
    int id;
    missingId: {
      id = R.id.containerA;
      // findChildViewById searches the views under rootView and its generic result is cast at this
      // assignment, so a view with the right id but the wrong class throws ClassCastException
      // instead of breaking out.
      LinearLayout containerA = ViewBindings.findChildViewById(rootView, id);
      if (containerA == null) {
        break missingId;
      }

      id = R.id.containerB;
      LinearLayout containerB = ViewBindings.findChildViewById(rootView, id);
      if (containerB == null) {
        break missingId;
      }

      // The id uses underscores while the field is camel case, so a search for the field name will
      // not find this id in the layout.
      id = R.id.insurance_banner;
      Banner insuranceBanner = ViewBindings.findChildViewById(rootView, id);
      if (insuranceBanner == null) {
        break missingId;
      }

      id = R.id.insuranceCardTextView;
      TextView insuranceCardTextView = ViewBindings.findChildViewById(rootView, id);
      if (insuranceCardTextView == null) {
        break missingId;
      }

      id = R.id.petAge;
      TextView petAge = ViewBindings.findChildViewById(rootView, id);
      if (petAge == null) {
        break missingId;
      }

      id = R.id.petBreed;
      TextView petBreed = ViewBindings.findChildViewById(rootView, id);
      if (petBreed == null) {
        break missingId;
      }

      id = R.id.petCTA;
      TextView petCTA = ViewBindings.findChildViewById(rootView, id);
      if (petCTA == null) {
        break missingId;
      }

      id = R.id.petCardInsurance;
      LinearLayout petCardInsurance = ViewBindings.findChildViewById(rootView, id);
      if (petCardInsurance == null) {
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

      id = R.id.petsRecyclerView;
      RecyclerView petsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (petsRecyclerView == null) {
        break missingId;
      }

      // This cast sits between lookups and leaves id unchanged. If the root is not a MotionLayout,
      // it throws ClassCastException here before the last five lookups run. A view missing later
      // in the list would then go unreported.
      MotionLayout motionLayout = (MotionLayout) rootView;

      // id is set again before this lookup, so the error path below still names the right view if
      // this one is missing.
      id = R.id.petsSwipeToRefresh;
      CustomSwipeToRefresh petsSwipeToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (petsSwipeToRefresh == null) {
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

      // Last lookup; getting past it means all twenty-seven child views were found.
      id = R.id.petsTabUI;
      LinearLayout petsTabUI = ViewBindings.findChildViewById(rootView, id);
      if (petsTabUI == null) {
        break missingId;
      }

      // The root is cast again here; both casts yield the same object for rootView and
      // motionLayout.
      return new PetsFragmentBinding((MotionLayout) rootView, containerA, containerB,
          insuranceBanner, insuranceCardTextView, petAge, petBreed, petCTA, petCardInsurance,
          petCardName, petCardNameContainer, petCardView, petCardViewContainer, petInsuredChip,
          petLabResults, petMedical, petPicture, petPictureEmptyState,
          petPictureEmptyStateContainer, petRX, petSex, petWeight, petsRecyclerView, motionLayout,
          petsSwipeToRefresh, petsTabEmptyAddPet, petsTabEmptyAddPetText, petsTabEmptyState,
          petsTabUI);
    }
    // Reached only by a break, with id holding the lookup that failed; for example, if petAge is
    // absent, the four earlier lookups succeed and the message names petAge, in getResourceName's
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
