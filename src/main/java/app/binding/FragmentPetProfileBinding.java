/*
 * Binds the pet profile fragment layout: the root CoordinatorLayout, a set of plain child views,
 * and five included sections that each get their own binding object. bind finds each section's
 * root by id and at once hands it to that section's own bind, so an exception thrown inside a
 * section stops this method before the later lookups run. A built binding never changes. rootView
 * and coordinatorLayout hold the same object, and each section binding covers a subtree of this
 * root.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class FragmentPetProfileBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds the binding that EditPetBasicInfoBinding2.bind builds from the view with id
   * basicInfoSection, not that view itself.
   */
  @NonNull
  public final EditPetBasicInfoBinding2 basicInfoSection;

  @NonNull
  public final ChipsTagsBinding chipsAndTagsSection;

  @NonNull
  public final PetInsuranceSectionBinding insuranceSection;

  @NonNull
  public final AdditionalNotesSectionBinding notesSection;

  /**
   * Built by PetNutritionSectionBinding.bind, which requires the included view to be a
   * LinearLayout holding all twenty of its own children.
   */
  @NonNull
  public final PetNutritionSectionBinding nutritionSection;

  @NonNull
  public final CardView petCardView;

  @NonNull
  public final LinearLayout petCardViewContainer;

  @NonNull
  public final ImageView petPicture;

  @NonNull
  public final ImageView petPictureEmptyState;

  @NonNull
  public final RelativeLayout petPictureEmptyStateContainer;

  /**
   * Same object as the root: bind assigns it by casting the root view, not by an id lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final RelativeLayout petProfileImage;

  @NonNull
  public final LinearLayout petProfileInsurance;

  @NonNull
  public final TextView petProfileInsuranceValue;

  @NonNull
  public final TextView petProfileRemovePet;

  @NonNull
  public final CardView petSyncInfoPanel;

  @NonNull
  public final RelativeLayout petSyncInfoPanelClose;

  @NonNull
  public final LinearLayout petsTabUI;

  private FragmentPetProfileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull EditPetBasicInfoBinding2 basicInfoSection,
      @NonNull ChipsTagsBinding chipsAndTagsSection,
      @NonNull PetInsuranceSectionBinding insuranceSection,
      @NonNull AdditionalNotesSectionBinding notesSection,
      @NonNull PetNutritionSectionBinding nutritionSection, @NonNull CardView petCardView,
      @NonNull LinearLayout petCardViewContainer, @NonNull ImageView petPicture,
      @NonNull ImageView petPictureEmptyState,
      @NonNull RelativeLayout petPictureEmptyStateContainer,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull RelativeLayout petProfileImage,
      @NonNull LinearLayout petProfileInsurance, @NonNull TextView petProfileInsuranceValue,
      @NonNull TextView petProfileRemovePet, @NonNull CardView petSyncInfoPanel,
      @NonNull RelativeLayout petSyncInfoPanelClose, @NonNull LinearLayout petsTabUI) {
    this.rootView = rootView;
    this.basicInfoSection = basicInfoSection;
    this.chipsAndTagsSection = chipsAndTagsSection;
    this.insuranceSection = insuranceSection;
    this.notesSection = notesSection;
    this.nutritionSection = nutritionSection;
    this.petCardView = petCardView;
    this.petCardViewContainer = petCardViewContainer;
    this.petPicture = petPicture;
    this.petPictureEmptyState = petPictureEmptyState;
    this.petPictureEmptyStateContainer = petPictureEmptyStateContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.petProfileImage = petProfileImage;
    this.petProfileInsurance = petProfileInsurance;
    this.petProfileInsuranceValue = petProfileInsuranceValue;
    this.petProfileRemovePet = petProfileRemovePet;
    this.petSyncInfoPanel = petSyncInfoPanel;
    this.petSyncInfoPanelClose = petSyncInfoPanelClose;
    this.petsTabUI = petsTabUI;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPetProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent here only supplies layout params. Attaching happens on the next lines, and a true
    // attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_pet_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPetProfileBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The lookups run top to bottom, and each stores its id first, so the id reported is the first
    // missing one in this order. For example, if both petPicture and petsTabUI are absent, only
    // petPicture is named.
    missingId: {
      id = R.id.basicInfoSection;
      View basicInfoSection = ViewBindings.findChildViewById(rootView, id);
      if (basicInfoSection == null) {
        break missingId;
      }
      // The nested bind runs right away on the section root, so any exception it throws propagates
      // out of this method before the checks below run.
      EditPetBasicInfoBinding2 binding_basicInfoSection = EditPetBasicInfoBinding2.bind(basicInfoSection);

      id = R.id.chipsAndTagsSection;
      View chipsAndTagsSection = ViewBindings.findChildViewById(rootView, id);
      if (chipsAndTagsSection == null) {
        break missingId;
      }
      // As with the section above, the section root must exist here and must also satisfy the
      // nested binding's own checks before the insurance section is looked up.
      ChipsTagsBinding binding_chipsAndTagsSection = ChipsTagsBinding.bind(chipsAndTagsSection);

      id = R.id.insuranceSection;
      View insuranceSection = ViewBindings.findChildViewById(rootView, id);
      if (insuranceSection == null) {
        break missingId;
      }
      PetInsuranceSectionBinding binding_insuranceSection = PetInsuranceSectionBinding.bind(insuranceSection);

      id = R.id.notesSection;
      View notesSection = ViewBindings.findChildViewById(rootView, id);
      if (notesSection == null) {
        break missingId;
      }
      AdditionalNotesSectionBinding binding_notesSection = AdditionalNotesSectionBinding.bind(notesSection);

      id = R.id.nutritionSection;
      View nutritionSection = ViewBindings.findChildViewById(rootView, id);
      if (nutritionSection == null) {
        break missingId;
      }
      // PetNutritionSectionBinding.bind casts this view to LinearLayout and checks its twenty
      // children. An error from it therefore names an inner id, such as petFood, rather than
      // nutritionSection.
      PetNutritionSectionBinding binding_nutritionSection = PetNutritionSectionBinding.bind(nutritionSection);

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

      // This cast runs after all five sections and the five views above have been bound. A root
      // that is not a CoordinatorLayout but has those children fails here with ClassCastException.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.petProfileImage;
      RelativeLayout petProfileImage = ViewBindings.findChildViewById(rootView, id);
      if (petProfileImage == null) {
        break missingId;
      }

      id = R.id.petProfileInsurance;
      LinearLayout petProfileInsurance = ViewBindings.findChildViewById(rootView, id);
      if (petProfileInsurance == null) {
        break missingId;
      }

      id = R.id.petProfileInsuranceValue;
      TextView petProfileInsuranceValue = ViewBindings.findChildViewById(rootView, id);
      if (petProfileInsuranceValue == null) {
        break missingId;
      }

      id = R.id.petProfileRemovePet;
      TextView petProfileRemovePet = ViewBindings.findChildViewById(rootView, id);
      if (petProfileRemovePet == null) {
        break missingId;
      }

      // The sync info panel and its close control are checked as separate ids, so a layout that
      // has the panel but not the close view still fails.
      id = R.id.petSyncInfoPanel;
      CardView petSyncInfoPanel = ViewBindings.findChildViewById(rootView, id);
      if (petSyncInfoPanel == null) {
        break missingId;
      }

      id = R.id.petSyncInfoPanelClose;
      RelativeLayout petSyncInfoPanelClose = ViewBindings.findChildViewById(rootView, id);
      if (petSyncInfoPanelClose == null) {
        break missingId;
      }

      id = R.id.petsTabUI;
      LinearLayout petsTabUI = ViewBindings.findChildViewById(rootView, id);
      if (petsTabUI == null) {
        break missingId;
      }

      // rootView is cast again for the root field, giving the same reference already stored in
      // coordinatorLayout.
      return new FragmentPetProfileBinding((CoordinatorLayout) rootView, binding_basicInfoSection,
          binding_chipsAndTagsSection, binding_insuranceSection, binding_notesSection,
          binding_nutritionSection, petCardView, petCardViewContainer, petPicture,
          petPictureEmptyState, petPictureEmptyStateContainer, coordinatorLayout, petProfileImage,
          petProfileInsurance, petProfileInsuranceValue, petProfileRemovePet, petSyncInfoPanel,
          petSyncInfoPanelClose, petsTabUI);
    }
    // getResourceName gives the full package:type/entry name of the id the block exited on, so the
    // message points at the view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
